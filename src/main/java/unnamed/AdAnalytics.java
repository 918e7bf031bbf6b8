/*
 * Forwards ad events to EventReporter, reaching the application through a weakly held activity so
 * that logging does not keep an activity alive. Each method drops the event without error when the
 * reference, its activity or the application is missing.
 */
package unnamed;

import android.app.Activity;

import com.welvatix.xpresso.MainApplication;

import java.lang.ref.WeakReference;

public class AdAnalytics {


    /**
     * The reporter takes the label before the action, which is the reverse of this method's
     * parameter order.
     */
    public static void logRewardedVideoEvent(String action, String label, WeakReference<Activity> activityWeakReference) {
        if (activityWeakReference != null) {
            if (activityWeakReference.get() != null) {
                MainApplication application = (MainApplication) activityWeakReference.get().getApplication();

                if (application != null) {
                    EventReporter.reportRewardedVideoAdEvent(application, label, action);
                }
            }
        }
    }

    public static void logInterstitialEvent(String action, String label, WeakReference<Activity> activityWeakReference) {
        if (activityWeakReference != null) {
            if (activityWeakReference.get() != null) {
                MainApplication application = (MainApplication) activityWeakReference.get().getApplication();

                if (application != null) {
                    EventReporter.reportInterstitialAdEvent(application, label, action);
                }
            }
        }
    }

}
