/*
 * Groups a list of Color objects, read from the "color" key, under an id. Two swatches are equal
 * when their ids match and their lists match element by element through Color.equals.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ColorSwatch {

	@JsonProperty("color")
	private List<Color> colorList;

	private String id;

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				ColorSwatch other = (ColorSwatch) obj;
				if ((id == null ? other.id == null : id.equals(other.id))
						&& (colorList == null ? other.colorList == null : colorList.equals(other.colorList))) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * @return the colorList
	 */
	public List<Color> getColorList() {
		return colorList;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id makes the hash 31 whatever the list holds. Otherwise each colour is folded in
		// order, with a null entry adding nothing but the multiply, and the id is folded last; id
		// "a" with an empty list gives 31 + 97 = 128.
		if (id == null) {
			result = result * prime;
		} else {
			for (Color color : colorList) {
				if (color != null) {
					result = result * prime + color.hashCode();
				} else {
					result = result * prime;
				}
			}
			result = result * prime + id.hashCode();
		}
		return result;
	}

	/**
	 * @param colorList
	 *            the colorList to set
	 */
	public void setColorList(List<Color> colorList) {
		this.colorList = colorList;
	}

	/**
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		StringBuilder builder =  new StringBuilder();
		// The output takes the shape "{[][" followed by the colours joined by ", ", then "]id :"
		// and the id, so an empty list with id "a" prints "{[][]id :a".
		builder.append("{");
		builder.append("[");
		builder.append("]");
		builder.append("[");
		int count = 0;
		for (Color color : colorList) {
			if(count != 0) {
				builder.append(", ");
			}
			builder.append(color.toString());
			count++;
		}
		builder.append("]");
		builder.append("id :" + id);
		return builder.toString();
	}

}
