package com.facebook.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Facebook's in-app notifications NotificationsManager (a Facebook service, not
 * reached here): a push that carries a card is posted as a notification that opens the given
 * intent with the push's extras.
 */
public class NotificationsManager {
    static final String CARD_KEY = "fb_push_card";
    static final int NOTIFICATION_ID = 0xface;

    public static boolean canPresentCard(Bundle payload) {
        return payload != null && payload.containsKey(CARD_KEY);
    }

    public static boolean presentNotification(Context context, Bundle payload, Intent intent) {
        if (!canPresentCard(payload)) {
            return false;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(intent).putExtras(payload),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(contentIntent).setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        return true;
    }

    /** The card itself is Facebook's in-app view: it says whether the activity was opened with one. */
    public static boolean presentCardFromNotification(Activity activity) {
        return canPresentCard(activity.getIntent().getExtras());
    }
}
