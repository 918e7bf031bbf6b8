package com.welvatix.xpresso.tracking;

import android.app.Application;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.net.UnknownHostException;

import unnamed.XpressoApiClient;
import unnamed.BuildFlags;

/**
 * Tracking and crash reporting are on only when the API base host matches the tracking host.
 * Otherwise the tracker runs in dry-run mode.
 */
public class TrackedApplication extends Application {

    public static final boolean debugLogging = BuildFlags.isLogEnabled();

    private Tracker tracker = null;
    private AppEventsLogger appEventsLogger = null;


    private void initAppEventsTracking() {

        if (isTrackingEnabled()) {
            AppEventsLogger.activateApp(this);
            getAppEventsLogger();
            setAppEventsUserId();
        }
    }

    /**
     * Dry run must be set before the tracker is created and used. The old default handler is
     * passed on so it can still be reached after this one is installed.
     */
    private void setupCrashReporting() {


        if (isOnTrackingHost())
            GoogleAnalytics.getInstance(this).setDryRun(false);
        else
            GoogleAnalytics.getInstance(this).setDryRun(true);

        getTracker();
        setTrackerUserId();
        ExceptionReporter handler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);
        handler.setExceptionParser(new StandardExceptionParser(getApplicationContext(), null) {

            @Override
            public String getDescription(String filename, Throwable throwable) {

                if (debugLogging) {
                    Log.d("TrackedApplication", "getStackTraceString  :{" + filename + "} " + Log.getStackTraceString(throwable));
                    Log.d("TrackedApplication", "getCombinedStackTrace:{" + filename + "} " + getCombinedStackTrace(throwable));
                }
                return "{" + filename + "} " + getCombinedStackTrace(throwable);

            }


            // Returns an empty description for failures caused by an unknown host
            String getCombinedStackTrace(Throwable t) {
                StringBuilder b = new StringBuilder();
                b.append(t.toString());
                b.append(',');
                Throwable cause = t;

                for (; cause != null; cause = cause.getCause()) {
                    if (cause instanceof UnknownHostException) {
                        return "";
                    }
                }

                for (StackTraceElement ste : t.getStackTrace()) {
                    b.append(ste.toString());
                    b.append(",");
                }
                return b.toString();
            }


        });
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }


    private void setAppEventsUserId() {

        if (isOnTrackingHost()) {

            // Works only because the running Application is a MainApplication subclass.
            String uid = ((MainApplication) this).getAppUserId();
            if (uid != null) {
                AppEventsLogger.setUserID(uid);
            }
        }
    }

    private void setTrackerUserId() {

        if (isOnTrackingHost()) {

            String uid = ((MainApplication) this).getAppUserId();
            if (uid != null) {

                tracker.set("&uid", uid);
                // Sends a screen view carrying the uid in custom dimension 1, so each call,
                // including resetTracking, sends one hit.
                tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, uid).build());

            }
        }
    }

    private boolean isOnTrackingHost() {

        String hostAddress = XpressoApiClient.getBaseHost();

        if (debugLogging) {
            Log.d("TrackedApplication", "hostAddress :" + hostAddress);
        }
        return (hostAddress.equalsIgnoreCase("api.service.example"));
    }

    public Tracker getTracker() {

        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    /**
     * Returns null while tracking is off.
     */
    public AppEventsLogger getAppEventsLogger() {

        if (isTrackingEnabled()) {
            if (appEventsLogger == null) {
                appEventsLogger = AppEventsLogger.newLogger(this);
            }
        }
        return appEventsLogger;

    }

    /**
     * Call after the user id changes so both trackers pick up the new id.
     */
    public void resetTracking() {

        setTrackerUserId();
        setAppEventsUserId();
    }

    public boolean isTrackingEnabled() {

        String hostAddress = XpressoApiClient.getBaseHost();

        if (debugLogging) {
            Log.d("TrackedApplication", "hostAddress :" + hostAddress);
        }
        return (hostAddress.equalsIgnoreCase("api.service.example"));
    }


    public void logEvent(String eventName) {


        if (isTrackingEnabled()) {
            AppEventsLogger.b(eventName);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (debugLogging) {
            Log.v("TrackedApplication", "Httphost: api.service.example" + "\tHttpport::443");
        }
        // Crash reporting is set up before app-event tracking, so failures during that setup are
        // already captured.
        setupCrashReporting();
        initAppEventsTracking();
    }

}
