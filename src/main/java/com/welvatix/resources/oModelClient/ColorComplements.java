/*
 * Carries a base colour string under "c0" and three complementary colour strings under "c1" to
 * "c3". ColorComplementTable keys its lookup map on the base colour. The values are stored exactly
 * as given, with no parsing or checking.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ColorComplements {

	@JsonProperty("c0")
	private String baseColor;

	@JsonProperty("c1")
	private String complement1Color;

	@JsonProperty("c2")
	private String complement2Color;

	@JsonProperty("c3")
	private String complement3Color;

	private static final String TAG = "ColorComplements";

	private static final boolean DEBUG_ON = false;

	/**
	 * 
	 * @return String
	 */
	public String getBaseColor() {
		// This value serves as the map key in ColorComplementTable, so two entries with the same
		// base colour cannot both be found there.
		return baseColor;
	}

	/**
	 * 
	 * @return String
	 */
	public String getComplement1Color() {
		return complement1Color;
	}

	/**
	 * 
	 * @return String
	 */
	public String getComplement2Color() {
		return complement2Color;
	}

	/**
	 * 
	 * @return String
	 */
	public String getComplement3Color() {
		return complement3Color;
	}

	/**
	 * 
	 * @param baseColor
	 */
	public void setBaseColor(String baseColor) {
		this.baseColor = baseColor;
	}

	/**
	 * 
	 * @param complement1Color
	 */
	public void setComplement1Color(String complement1Color) {
		this.complement1Color = complement1Color;
	}

	/**
	 * 
	 * @param complement2Color
	 */
	public void setComplement2Color(String complement2Color) {
		this.complement2Color = complement2Color;
	}

	/**
	 * 
	 * @param complement3Color
	 */
	public void setComplement3Color(String complement3Color) {
		this.complement3Color = complement3Color;
	}

	@Override
	public String toString() {
		// Prints all four colour strings, with any null one shown as "null".
		return "ColorComplements [baseColor=" + baseColor
				+ ", complement1Color=" + complement1Color
				+ ", complement2Color=" + complement2Color
				+ ", complement3Color=" + complement3Color
				+ "]";
	}

}
