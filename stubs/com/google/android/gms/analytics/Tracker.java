package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics Tracker (no analytics service here): each hit sent is kept
 * in memory, with the values set on the tracker.
 */
public class Tracker {
    private final Map<String, String> values = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        hits.add(sent);
    }
}
