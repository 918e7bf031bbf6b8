package com.welvatix.resources.oModelClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A base avatar from the config together with the choices made for its customizables.
 */
public class CustomizedAvatar {

	private final Avatar avatar;

	/**
	 * Starts empty and is handed out as the live list, so additions made by callers are held here.
	 */
	private final List<CustomizedItem> customizedItems = new ArrayList<CustomizedItem>();

	public CustomizedAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	/**
	 * Read from the wrapped avatar on each call, so avatar must not be null.
	 */
	public int getCategory() {
		return avatar.getCategory();
	}

	/**
	 * @return the choices, a list that callers add to
	 */
	public List<CustomizedItem> getCustomizedItems() {
		return customizedItems;
	}

	public int getId() {
		return avatar.getId();
	}

}
