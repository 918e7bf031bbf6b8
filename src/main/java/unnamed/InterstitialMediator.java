package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.pay.TransactionManager;

import java.lang.ref.WeakReference;

/**
 * used to open and close ads and also state management.
 * also a middleman and callback hub between AdManager and the interstitial ad object
 */
public class InterstitialMediator extends AdListener implements AdMediator {

    WeakReference<Activity> activityRef;

    AdState state;
    InterstitialAd interstitialAd;

    private MediatorListener listener;

    private boolean pendingShow = false;

    public InterstitialMediator(Activity activity, MediatorListener listener) {
        this.activityRef = new WeakReference(activity);
        this.listener = listener;
    }

    /**
     * Does nothing once the activity has been collected.
     */
    private void logPurchase(String itemLabel, String itemId) {
        if (activityRef != null) {
            if (activityRef.get() != null) {
                MainApplication application = (MainApplication) activityRef.get().getApplication();
                if (application != null) {
                    EventReporter.reportInAppPurchase(application, itemId, itemLabel);
                }
            }
        }
    }

    private void logEvent(String actionName, String adType) {
        AdAnalytics.logInterstitialEvent(actionName, adType, activityRef);
    }

    @Override
    public AdState getState() {
        return state;
    }

    /**
     * Called when the interstitial ad fails to load; notifies the manager
     * unless the ad was only being preloaded
     *
     * @param errorCode
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Throws if the ad fails before initialize() has set a state.
        if (!state.equals(AdState.PreLoaded)) {
            logEvent("INTERSTITIAL_AD_LOAD_FALIED", "INTERSTITIAL_AD");
            /**
             * Now call to ad manager so it can fall back to another ad type
             */
            listener.onMediatorFailed(this);
        }
        state = AdState.Initiated;
    }

    @Override
    public void setState(AdState state) {
        this.state = state;
    }

    /**
     * Load-complete callback. It finishes a show that was deferred because the ad was not ready.
     */
    @Override
    public void onAdLoaded() {
        logEvent("INTERSTITIAL_AD_LOADED", "INTERSTITIAL_AD");
        /**
         * if show attempted before ad loaded in network,
         * we invoke show method of interstitial Ad here
         */
        if (pendingShow) {
            show();
        }
    }

    /**
     * Loads only after initialize() or a failed load; later reloads come from onAdClosed().
     */
    @Override
    public void requestAd() {
        // Request for Interstitial Ad

        if (getState() == AdState.Initiated) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            this.state = AdState.UserLoaded;
        }
    }

    @Override
    public void onAdLeftApplication() {
        logEvent("INTERSTITIAL_AD_LEFT_APPLICATION", "INTERSTITIAL_AD");
    }

    @Override
    public void initialize() {
        interstitialAd = new InterstitialAd(activityRef.get());
        // Ad unit id comes from a string resource; initialize() must run before any other call
        // that touches interstitialAd.
        interstitialAd.setAdUnitId(activityRef.get().getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(this);
        state = AdState.Initiated;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Detaches this listener so no more callbacks arrive; the ad object is kept.
            interstitialAd.setAdListener(null);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // Check if interstitial Ad is loaded in the network
        // if not, store a flag for later
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            logEvent("INTERSTITIAL_AD_SHOWN", "INTERSTITIAL_AD");
            pendingShow = false;
            state = AdState.Displayed;
        } else {
            pendingShow = true;
        }
    }

    @Override
    public void onAdOpened() {
        if (interstitialAd.getMediationAdapterClassName() != null) {
            Log.d("InterstitialMediator", interstitialAd.getMediationAdapterClassName());
        }
        Log.d("InterstitialAdUnitId", interstitialAd.getAdUnitId());
        logEvent("INTERSTITIAL_AD_OPENED", "INTERSTITIAL_AD");

        // Ad opening is recorded as a transaction of kind 2.
        TransactionManager.storeTransactionToPrefs(activityRef.get(),
                2,
                activityRef.get().getString(2131165318),
                activityRef.get().getString(2131165336),
                activityRef.get().getString(2131165319));

        logPurchase("IN_APP_PURCAHSES_INTERSTITIAL", interstitialAd.getMediationAdapterClassName());
    }

    /**
     * After closing, it starts preloading the next ad at once; PreLoaded keeps a failure of that
     * load from reaching the manager.
     */
    @Override
    public void onAdClosed() {
        logEvent("INTERSTITIAL_AD_CLOSED", "INTERSTITIAL_AD");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        state = AdState.PreLoaded;
    }

}
