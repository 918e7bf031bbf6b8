/*
 * Describes one customisable part of an avatar as read through Jackson: a name and id, a default
 * flag and default colour, an animation id, a z-order, whether it is present in the avatar mesh,
 * its list of CustomizableItem options and the key of its colour swatch. equals and hashCode use
 * the same nine fields and ignore affectsAvatarMesh and affectedCustomizable. getColorSwatch
 * resolves the swatch key through the ResourceManager for a given Context, while the two
 * @JsonIgnore lookups search the item list by id or by position.
 */
package com.welvatix.resources.oModelClient;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;

import java.util.List;

public class Customizable {

	private static final String TAG = "Customizable";

	private static final boolean DEBUG_ON = false;

	private String name;

	private int id;

	@JsonProperty("default")
	private boolean isDefault;

	/**
	 * Zero unless set; it is compared and hashed like the other mapped fields.
	 */
	private int defaultColor = 0;

	@JsonProperty("an")
	private String animationId;

	@JsonProperty("or")
	private int zOrder;

	@JsonProperty("pia")
	private boolean presentInAvatarMesh;

	@JsonProperty("customizable_item")
	private List<CustomizableItem> custItemList;

	/**
	 * Holds only the swatch key; getColorSwatch turns it into a ColorSwatch on demand.
	 */
	@JsonProperty("color_swatch")
	private String colorSwatchString;

	/**
	 * Optional, default is false.
	 */
	public boolean affectsAvatarMesh;

	/**
	 * Read from "affca". Like affectsAvatarMesh, it is left out of equals and hashCode.
	 */
	@JsonProperty(value = "affca")
	private int affectedCustomizable;

	@Override
	public boolean equals(Object obj) {
		// Starts as true so that the same reference counts as equal. Each mismatch either returns
		// false at once or sets result to false, and the else-if chains then skip the checks that
		// remain.
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				Customizable other = (Customizable) obj;

				if (animationId == null) {
					if (other.animationId != null) {
						return false;
					}
				} else if (!animationId.equals(other.animationId)) {
					return false;
				}
				if (colorSwatchString == null) {
					if (other.colorSwatchString != null) {
						return false;
					}
				} else if (!colorSwatchString.equals(other.colorSwatchString)) {
					return false;
				}
				if (custItemList == null) {
					if (other.custItemList != null) {
						return false;
					}
				} else if (!custItemList.equals(other.custItemList)) {
					return false;
				}
				// The primitive fields are compared in an else-if chain, so the first one that
				// differs decides the result; name is checked only once defaultColor, id and
				// isDefault all match.
				if (defaultColor != other.defaultColor) {
					result = false;
				} else if (id != other.id) {
					result = false;
				} else if (isDefault != other.isDefault) {
					result = false;
				} else {
					if (name == null) {
						if (other.name != null) {
							return false;
						}
					} else if (!name.equals(other.name)) {
						return false;
					}
					if (presentInAvatarMesh != other.presentInAvatarMesh) {
						result = false;
					} else if (zOrder != other.zOrder) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return the affectedCustomizable
	 */
	public int getAffectedCustomizable() {
		return affectedCustomizable;
	}

	/**
	 * @return the animationId
	 */
	public String getAnimationId() {
		return animationId;
	}

	/**
	 * @param context
	 * @param key
	 * @return the color swatch, or null if it could not be loaded
	 */
	public ColorSwatch getColorSwatch(Context context, String key) {
		ColorSwatch colorSwatch = null;

		// The manager is fetched from the factory on every call, using the given Context.
		ResourceManager resourceManager = ResourceManagerFactory
				.getResourceManager(context);
		try {
			// Passes the caller's key along with this item's swatch string. A ResourceException is
			// printed and not rethrown, so callers receive null and must check for it.
			colorSwatch = resourceManager.getColorSwatchs(key,
					colorSwatchString);
		} catch (ResourceException e) {
			e.printStackTrace();
		}

		return colorSwatch;
	}

	/**
	 * @return the colorSwatchString
	 */
	public String getColorSwatchString() {
		return colorSwatchString;
	}

	/**
	 * @return the custItemList
	 */
	public List<CustomizableItem> getCustItemList() {
		return custItemList;
	}

	/**
	 * 
	 * @param id
	 * @return the item with the given id, or null
	 */
	@JsonIgnore
	public CustomizableItem getCustomizableForId(int id) {
		CustomizableItem customizableItem = null;
		// custItemList must be non-null. The loop stops at the first item whose id matches, so
		// when ids repeat, the earliest match wins.
		for (int i = 0; i < custItemList.size(); i++) {
			customizableItem = custItemList.get(i);
			if (id == customizableItem.getId()) {
				break;
			}
			// Clearing the value after each miss makes the method return null when no item
			// matches, rather than the last item it scanned.
			customizableItem = null;
		}
		return customizableItem;
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param position
	 * @return the item id at the position, or -1
	 */
	@JsonIgnore
	public int getIdOfSelectedPosition(int position) {
		int id = -1;
		// A position outside 0 to size-1 gives -1, for example position 3 on a three-item list;
		// custItemList must still be non-null.
		if (position >= 0 && position < custItemList.size()) {
			id = custItemList.get(position).getId();
		}

		return id;
	}

	/**
	 * @return the isDefault
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return true/false
	 */
	public boolean getPresentInAvatarMesh() {
		return presentInAvatarMesh;
	}

	/**
	 * @return the zOrder
	 */
	public int getzOrder() {
		return zOrder;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Each field is folded as result = 31 * result + fieldHash, with 0 for a null reference,
		// so the result depends on the order of the fields as well as on their values.
		int tempValue = (animationId == null) ? 0 : animationId.hashCode();
		result = prime * result;
		result = result + tempValue;

		tempValue = (colorSwatchString == null) ? 0 : colorSwatchString
				.hashCode();
		result = prime * result;
		result = result + tempValue;

		tempValue = (custItemList == null) ? 0 : custItemList.hashCode();
		result = prime * result;
		result = result + tempValue;

		result = prime * result;
		result = result + defaultColor;

		result = prime * result;
		result = result + id;

		result = prime * result;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = result + (isDefault ? 1231 : 1237);

		tempValue = (name == null) ? 0 : name.hashCode();
		result = prime * result;
		result = result + tempValue;

		result = prime * result;
		result = result + ((presentInAvatarMesh) ? 1231 : 1237);

		result = prime * result;
		result = result + zOrder;

		return result;
	}

	/**
	 * @return the affectsAvatarMesh
	 */
	public boolean isAffectsAvatarMesh() {
		return affectsAvatarMesh;
	}

	/**
	 * @param affectedCustomizable
	 *            the affectedCustomizable to set
	 */
	public void setAffectedCustomizable(int affectedCustomizable) {
		this.affectedCustomizable = affectedCustomizable;
	}

	/**
	 * @param affectsAvatarMesh
	 *            the affectsAvatarMesh to set
	 */
	public void setAffectsAvatarMesh(boolean affectsAvatarMesh) {
		this.affectsAvatarMesh = affectsAvatarMesh;
	}

	/**
	 * @param animationId
	 *            the animationId to set
	 */
	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	/**
	 * @param colorSwatchString
	 *            the colorSwatchString to set
	 */
	public void setColorSwatchString(String colorSwatchString) {
		this.colorSwatchString = colorSwatchString;
	}

	/**
	 * @param custItemList
	 *            the custItemList to set
	 */
	public void setCustItemList(List<CustomizableItem> custItemList) {
		this.custItemList = custItemList;
	}

	/**
	 * @param defaultColor
	 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param presentInAvatarMesh
	 */
	public void setPresentInAvatarMesh(boolean presentInAvatarMesh) {
		this.presentInAvatarMesh = presentInAvatarMesh;
	}

	/**
	 * @param zOrder
	 *            the zOrder to set
	 */
	public void setzOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	@Override
	public String toString() {
		// Prints colorSwatchString under the label colorSwatch.
		return "Customizable [name=" + name + ", id=" + id + ", isDefault="
				+ isDefault + ", defaultColor=" + defaultColor
				+ ", animationId=" + animationId + ", zOrder=" + zOrder
				+ ", presentInAvatarMesh=" + presentInAvatarMesh
				+ ", custItemList=" + custItemList + ", colorSwatch="
				+ colorSwatchString + ", affectsAvatarMesh= "
				+ affectsAvatarMesh + ", affectedCustomizable="
				+ affectedCustomizable + "]";
	}

}
