/*
 * Keeps the server's copy of this device's Firebase push token current. onTokenRefresh stores the
 * new token on MainApplication and, when the application holds both an auth token and an avatar
 * hash, uploads it through an AssetConfig client. PushCallback receives the server replies: a save
 * failing with status 498 triggers a renewal with a newly created JWT, and a successful renewal
 * stores the returned token as the auth token and repeats the save. Other replies are only logged.
 */
package com.welvatix.xpresso.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.tracking.TrackedApplication;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AssetConfig;
import unnamed.BuildFlags;
import unnamed.DownloadCallback;
import unnamed.DownloaderFactory;
import unnamed.EventReporter;

public class XpressoFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Read from the application in sendRegistrationToServer and used only for the check there.
     */
    private String authToken;
    /**
     * Fixed when the class loads; gates the log calls in this file.
     */
    private static final boolean debugEnabled = BuildFlags.isDebugBuild();

    /**
     * Stores the token and sends it to the server when an auth token and an avatar hash are present.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        MainApplication mainApplication = ((MainApplication) getApplication());
        // A null auth token skips the upload below.
        authToken = mainApplication.getAuthToken();
        // Stored before the check, so the token is kept even when the upload is skipped;
        // savePushNotification reads it back from the application.
        mainApplication.setPushNotificationToken(token);
        if (debugEnabled) {
            Log.d("XpressoFirebaseInstanceIDService", "sendRegistrationToServer token updated");
        }
        if (authToken == null || mainApplication.getAvatarHash() == null) {
            return;
        }
        savePushNotification();
    }

    /**
     * Sends the JWT for renewal; the outcome arrives in PushCallback.onRenewSuccess or
     * onRenewFailure.
     */
    private void renewToken(String jwtToken) {
        AssetConfig assetConfig = DownloaderFactory.create(getApplicationContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        PushCallback pushCallback = new PushCallback(this);
        assetConfig.renewToken(getApplicationContext(), pushCallback, jwtToken);
    }

    /**
     * Reads both the push token and the auth token from the application at call time, so a retry
     * after renewal sends the newly stored auth token.
     */
    private void savePushNotification() {
        MainApplication mainApplication = ((MainApplication) getApplication());
        if (debugEnabled) {
            Log.d("XpressoFirebaseInstanceIDService", "XpressoFirebaseInstanceIDService savePushNotification ");
        }
        AssetConfig assetConfig = DownloaderFactory.create(getApplicationContext(), AssetConfig
                .HttpClientType.HTTP_CLIENT_LOOPJ);
        PushCallback pushCallback = new PushCallback(this);
        assetConfig.savePushNotification(getApplicationContext(), pushCallback, mainApplication
                .getPushNotificationToken(), mainApplication.getAuthToken());
    }

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (debugEnabled) {
            Log.d("XpressoFirebaseInstanceIDService", "Refreshed token received");
        }
        // The token is sent first and then passed to the application's event log.
        sendRegistrationToServer(refreshedToken);
        ((TrackedApplication) getApplication()).logEvent(refreshedToken);
    }

    /**
     * Result handler shared by the save and renewal calls. It reaches the service through a weak
     * reference to call renewToken and savePushNotification.
     */
    class PushCallback extends DownloadCallback {
        private WeakReference<XpressoFirebaseInstanceIDService> serviceRef;

        PushCallback(XpressoFirebaseInstanceIDService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onError(int errorCode, int jsonReqToken) {
            if (debugEnabled) {
                Log.e("XpressoFirebaseInstanceIDService", " onError errorCode = " + errorCode + " Token = " + jsonReqToken);
            }
        }

        @Override
        public void onSavePushNotificationFailure(int jsonReqToken, int statusCode) {
            if (debugEnabled) {
                Log.e("XpressoFirebaseInstanceIDService", " onSavePushNotificationFailure statusCode = " + statusCode + " Token = " + jsonReqToken);
            }
            // Only status 498 starts a renewal, using a fresh JWT from the application; other
            // codes are only logged.
            if (statusCode == 498) {
                String jwtNewToken = ((MainApplication) getApplication()).createJwt();
                serviceRef.get().renewToken(jwtNewToken);
            }
        }

        @Override
        public void onSavePushNotificationSuccess(int jsonReqToken, int statusCode, String response) {
            if (debugEnabled) {
                Log.e("XpressoFirebaseInstanceIDService", " onSavePushNotificationSuccess statusCode = " + statusCode + " response = " + response);
            }
        }

        @Override
        public void onRenewFailure(int jsonReqToken, int errorCode) {
            // No further attempt is made after a failed renewal.
            if (debugEnabled) {
                Log.e("XpressoFirebaseInstanceIDService", " onRenewFailure errorCode = " + errorCode);
            }
        }

        @Override
        public void onRenewSuccess(int jsonReqToken, int statusCode, String response) {
            if (debugEnabled) {
                Log.e("XpressoFirebaseInstanceIDService", " onRenewSuccess statusCode = " + statusCode);
            }
            // A null response is ignored, leaving the auth token unchanged.
            if (response != null) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // A missing "token" key throws JSONException, caught below, so nothing is
                    // stored and the save is not repeated.
                    String jwtToken = rootObject.getString("token");

                    MainApplication mainApplication = ((MainApplication) getApplication());
                    // The current call stack is joined into one string, with frames placed end to
                    // end and no separators, and reported along with the token update.
                    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                    String traceString = "";
                    for (StackTraceElement element : stackTraceElements) {
                        traceString = traceString + element;
                    }
                    EventReporter.reportJwtTokenUpdate(mainApplication, traceString);
                    // Stored before the retry so savePushNotification sends the new value.
                    mainApplication.setAuthToken(jwtToken);
                    serviceRef.get().savePushNotification();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
