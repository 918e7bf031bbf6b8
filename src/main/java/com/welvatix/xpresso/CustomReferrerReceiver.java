/*
 * Handles install-referrer broadcasts. onReceive hands the intent to handleReferrer, which reads
 * the "referrer" extra, has parseReferrer pick out utm_content and utm_campaign, and records the
 * results on the application object. A utm_content value becomes the application's avatar hash,
 * flagged as coming from the referrer, and a utm_campaign of "viaWhatsapp" triggers a WhatsApp
 * referral event. The whole referrer string is also sent to the analytics tracker as campaign data
 * on a screen view. The application context has to be both a MainApplication and a
 * TrackedApplication, because both casts are made.
 */
package com.welvatix.xpresso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvatix.xpresso.tracking.TrackedApplication;

import unnamed.EventReporter;

/**
 * register a receiver to receive install referrer events
 */
public class CustomReferrerReceiver extends CampaignTrackingReceiver {

    private static final String TAG = CustomReferrerReceiver.class.getSimpleName();
    /**
     * Static and set to true, so every referrer step is logged.
     */
    private static boolean debug = true;

    private String parseReferrer(String referrerString, Context context) {

        String deepLinkContentId = null;
        // Pairs without '=' split to one element and are skipped, values are used as sent without
        // URL decoding, and a later utm_content replaces an earlier one; e.g.
        // "utm_content=ab12&utm_campaign=viaWhatsapp" returns "ab12" and reports a WhatsApp
        // referral.
        String[] referrerPairs = referrerString.split("&");
        if (referrerPairs != null && referrerPairs.length > 0) {
            for (int i = 0; i <referrerPairs.length; i++) {
                String[] params = referrerPairs[i].split("=");
                if (params != null && params.length > 1 && params[0] != null && params[0].equals("utm_content")) {
                    deepLinkContentId = params[1];
                    if (debug) {
                        Log.d(TAG, "avatarString " + deepLinkContentId);
                    }

                }
                if (params != null && params.length > 1 && params[0] != null && params[0].equals("utm_campaign")) {
                    String messageSource = params[1];
                    if(messageSource != null && messageSource.equals("viaWhatsapp")) {
                        EventReporter.reportReferralWhatsapp((MainApplication) context.getApplicationContext(), messageSource);
                    }
                    if (debug) {
                        Log.d(TAG, " code " + messageSource);
                    }
                }

            }
        }
        return deepLinkContentId;
    }


    public void handleReferrer(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        if (debug) {
            Log.d(TAG, "intent extras " + extras);
        }
        if (extras != null) {
            String referrerString = extras.getString("referrer");
            if (debug) {
                Log.d(TAG, "referrerString " + referrerString);
            }
            if (referrerString != null) {
                String deepLinkResourceId = parseReferrer(referrerString, context);

                if (deepLinkResourceId != null) {
                    MainApplication app = (MainApplication) context.getApplicationContext();
                    app.setAvatarHash(deepLinkResourceId);
                    app.setAvatarFromReferrer(true);
                }

                Tracker tracker = ((TrackedApplication) context.getApplicationContext()).getTracker();

                // Set screen name to be Splash-screen, even if broadcast receiver is called from another context/app
                tracker.setScreenName(SplashScreenActivity.class.getSimpleName());
                tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(referrerString).build());

                // Runs for every referrer string, passing a null id when utm_content was absent.
                EventReporter.reportReferralAvatarInvite((MainApplication)context.getApplicationContext(), deepLinkResourceId);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // CampaignTrackingReceiver's own onReceive is not called here; campaign data reaches
        // analytics through the screen view sent in handleReferrer.
        handleReferrer(context, intent);
    }
}
