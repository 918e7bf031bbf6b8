/*
 * Manages one interstitial mediator and one rewarded-video mediator for a weakly held activity. It
 * forwards the AdMediator calls to whichever mediator currentAdType selects, so setCurrentAdType
 * should be called first. Mediators report back through MediatorListener. If the rewarded load
 * fails, or if show finds an ad still loading after the timeout counted from setLastAdTime, the
 * fallback type's mediator is shown and the first one reloads in the background.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class AdManager implements AdMediator, MediatorListener {

    /**
     * Window after lastAdTimestamp during which show keeps polling an ad that is still loading.
     */
    private long timeoutMillis = 1500;
    private long lastAdTimestamp;

    private WeakReference<Activity> activityRef;

    private AdType fallbackAdType;
    private AdType currentAdType;

    private AdMediator rewardedMediator;
    private AdMediator interstitialMediator;

    public AdManager(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * Shows the fallback mediator right away, then reloads the failed one. PreLoaded is set after
     * requestAd, which itself sets UserLoaded, so a failure of that reload is not reported back
     * here.
     */
    private void triggerFallback(AdMediator mediator) {
        AdMediator fallbackMediator = getMediator(fallbackAdType);
        fallbackMediator.initialize();
        AdAnalytics.logInterstitialEvent("INTERSTITIAL_AD_FALLBACK_TRIGGERED", "INTERSTITIAL_AD", activityRef);
        fallbackMediator.requestAd();
        fallbackMediator.show();

        mediator.requestAd();
        mediator.setState(AdState.PreLoaded);
    }

    /**
     * Example: with lastAdTimestamp 10000 and the 1500 ms window, a call at 11600 is timed out but
     * a call at 11500 is not, because the difference must exceed the window.
     */
    private boolean isTimedOut() {
        long cTimeStamp = System.currentTimeMillis();

        if (cTimeStamp - lastAdTimestamp > timeoutMillis) {
            return true;
        }
        return false;
    }

    @Override
    public AdState getState() {
        AdMediator mediator = getMediator(currentAdType);
        return mediator == null ? null : mediator.getState();
    }

    public void setLastAdTime(long lastAdTime) {
        this.lastAdTimestamp = lastAdTime;
    }

    @Override
    public void setState(AdState state) {
        AdMediator mediator = getMediator(currentAdType);

        if (mediator != null) {
            mediator.setState(state);
        }
    }

    @Override
    public void onMediatorFailed(AdMediator mediator) {
        // Only a rewarded failure with a fallback set is acted on. Interstitial failures are
        // ignored.
        if (mediator != null) {
            if (mediator == rewardedMediator && fallbackAdType != null) {
                triggerFallback(mediator);
            }
        }
    }

    @Override
    public void onMediatorOpened(AdMediator mediator) {

    }

    /**
     * A mediator with no state, Initiated or PreLoaded counts as available, and any other state
     * does not. Calling this creates the mediator if it does not exist yet.
     */
    public boolean isAdAvailable(AdType adType) {
        AdMediator mediator = getMediator(adType);

        if (mediator.getState() == null) {
            return true;
        }

        if (mediator.getState().equals(AdState.Initiated)) {
            return true;
        }

        if (mediator.getState().equals(AdState.PreLoaded)) {
            return true;
        }

        return false;
    }

    public void setCurrentAdType(AdType type) {
        this.currentAdType = type;
    }

    /**
     * Any type other than Interstitial, including null and Banner, maps to the rewarded mediator.
     * A mediator created here is not yet initialized.
     */
    public AdMediator getMediator(AdType adType) {
        AdMediator mediator = null;
        if (adType == AdType.Interstitial) {
            if (interstitialMediator == null) {
                interstitialMediator = new InterstitialMediator(activityRef.get(), AdManager.this);
            }
            mediator = interstitialMediator;
        } else {
            if (rewardedMediator == null) {
                rewardedMediator = new RewardedVideoMediator(activityRef.get(), AdManager.this);
            }
            mediator = rewardedMediator;
        }
        return mediator;
    }

    @Override
    public void requestAd() {
        AdMediator mediator = getMediator(currentAdType);

        if (mediator != null) {
            if (mediator.getState() == AdState.Initiated) {
                mediator.requestAd();
            }
        }
    }

    /**
     * Unlike requestAd, this marks the load PreLoaded, so a failure of that load will not trigger
     * the fallback.
     */
    public void showPending() {
        AdMediator mediator = getMediator(currentAdType);

        if (mediator != null) {
            if (mediator.getState() == AdState.Initiated) {
                mediator.requestAd();
                mediator.setState(AdState.PreLoaded);
            }
        }
    }

    public void setFallbackAdType(AdType type) {
        this.fallbackAdType = type;
    }

    @Override
    public void initialize() {
        // Each mediator is rebuilt only when its flag bit is set; the old one is detached first.
        if (ApplicationFlags.getInterstitialFlag(activityRef.get()) == 32) {
            if (interstitialMediator != null) {
                interstitialMediator.destroy();
            }

            interstitialMediator = new InterstitialMediator(activityRef.get(), AdManager.this);
            interstitialMediator.initialize();
        }

        if (ApplicationFlags.getRewardedVideoFlag(activityRef.get()) == 16) {
            if (rewardedMediator != null) {
                rewardedMediator.destroy();
            }

            rewardedMediator = new RewardedVideoMediator(activityRef.get(), AdManager.this);
            rewardedMediator.initialize();
        }
    }

    @Override
    public void destroy() {
        if (rewardedMediator != null) {
            rewardedMediator.destroy();
        }

        if (interstitialMediator != null) {
            interstitialMediator.destroy();
        }
    }

    /**
     * Only the rewarded mediator is paused or resumed here.
     */
    @Override
    public void pause() {
        if (rewardedMediator != null) {
            rewardedMediator.pause();
        }
    }

    @Override
    public void resume() {
        if (rewardedMediator != null) {
            rewardedMediator.resume();
        }
    }

    @Override
    public void show() {
        AdMediator mediator = getMediator(currentAdType);

        if (mediator.getState() == AdState.Initiated) {
            mediator.requestAd();
        }

        mediator.show();

        // UserLoaded at this point means the load has not finished, because a successful show sets
        // Displayed.
        if (mediator.getState() == AdState.UserLoaded) {
            boolean isTimedout = isTimedOut();
            // When the timeout has passed and no fallback is set, neither branch runs and polling
            // stops.
            if (isTimedout && fallbackAdType != null) {
                AdAnalytics.logRewardedVideoEvent("VIDEO_AD_TIMEDOUT", "REWARDED_VIDEO_AD", activityRef);
                triggerFallback(mediator);
            } else if (!isTimedout) {
                // still loading: retry showing shortly
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-runs the whole show sequence every 300 ms. new Handler() binds to the
                        // calling thread's looper, so show must be called on a thread that has
                        // one.
                        AdManager.this.show();
                    }
                }, 300);
            }
        }
    }

}
