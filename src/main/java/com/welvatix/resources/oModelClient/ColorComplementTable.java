/*
 * Holds the list of ColorComplements from "colorTable" and an index of them by base colour,
 * rebuilt each time the list is set, so a lookup by base colour needs no scan.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorComplementTable {

	@JsonProperty("colorTable")
	private List<ColorComplements> colorComplements;

	private Map<String, ColorComplements> colorComplementMap;

	/**
	 * 
	 * @param baseColor
	 * @return ColorComplements
	 */
	public ColorComplements getColorComplement(String baseColor) {
		// Returns null for an unknown base colour; the map exists only after setColorComplements
		// has run.
		return colorComplementMap.get(baseColor);
	}

	/**
	 * @return the colorComplements
	 */
	public List<ColorComplements> getColorComplements() {
		return colorComplements;
	}

	/**
	 * @param colorComplementList
	 *            the colorComplements to set
	 */
	public void setColorComplements(List<ColorComplements> colorComplementList) {
		this.colorComplements = colorComplementList;
		colorComplementMap = new HashMap<String, ColorComplements>();
		// A repeated base colour overwrites the earlier entry, so the last one in the list wins.
		for (ColorComplements colorComplements : colorComplementList) {
			colorComplementMap.put(colorComplements.getBaseColor(),
					colorComplements);
		}

	}

	@Override
	public String toString() {
		return "ColorComplementTable [colorComplements=" + colorComplements
				+ "]";
	}

}
