package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (no push service here). It keeps the SDK's
 * obfuscated names its caller uses: a = getFrom, b = getData, c = getNotification (the body).
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final String notification;

    public RemoteMessage(String from, Map<String, String> data, String notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public String c() {
        return notification;
    }
}
