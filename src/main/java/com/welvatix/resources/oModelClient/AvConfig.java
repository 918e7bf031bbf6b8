package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Root of a category's avconfig.json: the avatars listed under the JSON key "Avatar".
 */
public class AvConfig {

	/**
	 * Left null, not empty, when the file has no "Avatar" key.
	 */
	@JsonProperty("Avatar")
	private List<Avatar> avatar;

	/**
	 * @return the avatar list
	 */
	public List<Avatar> getAvatar() {
		return avatar;
	}

}
