/*
 * Describes one animation pack: its id and name, its size, its category, cost and certification,
 * its animation count, its thumbnail path and raw bytes, and its version and timing data. Jackson
 * fills it from JSON, mapping the keys "default", "avatar_category" and "description" onto renamed
 * fields. Identity rests on the pack id only, so equals and hashCode ignore every other field.
 * toString renders all fields through the shared FORMAT template.
 */
package com.welvatix.resources.omodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Arrays;

@JsonRootName("PkConfig")
public class AnimationPack {

    /**
     * Holds fifteen placeholders, which toString fills in field order. The int category goes
     * through %s, while size, isdefault, number_of_animations, pack_type, last_mod_time and
     * min_rendering_engine_version go through %d. If the template and the argument list stop
     * matching, String.format can throw an IllegalFormatException or print values in the wrong
     * places.
     */
    public static final String FORMAT = "AnimationPack{" + "id='%s'" + ", name='%s'" + ", size=%d" + ", isdefault=%d"
        + ", category='%s'" + ", version='%s'" + ", cost='%s'" + ", certification='%s'"
        + ", number_of_animations=%d" + ", thumbnail='%s'" + ", thumbnail_bytes=%s" + ", desc='%s'" + ", pack_type=%d"
        + ", last_mod_time=%d" + ", min_rendering_engine_version=%d" + '}';

    /** The id. */
    private String id;

    private String name;

    private long size;

    // If 1 then the this pack is default else not
    @JsonProperty("default")
    private int isdefault;

    /**
     * Stays 0 when the input has no "avatar_category" key.
     */
    @JsonProperty("avatar_category")
    private int category = 0;

    private String version;

    private String cost;

    private String certification;

    private int number_of_animations;

    private String thumbnail;

    /**
     * The setter and getter pass the array itself, so edits through any reference to it change
     * this pack's thumbnail data.
     */
    private byte[] thumbnail_bytes;

    @JsonProperty("description")
    private String desc;

    private int pack_type;

    /**
     * Stays 1 when the input gives no value for it.
     */
    private int min_rendering_engine_version = 1;

    private long last_mod_time;

    public AnimationPack() {
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;

        if (this == obj) {
            isEqual = true;
        } else {
            if ((obj == null) || (obj.getClass() != this.getClass())) {
                // The getClass check means a subclass instance never equals a plain AnimationPack.
                isEqual = false;
            } else {

                final AnimationPack other = (AnimationPack) obj;

                // equality is based on the pack id only
                if (id == null) {
                    if (other.id != null) {
                        isEqual = false;
                    }
                } else if (!id.equals(other.id)) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    public int getCategory() {
        return category;
    }

    public String getCertification() {
        return certification;
    }

    public String getCost() {
        return cost;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public long getLast_mod_time() {
        return last_mod_time;
    }

    public int getMin_rendering_engine_version() {
        return min_rendering_engine_version;
    }

    public String getName() {
        return name;
    }

    public int getNumber_of_animations() {
        return number_of_animations;
    }

    public int getPack_type() {
        return pack_type;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public byte[] getThumbnail_bytes() {
        return thumbnail_bytes;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {

        int result = 0;

        if (id == null) {
            result = 0;
        } else {
            result = id.hashCode();
        }

        // Example: id "b" hashes to 98 + 31 = 129, and a null id gives 31. Packs with equal ids
        // always hash alike.
        result = 31 + result;

        return result;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setLast_mod_time(long last_mod_time) {
        this.last_mod_time = last_mod_time;
    }

    public void setMin_rendering_engine_version(int min_rendering_engine_version) {
        this.min_rendering_engine_version = min_rendering_engine_version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber_of_animations(int number_of_animations) {
        this.number_of_animations = number_of_animations;
    }

    public void setPack_type(int pack_type) {
        this.pack_type = pack_type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnail_bytes(byte[] thumbnail_bytes) {
        this.thumbnail_bytes = thumbnail_bytes;
    }

    /**
     * Sets the version.
     *
     * @param version the new version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {

        // Arrays.toString turns a null array into "null" and any other array into a bracketed list
        // such as "[1, 2]".
        return String.format(FORMAT, id, name, size, isdefault, category, version, cost, certification,
            number_of_animations, thumbnail, Arrays.toString(thumbnail_bytes), desc, pack_type, last_mod_time,
            min_rendering_engine_version);

    }
}
