package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Avatar read from JSON. Short keys map to animation id, asset, mesh and category, and the
 * capitalised keys "Feature" and "Style" hold the nested objects.
 */
public class Avatar {
	private String name;
	private String gender;
	private int id;
	private boolean isActive;

	@JsonProperty("an")
	private String animationId;

	@JsonProperty("as")
	private String asset;

	@JsonProperty("me")
	private String mesh;

	@JsonProperty("Feature")
	private Feature feature;

	@JsonProperty("cat")
	private int category;

	@JsonProperty("Style")
	private Style style;

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				if (hashCode() == ((Avatar) obj).hashCode()) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * @return the animationId
	 */
	public String getAnimationId() {
		return animationId;
	}

	/**
	 * @return the asset
	 */
	public String getAsset() {
		return asset;
	}

	/**
	 * @return the avatarMesh
	 */
	public String getAvatarMesh() {
		// Reads the field serialised under "me", although the accessor is named for the avatar
		// mesh.
		return mesh;
	}

	/**
	 * @return category
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @return the feature
	 */
	public Feature getFeature() {
		return feature;
	}

	/**
	 * @return gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the style
	 */
	public Style getStyle() {
		return style;
	}

	/**
	 * Any avatar with id 0 hashes to 31, whatever its feature and style hold. Otherwise feature
	 * and style are folded in only when non-null, then the id. With both null and id 5 the hash is
	 * 1*31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (id == 0) {
			result = result * prime;
		} else {
			if (feature != null) {
				result = result * prime + feature.hashCode();
			}
			if (style != null) {
				result = result * prime + style.hashCode();
			}
			result = result * prime + id;
		}
		return result;
	}

	/**
	 * @param animationId
	 *            the animationId to set
	 */
	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	/**
	 * @param asset
	 *            the asset to set
	 */
	public void setAsset(String asset) {
		this.asset = asset;
	}

	/**
	 * @param avatarMesh
	 *            the avatarMesh to set
	 */
	public void setAvatarMesh(String avatarMesh) {
		// Writes the same field that is read from and written to "me".
		this.mesh = avatarMesh;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * @param feature
	 *            the feature to set
	 */
	public void setFeature(Feature feature) {
		this.feature = feature;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param isActive
	 *            the isActive to set
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(Style style) {
		this.style = style;
	}


	@Override
	public String toString() {
		return "Avatar [name=" + name + ", gender=" + gender + ", id=" + id
				+ ", isActive=" + isActive + ", animationId=" + animationId
				+ ", asset=" + asset + ", mesh=" + mesh + ", feature="
				+ feature + ", category=" + category + ", style=" + style + "]";
	}

}
