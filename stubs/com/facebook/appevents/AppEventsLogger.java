package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (a Facebook service, not reached here): the
 * events logged are kept in memory. {@code b} keeps the SDK's obfuscated name of
 * setPushNotificationsRegistrationId.
 */
public class AppEventsLogger {
    public static final List<String> events = new ArrayList<String>();
    private static String userId;
    private static String pushRegistrationId;

    public static void activateApp(Application application) {
        events.add("fb_mobile_activate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userID) {
        userId = userID;
    }

    public static void b(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }
}
