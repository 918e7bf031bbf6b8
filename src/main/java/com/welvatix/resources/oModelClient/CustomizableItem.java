package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One selectable option of a customizable. Its type is the ordinal of a CUSTOMIZATION_TYPE, and
 * it holds the patterns or prints that the option offers.
 */
public class CustomizableItem {

	/**
	 * The JSON "type" holds the ordinal, so reordering these constants or inserting new ones
	 * changes how stored types are read.
	 */
	public enum CUSTOMIZATION_TYPE {
		CUSTOMIZATION_TYPE_COLOR, CUSTOMIZATION_TYPE_PATTERN, CUSTOMIZATION_TYPE_PRINT
	}

	@JsonProperty("id")
	private int id;

	@JsonProperty("type")
	private int type;

	@JsonProperty("pattern")
	private List<Pattern> patternList;

	@JsonProperty("print")
	private List<PrintItem> printList;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the pattern with the given id, or null
	 */
	@JsonIgnore
	public Pattern getPatternForId(int patternId) {
		// A missing "pattern" key leaves the list null, which is treated as having no patterns.
		if (patternList != null) {
			for (Pattern pattern : patternList) {
				// When ids repeat, the first match in list order wins.
				if (pattern.get_id() == patternId) {
					return pattern;
				}
			}
		}
		return null;
	}

	/**
	 * @return the print with the given id, or null
	 */
	@JsonIgnore
	public PrintItem getPrintItemForId(int printId) {
		if (printList != null) {
			for (PrintItem printItem : printList) {
				if (printItem.get_id() == printId) {
					return printItem;
				}
			}
		}
		return null;
	}

	/**
	 * Items are equal when id and type match, so Customizable.equals compares item lists by value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CustomizableItem other = (CustomizableItem) obj;
		return id == other.id && type == other.type;
	}

	@Override
	public int hashCode() {
		// Uses only id and type, the same fields that equals compares. For example, id 2 and type
		// 1 give 31 * 2 + 1 = 63.
		return 31 * id + type;
	}

	@Override
	public String toString() {
		return "CustomizableItem [id=" + id + ", type=" + type + "]";
	}

}
