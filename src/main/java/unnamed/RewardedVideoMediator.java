/*
 * Wraps the rewarded video ad instance obtained from MobileAds, acting as its listener and
 * tracking an AdState that AdManager reads. initialize must run before requestAd or show, because
 * it obtains the ad and sets the state to Initiated. requestAd marks a load UserLoaded, while
 * closing an ad starts the next load marked PreLoaded. Load failures reach the MediatorListener
 * only for loads not marked PreLoaded.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.pay.TransactionManager;

import java.lang.ref.WeakReference;

/**
 * used to open and close ads and also state management.
 * also a middleman and callback hub between AdManager and the rewarded video ad object
 */
public class RewardedVideoMediator implements RewardedVideoAdListener, AdMediator {
    /**
     * Null until initialize runs. pause and resume check for null, but requestAd, show and the
     * callbacks assume the ad is set.
     */
    RewardedVideoAd rewardedAd;
    AdState state;
    WeakReference<Activity> activityRef;
    private MediatorListener listener;
    private boolean pendingShow = false;


    public RewardedVideoMediator(Activity activity, MediatorListener listener) {
        activityRef = new WeakReference(activity);
        this.listener = listener;
    }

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
        AdAnalytics.logRewardedVideoEvent(actionName, adType, activityRef);
    }

    @Override
    public AdState getState() {
        return state;
    }

    /**
     * Stores a transaction with code 1 and three resource strings, then logs the mediation adapter
     * name as the purchased item before logging the reward event.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        TransactionManager.storeTransactionToPrefs(activityRef.get(), 1,
                activityRef.get().getString(2131165320),
                activityRef.get().getString(2131165336),
                activityRef.get().getString(2131165320));
        logPurchase("IN_APP_PURCAHSES_VIDEO", rewardedAd.getMediationAdapterClassName());
        logEvent("VIDEO_AD_REWARDED", "REWARDED_VIDEO_AD");
    }

    @Override
    public void setState(AdState state) {
        this.state = state;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        logEvent("VIDEO_AD_LOADED", "REWARDED_VIDEO_AD");

    }

    /**
     * Failures of a load marked PreLoaded are not reported; such loads are started after a close
     * or by AdManager's background reload. The state is left unchanged in both cases, so
     * AdManager.show keeps seeing UserLoaded after a failure.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (!state.equals(AdState.PreLoaded)) {
            logEvent("VIDEO_AD_LOAD_FALIED", "REWARDED_VIDEO_AD");
            listener.onMediatorFailed(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

        Log.d("RewardedVideoMediator", rewardedAd.getMediationAdapterClassName());
        logEvent("VIDEO_AD_OPENED", "REWARDED_VIDEO_AD");
        // AdManager implements onMediatorOpened as a no-op.
        listener.onMediatorOpened(this);
    }

    @Override
    public void onRewardedVideoStarted() {
        logEvent("VIDEO_AD_STARTED", "REWARDED_VIDEO_AD");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        logEvent("VIDEO_AD_CLOSED", "REWARDED_VIDEO_AD");
        // Starts loading the next video as soon as one closes, so a later show can display it
        // without waiting.
        rewardedAd.loadAd(activityRef.get().getResources().getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build());
        state = AdState.PreLoaded;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        logEvent("VIDEO_AD_LEFT_APPLICATION", "REWARDED_VIDEO_AD");

    }

    /**
     * Unlike the interstitial mediator, this reloads whatever the current state is. It sets
     * UserLoaded, which AdManager.show treats as still loading.
     */
    @Override
    public void requestAd() {
        rewardedAd.loadAd(activityRef.get().getResources().getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build());
        state = AdState.UserLoaded;
    }

    @Override
    public void initialize() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activityRef.get());
        rewardedAd.setRewardedVideoAdListener(this);
        state = AdState.Initiated;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {
        if (rewardedAd != null) {
            rewardedAd.pause(activityRef.get());
        }
    }

    @Override
    public void resume() {
        if (rewardedAd != null) {
            rewardedAd.resume(activityRef.get());
        }
    }

    /**
     * When the ad is not loaded this does nothing and leaves the state unchanged; AdManager.show
     * relies on this to poll again.
     */
    @Override
    public void show() {
        // Show the rewarded video only if it has finished loading

        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            logEvent("VIDEO_AD_SHOWN", "REWARDED_VIDEO_AD");
            state = AdState.Displayed;
        }
    }
}
