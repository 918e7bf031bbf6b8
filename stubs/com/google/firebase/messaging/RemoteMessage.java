package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (no push service here); its notification
 * is just the body.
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

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getNotification() {
        return notification;
    }
}
