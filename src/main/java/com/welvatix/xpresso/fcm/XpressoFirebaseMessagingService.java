/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived copies the data
 * map into a Bundle and lets the Facebook NotificationsManager present it when it can. Otherwise
 * parsePayload reads the push fields and either shows a text notification at once or, when an
 * image URL is present, starts ImageDownloadTask. That task downloads and downsamples the image
 * off the main thread, then calls showNotification with the bitmap, or with null on failure, which
 * selects a text style. Every notification opens SplashScreenActivity with the push fields as
 * extras, and errors go to EventReporter.
 */
package com.welvatix.xpresso.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import unnamed.EventReporter;

public class XpressoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Target bounds passed to decodeSampledBitmap; the image is reduced only while both of its
     * sides stay at or above them.
     */
    private int maxImageWidth = 600;
    private int maxImageHeight = 300;

    /**
     * Both branches set the same icon, color, title, text, sound, tap intent and delete intent.
     * They differ only in style: big picture when a bitmap is given, big text when it is null.
     */
    private void showNotification(Bitmap bitmap, String imgUrl, String type,
                                  String title, String body, String deeplinkUrl, String groupId) {
        // Broadcast with this custom action when the user dismisses the notification.
        PendingIntent deleteIntent =
                PendingIntent.getBroadcast(this, 0,
                        new Intent("com.welvatix.xpresso.push.NOTIFICATION_DISMISSED"), 0);
        NotificationCompat.Builder notificationBuilder;
        Notification notification;
        // Extras carry the push fields to SplashScreenActivity. CLEAR_TOP clears any activities
        // above an existing instance of it in the task.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("notification_img", imgUrl);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_url", deeplinkUrl);
        intent.putExtra("notification_groupId", groupId);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // PendingIntent matching ignores extras, so notifications share this request code and
        // target: FLAG_UPDATE_CURRENT gives the shared intent this push's extras. FLAG_ONE_SHOT
        // lets the intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationColor = Color.parseColor("#373636");
        // Launcher icon, shown as the large icon in both styles.
        Bitmap largeBitmap =
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Style style;
        // The bitmap is null when the payload had no image or when download or decoding failed.
        if (bitmap == null) {
            style = new NotificationCompat.BigTextStyle()
                    .bigText(body);
            notificationBuilder =
                    new NotificationCompat.Builder(
                            this).setSmallIcon(R.mipmap.ic_stat_events)
                            .setColor(notificationColor)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSound(defaultSoundUri)
                            .setContentIntent(contentIntent)
                            .setLargeIcon(largeBitmap)
                            .setDeleteIntent(deleteIntent)
                            .setStyle(style);
            notification = notificationBuilder.build();
        } else {
            style = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(body);
            notificationBuilder = new
                    NotificationCompat.Builder(
                    this).setSmallIcon(R.mipmap.ic_stat_events)
                    .setContentTitle(title)
                    .setColor(notificationColor)
                    .setContentText(body)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setLargeIcon(largeBitmap)
                    .setStyle(style);
            notification = notificationBuilder.build();
        }
        // Fixed id, so each new notification replaces one still showing.
        int notificationId = 11115;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    private void reportError(Exception e) {
        EventReporter.reportPushCrashed((MainApplication) getApplication(), e.toString());
    }

    /**
     * Reads the push fields from fixed keys; a null payload leaves all of them null. A missing or
     * empty title falls back to the default string, so {"msg": "Hi"} yields the default title, the
     * body "Hi" and an immediate text notification.
     */
    private void parsePayload(Map<String, String> payload) {

        String body = null;
        String title = null;
        String img = null;
        String type = null;
        String url = null;
        String groupId = null;

        if (payload != null) {
            img = payload.get("img");
            body = payload.get("msg");
            type = payload.get("type");
            title = payload.get("title");
            url = payload.get("url");
            groupId = payload.get("groupId");
        }

        if (title == null || title.isEmpty())
            title = getResources().getString(R.string.push_notification_title);

        Log.d("XpressoFirebaseMessagingService", "parsePayload body " + body);
        Log.d("XpressoFirebaseMessagingService", "parsePayload title " + title);
        Log.d("XpressoFirebaseMessagingService", "parsePayload url " + img);
        Log.d("XpressoFirebaseMessagingService", "parsePayload type " + type + " groupId " + groupId);

        if (img != null) {
            // Argument order is fixed: downloadImage reads index 0 as the image URL, then body,
            // type, title, url and groupId. showNotification takes these values in a different
            // order.
            new ImageDownloadTask().execute(img, body, type, title, url, groupId);
        } else
            showNotification(null, img, type, title, body, url, groupId);
    }

    // Decodes the stream, downsampling when the image is larger than the requested size
    protected Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // Buffer of 32768 bytes, the same limit used for mark below, so the header pass can be
        // rewound.
        BufferedInputStream bufferedInputStream =
                new BufferedInputStream(inputStream, 32768);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With a non-positive requested size, the bounds pass is skipped and the image decodes
            // at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inJustDecodeBounds = true;
                // Marks the start, reads only the dimensions, then rewinds. If reset throws, the
                // IOException is reported and null is returned.
                bufferedInputStream.mark(32768);
                BitmapFactory.decodeStream(bufferedInputStream, null, sampleOptions);
                bufferedInputStream.reset();

                int currentWidth = sampleOptions.outWidth;
                int currentHeight = sampleOptions.outHeight;

                // Integer ratios; taking the smaller keeps both decoded sides at or above the
                // request. Against 600x300, an 1800x900 image gives 3 and 3, so factor 3; a
                // 1200x300 image gives 2 and 1, so factor 1; a 500x200 image gives 0 and 0, raised
                // to 1.
                int wRatio = currentWidth / reqWidth;
                int hRatio = currentHeight / reqHeight;

                options.inSampleSize = Math.max(1, Math.min(wRatio, hRatio));
            }
            // decodeStream returns null when the data cannot be decoded, which leads to the text
            // style.
            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } catch (IOException e) {
            Log.e("XpressoFirebaseMessagingService", "IOException " + e);
            reportError(e);
        } finally {
            // Closing the buffered stream also closes the connection's input stream that it wraps.
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                reportError(e);
            }
        }
        return bitmap;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception during handling is logged and reported rather than thrown out of the
        // service.
        try {
            Log.d("XpressoFirebaseMessagingService", "From: " + remoteMessage.getFrom());
// Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d("XpressoFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
                Bundle extras = new Bundle();
                Log.d("XpressoFirebaseMessagingService", "remotemessage data " + remoteMessage.getData());
                // Values are copied into a Bundle because NotificationsManager takes one;
                // parsePayload still reads the original map.
                for (Map.Entry<String, String> en : remoteMessage.getData().entrySet()) {
                    extras.putString(en.getKey(), en.getValue());
                }
                Log.d("XpressoFirebaseMessagingService", "NotificationsManager " +
                        "NotificationsManager.canPresentCard(data) " + NotificationsManager.canPresentCard(extras));
                // Messages the Facebook manager can present are shown by it with an intent for
                // SplashScreenActivity, and they skip parsePayload.
                if (NotificationsManager.canPresentCard(extras)) {
                    NotificationsManager.presentNotification(this, extras,
                            new Intent(getApplicationContext(), SplashScreenActivity.class));
                } else {
// Check if message contains a notification payload.
                    if (remoteMessage.getNotification() != null) {
                        Log.d("XpressoFirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification());
                    }

                    // Only messages with a non-empty data map reach this call; others produce no
                    // notification.
                    parsePayload(remoteMessage.getData());
                }
            }
        } catch (Exception e) {
            Log.e("XpressoFirebaseMessagingService", "Exception " + e);
            reportError(e);
        }
    }

    /**
     * Runs the download in doInBackground and the notification in onPostExecute on the main
     * thread. The text fields are saved on the task during the download so the result step can use
     * them.
     */
    class ImageDownloadTask extends AsyncTask<String, String, Bitmap> {
        String message;
        String type;
        String title;
        String linkUrl;
        String groupId;
        String imageUrl;

        /**
         * Fields are set before the connection opens, so on a bad URL or an I/O error showResult
         * still has the text and shows it with a null bitmap.
         */
        protected Bitmap downloadImage(String... inputArgs) {
            Bitmap bitmap = null;
            try {
                message = inputArgs[1];
                type = inputArgs[2];
                title = inputArgs[3];
                linkUrl = inputArgs[4];
                groupId = inputArgs[5];
                imageUrl = inputArgs[0];

                URL url = new URL(inputArgs[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // Bounded by maxImageWidth and maxImageHeight from the enclosing service.
                bitmap = decodeSampledBitmap(input, maxImageWidth, maxImageHeight);
            } catch (MalformedURLException e) {
                Log.e("XpressoFirebaseMessagingService", "MalformedURLException " + e);
                reportError(e);
            } catch (IOException e) {
                Log.e("XpressoFirebaseMessagingService", "IOException " + e);
                reportError(e);
            }
            return bitmap;
        }

        protected void showResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                Log.d("XpressoFirebaseMessagingService", "newBitmap " + bitmap);
                // A null bitmap here gives the big text notification.
                showNotification(bitmap, imageUrl,
                        type, title, message, linkUrl,
                        groupId);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return downloadImage(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }
    }
}
