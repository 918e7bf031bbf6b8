/*
 * Carries a config's version, avatar category, config id and last-modified time, with plain
 * accessors and a readable toString. It has no Jackson annotations, so any JSON mapping goes by
 * the accessor names. avatar_cat is an int here, while AnimPackConfig keeps it as a String.
 */
package com.welvatix.resources.omodel;

public class AnimationConfigUpdate {

    private String version;
    private int avatar_cat;
    private String config_id;
    private long last_mod_time;

    public int getAvatar_cat() {
        return avatar_cat;
    }

    public String getConfig_id() {
        return config_id;
    }

    public long getLast_mod_time() {
        return last_mod_time;
    }

    public String getVersion() {
        return version;
    }

    public void setAvatar_cat(int avatar_cat) {
        this.avatar_cat = avatar_cat;
    }

    public void setConfig_id(String config_id) {
        this.config_id = config_id;
    }

    public void setLast_mod_time(long last_mod_time) {
        this.last_mod_time = last_mod_time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AnimationConfigUpdate{" + "version='" + version + '\'' + ", avatar_cat=" + avatar_cat + ", config_id='"
                + config_id + '\'' + ", last_mod_time=" + last_mod_time + '}';
    }
}
