package com.welvatix.resources.oModelClient;

/**
 * The choice made for one customizable: the chosen item, and optionally a color (0 to 255 parts)
 * and a pattern or a print of that item.
 */
public class CustomizedItem {

	private final Customizable customizable;

	private final int id;

	private final ColorSwatch colorSwatch;

	/**
	 * Stays false until updateColor runs. Before then red, green and blue are 0, so check this
	 * flag rather than the values.
	 */
	private boolean hasColor;

	private int red;

	private int green;

	private int blue;

	private Pattern pattern;

	private PrintItem printItem;

	public CustomizedItem(Customizable customizable, int customizableItemId, ColorSwatch colorSwatch) {
		this.customizable = customizable;
		this.id = customizableItemId;
		this.colorSwatch = colorSwatch;
	}

	public int getBlue() {
		return blue;
	}

	/**
	 * @return the id of the customizable this choice belongs to
	 */
	public int getCustomizableCategoryId() {
		return customizable.getId();
	}

	public int getGreen() {
		return green;
	}

	/**
	 * @return the id of the chosen CustomizableItem
	 */
	public int getId() {
		return id;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public PrintItem getPrintItem() {
		return printItem;
	}

	public int getRed() {
		return red;
	}

	public boolean hasColor() {
		return hasColor;
	}

	/**
	 * Stores the values as given, with no range check, and marks the color as set.
	 */
	public void updateColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.hasColor = true;
	}

	/**
	 * Selects the item's pattern with the given id; null if the item has none.
	 */
	public void updatePattern(int patternId, CustomizableItem item) {
		// Replaces any earlier pattern, and sets null when the id is not found. item must not be
		// null.
		this.pattern = item.getPatternForId(patternId);
	}

	/**
	 * Selects the item's print with the given id; null if the item has none.
	 */
	public void updatePrint(int printId, CustomizableItem item) {
		this.printItem = item.getPrintItemForId(printId);
	}

}
