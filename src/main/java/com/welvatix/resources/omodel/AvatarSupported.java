/*
 * Holds a version string and the list of supported avatar names, which Jackson reads from the
 * "avs" key. The list starts null. It is stored and returned as the same reference, so
 * AnimationConfig's avatar accessors read and replace it directly.
 */
package com.welvatix.resources.omodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AvatarSupported {

    private String version;

    @JsonProperty("avs")
    private List<String> avatars = null;

    public List<String> getAvatars() {
        return avatars;
    }

    public String getVersion() {
        return version;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AvatarSupported{" + "version='" + version + '\'' + ", avatars=" + avatars + '}';
    }
}
