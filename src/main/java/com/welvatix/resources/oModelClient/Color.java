/*
 * Represents one colour whose hex string, read from the "c0" key, is split into red, green and
 * blue ints whenever setColorHex runs. Equality and hashing use r, g, b and id only, so name and
 * the raw hex string do not affect them.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Color {

	private String id;
	private String name;
	private int r;
	private int g;
	private int b;

	@JsonProperty("c0")
	private String colorHex;

	public Color() {
	}

	/**
	 * 
	 * @param colorHex
	 */

	private void updateColor(String colorHex) {

		// Prefixes "#" and lets Android parse the result; for "FF8000" this yields r=255, g=128,
		// b=0. Android's parseColor throws IllegalArgumentException on a string it cannot parse,
		// and for an eight-digit value the leading alpha byte is ignored by the channel extraction
		// below.
		int color = android.graphics.Color.parseColor("#" + colorHex);
		int red = android.graphics.Color.red(color);
		int green = android.graphics.Color.green(color);
		int blue = android.graphics.Color.blue(color);
		setR(red);
		setG(green);
		setB(blue);
		
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				Color other = (Color) obj;
				if (r == other.r && g == other.g && b == other.b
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
	public int getB() {
		return b;
	}

	String getColorHex() {
		return colorHex;
	}

	/**
	 * @return the g
	 */
	public int getG() {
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
	public int getR() {
		return r;
	}

	/**
	 * Each channel is hashed through its decimal string, so r=255 contributes "255".hashCode();
	 * using the same four fields as equals keeps equal colours hashing alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = result * prime
				+ Integer.valueOf(r).toString().hashCode();
		result = result * prime
				+ Integer.valueOf(g).toString().hashCode();
		result = result * prime
				+ Integer.valueOf(b).toString().hashCode();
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
	public void setB(int b) {
		this.b = b;
	}

	/**
	 * @param colorHex
	 */
	public void setColorHex(String colorHex) {
		// The hex is stored before parsing, so if parsing throws, this field already holds the new
		// value while r, g and b keep their old ones.
		this.colorHex = colorHex;
		updateColor(colorHex);
	}

	/**
	 * @param g
	 *            the g to set
	 */
	public void setG(int g) {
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
	public void setR(int r) {
		this.r = r;
	}

	
	@Override
	public String toString() {
		return " { _id = " + id + " name = " + name + " r = " + r + " g = " + g
				+ " b = " + b + " } ";
	}
	
}
