/*
 * Holds one pattern's settings read from JSON, with Jackson annotations mapping short keys such as
 * "as", "pm" and "ct" onto descriptive fields. Each getter and setter reads or writes its field
 * directly. The id is the only field a setter converts: it takes text and stores an int.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Pattern {


    // Path to the asset bundle file
    @JsonProperty("as")
    private String asset;

    /**
     * Kept as an int even though set_id accepts a String, so every id passes through
     * Integer.parseInt.
     */
    @JsonProperty("id")
    private int _id;

    @JsonProperty("pm")
    private String patternMap;

    @JsonProperty("ltf")
    private String flippedLogoTexture;

    @JsonProperty("ltu")
    private String unFlippedLogoTexture;

    // Name of the color table to load.
    @JsonProperty("ct")
    private String colorTableName;

    public String getAsset() {
        return asset;
    }

    public String getColorTableName() {
        return colorTableName;
    }

    public String getFlippedLogoTexture() {
        return flippedLogoTexture;
    }

    public String getPatternMap() {
        return patternMap;
    }

    public String getUnFlippedLogoTexture() {
        return unFlippedLogoTexture;
    }

    public int get_id() {
        return _id;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setColorTableName(String colorTableName) {
        this.colorTableName = colorTableName;
    }

    public void setFlippedLogoTexture(String flippedLogoTexture) {
        this.flippedLogoTexture = flippedLogoTexture;
    }

    public void setPatternMap(String patternMap) {
        this.patternMap = patternMap;
    }

    public void setUnFlippedLogoTexture(String unFlippedLogoTexture) {
        this.unFlippedLogoTexture = unFlippedLogoTexture;
    }

    /**
     * Parses decimal text: "42" stores 42 and "-7" stores -7. A null, blank or non-numeric string
     * makes Integer.parseInt throw NumberFormatException, and the previous id stays in place.
     */
    public void set_id(String _id) {
        this._id = Integer.parseInt(_id);
    }

    @Override
    public String toString() {
        return "Pattern [asset=" + asset + ", _id=" + _id + ", patternMap=" + patternMap + ", flippedLogoTexture="
                + "unFlippedLogoTexture=" + unFlippedLogoTexture + ", colorTableName=" + colorTableName + "]";
    }

}
