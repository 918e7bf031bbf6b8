package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * String-based counterpart of Color. Here r, g and b hold two-character hex substrings instead of
 * integers.
 */
public class Colors {

	private String id;
	private String name;
	private String r;
	private String g;
	private String b;

	@JsonProperty("c0")
	private String colorHex;

	public Colors() {
	}

	/**
	 * 
	 * @param colorHex
	 */

	private void updateColor(String colorHex) {
		// Skips the first character and takes three pairs after it. For "#FF8000" this gives
		// r="FF", g="80", b="00". Input shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		String red = colorHex.substring(1, 3);
		String green = colorHex.substring(3, 5);
		String blue = colorHex.substring(5, 7);
		setR(red);
		setG(green);
		setB(blue);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				Colors other = (Colors) obj;
				if (r.equals(other.r) && g.equals(other.g) && b.equals(other.b)
						&& (id == null ? other.id == null : id.equals(other.id))) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * @return the b
	 */
	public String getB() {
		return b;
	}

	String getColorHex() {
		return colorHex;
	}

	/**
	 * @return the g
	 */
	public String getG() {
		return g;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the r
	 */
	public String getR() {
		return r;
	}

	/**
	 * r, g and b must be set, through setColorHex or the setters, before hashing, because a null
	 * component throws NullPointerException. Name and colorHex are not hashed.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = result * prime + r.hashCode();
		result = result * prime + g.hashCode();
		result = result * prime + b.hashCode();
		if (id == null) {
			result = result * prime;
		} else {
			result = result * prime + id.hashCode();
		}

		return result;
	}

	/**
	 * @param b
	 *            the b to set
	 */
	public void setB(String b) {
		this.b = b;
	}

	/**
	 * @param colorHex
	 */
	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
		updateColor(colorHex);
	}

	/**
	 * @param g
	 *            the g to set
	 */
	public void setG(String g) {
		this.g = g;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param r
	 *            the r to set
	 */
	public void setR(String r) {
		this.r = r;
	}

	@Override
	public String toString() {
		return " { _id = " + id + " name = " + name + " r = " + r + " g = " + g
				+ " b = " + b + " } ";
	}

}
