/*
 * Holds one print item read from JSON, with Jackson annotations mapping short keys onto fields.
 * "pm" maps to the print texture, "cam" to an AffectedMeshes object and "ca" to a
 * CustomizableAccessory. The item is built empty and then filled through its setters. The nested
 * objects are kept and handed back as the same references, so changes made through a getter's
 * result show up in this item.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrintItem {
    // Path to the asset bundle file
    @JsonProperty("as")
    private String asset;

    
    @JsonProperty("id")
    private int _id;
    
    @JsonProperty("pm")
    private String printTexture;
    
    @JsonProperty("ltf")
    private String flippedLogoTexture;
    
    
    @JsonProperty("ltu")
    private String unFlippedLogoTexture;
    
    public String getAsset() {
        return asset;
    }

    /**
     * With no arguments, every object field starts null and _id starts at 0 until set_id is
     * called.
     */
    public PrintItem() {
    }

    /**
     * Stays null when the input has no "cam" key, so callers of getColorAffectedMeshes must allow
     * for null.
     */
    @JsonProperty("cam")
    private AffectedMeshes colorAffectedMeshes;

    public String getFlippedLogoTexture() {
        return flippedLogoTexture;
    }

    public String getPrintTexture() {
        return printTexture;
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

    

    public void setFlippedLogoTexture(String flippedLogoTexture) {
        this.flippedLogoTexture = flippedLogoTexture;
    }

    public void setPrintTexture(String printTexture) {
        this.printTexture = printTexture;
    }

    public void setUnFlippedLogoTexture(String unFlippedLogoTexture) {
        this.unFlippedLogoTexture = unFlippedLogoTexture;
    }

    /**
     * Same rule as in Pattern: "12" stores 12, and text that is not a whole decimal number throws
     * NumberFormatException without changing _id.
     */
    public void set_id(String _id) {
        this._id = Integer.parseInt(_id);
    }


    @Override
    public String toString() {
        return "PrintItem [asset=" + asset + ", _id=" + _id + ", printTexture=" + printTexture + ", logoFlippedTexture="
                + flippedLogoTexture + "]"
                        +"LogonUnflippedTexture"+ unFlippedLogoTexture;
    }

    public AffectedMeshes getColorAffectedMeshes() {
        return colorAffectedMeshes;
    }

    public void setColorAffectedMeshes(AffectedMeshes colorAffectedMeshes) {
        this.colorAffectedMeshes = colorAffectedMeshes;
    }
    
    @JsonProperty("ca")
    private CustomizableAccessory cAccessory;
    
    
    public CustomizableAccessory getcAccessory() {
        return cAccessory;
    }
    public void setcAccessory(CustomizableAccessory cAccessory) {
        this.cAccessory = cAccessory;
    }

}
