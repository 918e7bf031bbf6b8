/*
 * Describes one animation and its place in a pack, read from JSON with renamed keys such as "an"
 * for the animation and "ln" for the thumbnail. A nested AvatarSupported block lists the avatars
 * the animation supports. The avatar-list accessors pass straight through to that nested object,
 * so it must be set before they are used. Identity rests on the animation name alone: configs that
 * differ in pack, order or version but share anim are equal and hash alike.
 */
package com.welvatix.resources.omodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * The root name only takes effect when Jackson's root-value wrapping is turned on.
 */
@JsonRootName("AnimationConfig")
public class AnimationConfig {

    private int orderInPack;

    private String type;

    private String packId;

    private int size;

    @JsonProperty("pack_version")
    private int pack_version;

    private String version;

    @JsonProperty("avatar_category")
    private String category;

    @JsonProperty("3d_mapping_type")
    private int mapping_3d_type;

    @JsonProperty("an")
    private String anim;

    @JsonProperty("ln")
    private String thumbnail;

    /**
     * Stays 1 when the input gives no value for it.
     */
    private int min_rendering_engine_version = 1;

    /**
     * Starts null. setAvatarsSupported, or a JSON "avatars_supported" key, must fill it before
     * getAvatars or setAvatars is called.
     */
    @JsonProperty("avatars_supported")
    private AvatarSupported supportedAvatars = null;

    public String getAnim() {
        return anim;
    }

    /**
     * Delegates to the nested object, so it throws NullPointerException while supportedAvatars is
     * null.
     */
    public List<String> getAvatars() {
        return supportedAvatars.getAvatars();
    }

    public AvatarSupported getAvatarsSupported() {
        return supportedAvatars;
    }

    public String getCategory() {
        return category;
    }

    public int getMapping_3d_type() {
        return mapping_3d_type;
    }

    public int getMin_rendering_engine_version() {
        return min_rendering_engine_version;
    }

    public int getOrderInPack() {
        return orderInPack;
    }

    public String getPackId() {
        return packId;
    }

    public int getPack_version() {
        return pack_version;
    }

    public int getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setAnim(String anim) {
        this.anim = anim;
    }

    /**
     * Writes into the existing nested object rather than creating one, so it throws
     * NullPointerException while supportedAvatars is null.
     */
    public void setAvatars(List<String> avatars) {
        supportedAvatars.setAvatars(avatars);
    }

    public void setAvatarsSupported(AvatarSupported avatarsSupported) {
        supportedAvatars = avatarsSupported;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMapping_3d_type(int mapping_3d_type) {
        this.mapping_3d_type = mapping_3d_type;
    }

    public void setMin_rendering_engine_version(int min_rendering_engine_version) {
        this.min_rendering_engine_version = min_rendering_engine_version;
    }

    public void setOrderInPack(int orderInPack) {
        this.orderInPack = orderInPack;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public void setPack_version(int pack_version) {
        this.pack_version = pack_version;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // pack_version, category and min_rendering_engine_version are not included in the text.
        return "AnimationConfig{" + "orderInPack=" + orderInPack + ", type='" + type + '\'' + ", packId='" + packId
                + '\'' + ", size=" + size + ", version='" + version + '\'' + ", mapping_3d_type=" + mapping_3d_type
                + ", anim='" + anim + '\'' + ", thumbnail='" + thumbnail + '\'' + ", supportedAvatars="
                + supportedAvatars + '}';
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;

        if (this == obj) {
            isEqual = true;
        } else {
            if ((obj == null) || (obj.getClass() != this.getClass())) {
                isEqual = false;
            } else {

                final AnimationConfig other = (AnimationConfig) obj;

                // equality is based on the animation name only
                if (anim == null) {
                    if (other.anim != null) {
                        isEqual = false;
                    }
                } else if (!anim.equals(other.anim)) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = 0;

        if (anim == null) {
            result = 0;
        } else {
            result = anim.hashCode();
        }

        // Example: anim "a" gives 97 + 31 = 128, and a null anim gives 31. Equal names always give
        // equal hashes, which matches equals.
        result = 31 + result;

        return result;
    }

}
