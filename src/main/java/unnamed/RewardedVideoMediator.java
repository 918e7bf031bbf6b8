package unnamed;

import android.app.Activity;
import android.util.Log;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.pay.TransactionManager;

import java.lang.ref.WeakReference;

/**
 * used to open and close ads and also state management.
 * also a middleman and callback hub between AdManager and the rewarded video ad object
 */
public class RewardedVideoMediator implements ani, AdMediator {
    anh rewardedAd;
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
     * Reward callback: stores a transaction of kind 1 and logs it as a purchase.
     */
    @Override
    public void a(ang rewardItem) {
        TransactionManager.storeTransactionToPrefs(activityRef.get(), 1,
                activityRef.get().getString(2131165320),
                activityRef.get().getString(2131165336),
                activityRef.get().getString(2131165320));
        logPurchase("IN_APP_PURCAHSES_VIDEO", rewardedAd.c());
        logEvent("VIDEO_AD_REWARDED", "REWARDED_VIDEO_AD");
    }

    @Override
    public void setState(AdState state) {
        this.state = state;
    }

    @Override
    public void t_() {
        logEvent("VIDEO_AD_LOADED", "REWARDED_VIDEO_AD");

    }

    @Override
    public void a(int errorCode) {
        // Same PreLoaded rule as the interstitial: background reload failures are swallowed.
        if (!state.equals(AdState.PreLoaded)) {
            logEvent("VIDEO_AD_LOAD_FALIED", "REWARDED_VIDEO_AD");
            listener.onMediatorFailed(this);
        }
    }

    @Override
    public void b() {

        Log.d("RewardedVideoMediator", rewardedAd.c());
        logEvent("VIDEO_AD_OPENED", "REWARDED_VIDEO_AD");
        listener.onMediatorOpened(this);
    }

    @Override
    public void u_() {
        logEvent("VIDEO_AD_STARTED", "REWARDED_VIDEO_AD");

    }

    /**
     * Starts the next load right away after closing, as a background preload.
     */
    @Override
    public void d() {
        logEvent("VIDEO_AD_CLOSED", "REWARDED_VIDEO_AD");
        rewardedAd.a(activityRef.get().getResources().getString(2131165315),
                new afm.a().a());
        state = AdState.PreLoaded;
    }

    @Override
    public void v_() {
        logEvent("VIDEO_AD_LEFT_APPLICATION", "REWARDED_VIDEO_AD");

    }

    /**
     * Unlike the interstitial, it reloads in any state and always moves to UserLoaded.
     */
    @Override
    public void requestAd() {
        rewardedAd.a(activityRef.get().getResources().getString(2131165315),
                new afm.a().a());
        state = AdState.UserLoaded;
    }

    @Override
    public void initialize() {
        rewardedAd = afq.a(activityRef.get());
        rewardedAd.a(this);
        state = AdState.Initiated;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {
        if (rewardedAd != null) {
            rewardedAd.b(activityRef.get());
        }
    }

    @Override
    public void resume() {
        if (rewardedAd != null) {
            rewardedAd.a(activityRef.get());
        }
    }

    @Override
    public void show() {
        // Show the rewarded video only if it has finished loading

        if (rewardedAd.a()) {
            rewardedAd.b();
            logEvent("VIDEO_AD_SHOWN", "REWARDED_VIDEO_AD");
            state = AdState.Displayed;
        }
    }
}
