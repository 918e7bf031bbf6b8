/*
 * Holds a configuration that lists animation packs, tagged with an avatar category, a config id
 * and a last-modified time. Only packs has an explicit JSON key. The other fields go by their
 * snake_case getter and setter names.
 */
package com.welvatix.resources.omodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AnimPackConfig {

    private String avatar_cat;

    private String config_id;

    private long last_mod_time;

    @JsonProperty("packs")
    private List<AnimationPack> packs;


    public AnimPackConfig() {
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list show through
     * getPacks.
     */
    public AnimPackConfig(List<AnimationPack> packs) {
        this.packs = packs;
    }

    public String getAvatar_cat() {
        return avatar_cat;
    }

    public String getConfig_id() {
        return config_id;
    }
    public long getLast_mod_time() {
        return last_mod_time;
    }

    public List<AnimationPack> getPacks() {
        return packs;
    }

    public void setAvatar_cat(String avatar_cat) {
        this.avatar_cat = avatar_cat;
    }

    public void setConfig_id(String config_id) {
        this.config_id = config_id;
    }

    public void setLast_mod_time(long last_mod_time) {
        this.last_mod_time = last_mod_time;
    }

    public void setPacks(List<AnimationPack> packs) {
        this.packs = packs;
    }

    @Override
    public String toString() {
        // The packs list is not printed, only the three scalar fields.
        return "AnimPackConfig [avatar_cat=" + avatar_cat + ", config_id=" + config_id + ", last_mod_time="
                + last_mod_time + "]";
    }

}
