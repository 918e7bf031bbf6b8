package com.welvatix.resources.oModelClient;

/**
 * Plain holder for a single Customized instance.
 */
public class AvatarSet {

	private Customized customized; 
	
	/**
	 * @return the customized
	 */
	public Customized getCustomized() {
		return customized;
	}

	/**
	 * @param customized
	 *            the customized to set
	 */
	public void setCustomized(Customized customized) {
		this.customized = customized;
	}
	
}
