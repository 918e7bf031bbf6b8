/*
 * Sends analytics events for registration, push notifications, share screens, login, ads,
 * referrals, purchases, token updates and page loads to two sinks reached through the application
 * object. Every public method follows the same two steps. First, when isTrackingEnabled() is true
 * and getAppEventsLogger() is non-null, it logs one string built as category:action:label. Then,
 * whatever that flag says, it fetches getTracker() and, if that is non-null, sends a Google
 * Analytics event hit with the same category and action, plus the label where the method has one.
 * A non-null getAppUserId() is added to the hit as custom dimension 1. The class keeps no state of
 * its own, and the application argument must be non-null because it is dereferenced at once.
 */
package unnamed;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvatix.xpresso.MainApplication;

/**
 * Event Report class hold helper functions for firing the tracking events
 */
public class EventReporter {

    /**
     * Registration category and its two actions. Each constant is used both in the logger string
     * and as the Tracker category or action, so changing a value changes what both channels
     * receive.
     */
    private static final String CATEGORY_REGISTRATION = "REGISTRATION_CATEGORY";
    private static final String ACTION_REGISTRATION_FINISHED = "REGISTRATION_FINISHED";
    private static final String ACTION_REGISTRATION_FAILED = "REGISTRATION_FAILED";

    /**
     * Push notification category with launched, dismissed and crashed actions. The launched action
     * carries the url as its label, the crashed action a reason string, and the dismissed action
     * no label.
     */
    private static final String CATEGORY_PUSH_NOTIFICATION = "PUSH_NOTIFICATION_CATEGORY";
    private static final String ACTION_PUSH_NOTIFICATION_LAUNCHED = "PUSH_NOTIFICATION_LAUNCHED";
    private static final String ACTION_PUSH_NOTIFICATION_DISMISSED = "PUSH_NOTIFICATION_DISMISSED";
    private static final String ACTION_PUSH_NOTIFICATION_CRASHED = "PUSH_NOTIFICATION_CRASHED";

    /**
     * Two share-screen categories, the plain one and the friend-invite one. The friend-invite
     * category has no actions of its own and reuses ACTION_SHARE_APP_CHOOSEN and
     * ACTION_SHARE_CANCELLED from this group.
     */
    private static final String CATEGORY_SHARE_SCREEN = "SHARE_SCREEN_CATEGORY";
    private static final String CATEGORY_FRIEND_INVITE_SHARE_SCREEN = "SHARE_SCREEN_FRIEND_INVITE_CATEGORY";
    private static final String ACTION_SHARE_ANIMATION_CHOOSEN = "SHARE_SCREEN_ANIMATION_CHOOSEN";
    private static final String ACTION_SHARE_HIGH_RES_DOWNLOAD_TIME = "SHARE_SCREEN_HIGH_RES_DOWNLOAD_TIME";
    private static final String ACTION_SHARE_SUPERHERO_CHOOSEN = "SHARE_SCREEN_SUPERHERO_CHOOSEN";
    private static final String ACTION_SHARE_APP_CHOOSEN = "SHARE_SCREEN_APP_CHOOSEN";
    private static final String ACTION_SHARE_CANCELLED = "SHARE_SCREEN_CANCELLED";
    private static final String ACTION_SHARE_EXTENSION_CHOOSEN = "SHARE_SCREEN_EXTENSION_CHOOSEN";
    private static final String ACTION_SHARE_LOCALE_CHOOSEN = "SHARE_SCREEN_LOCALE_CHOOSEN";

    /**
     * Accessibility popup category. Its retry action takes name:url as the label, and its
     * app-chosen action takes name:url:package.
     */
    private static final String CATEGORY_ACCESSIBILITY_POPUP_SCREEN = "ACCESSIBILITY_POPUP_SCREEN_CATEGORY";
    private static final String ACTION_ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN = "ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN";
    private static final String ACTION_ACCESSIBILITY_POPUP_RETRY = "ACCESSIBILITY_POPUP_RETRY";

    /**
     * Login screen category and its five actions. reportLogout also files under this category, but
     * with the literal action LOGOUT instead of a constant from this group.
     */
    private static final String CATEGORY_LOGIN_SCREEN = "LOGIN_SCREEN_CATEGORY";
    private static final String ACTION_LOGIN_SELECTED = "LOGIN_SELECTED";
    private static final String ACTION_LOGIN_SUCCESS = "LOGIN_SUCCESS";
    private static final String ACTION_LOGIN_CANCELLED = "LOGIN_CANCELLED";
    private static final String ACTION_LOGIN_FAILED = "LOGIN_FAILED";
    private static final String ACTION_LOGIN_EXCEPTION = "LOGIN_EXCEPTION";

    /**
     * Referral category. Its two actions are written as string literals inside the two referral
     * methods rather than as constants.
     */
    private static final String CATEGORY_REFERRAL = "REFERRAL_CATEGORY";

    /**
     * Records a finished registration. No label is passed, so the logger string ends in a bare
     * colon, REGISTRATION_CATEGORY:REGISTRATION_FINISHED:, while the Tracker hit carries no label
     * at all.
     */
    public static void reportRegistrationFinished(MainApplication mainApplication) {
        // This flag gates only the logger call. The Tracker hit below is sent whenever a tracker
        // exists, independent of this check.
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_REGISTRATION + ":" + ACTION_REGISTRATION_FINISHED + ":" + "";
            // getAppEventsLogger() is called once for the null test and again for the call itself,
            // so logEvent is reached only when the first call returns non-null.
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        // The user id and the tracker are read from the application on every call and are not kept
        // between calls, so whatever the application returns at this moment decides what is sent.
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        // With no tracker the method ends here without sending a hit and without raising an
        // exception.
        if (tracker != null) {
            // A non-null user id is attached as custom dimension 1. An empty string is non-null,
            // so it is still attached.
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REGISTRATION)
                        .setAction(ACTION_REGISTRATION_FINISHED)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                // Same hit without the custom dimension, sent when the application has no user id.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REGISTRATION)
                        .setAction(ACTION_REGISTRATION_FINISHED)
                        .build());
            }
        }

    }

    /**
     * Records a push notification being opened, with url as the label. A null url is written as
     * the text null in the logger string, for example
     * PUSH_NOTIFICATION_CATEGORY:PUSH_NOTIFICATION_LAUNCHED:null, because that is how Java string
     * concatenation renders null. The Tracker label receives the null reference itself.
     */
    public static void reportPushLaunched(MainApplication mainApplication, String url) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_PUSH_NOTIFICATION + ":" + ACTION_PUSH_NOTIFICATION_LAUNCHED + ":" + url;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            // Both branches set the same category, action and label and differ only in the custom
            // dimension, so a change made to one branch must also be made to the other.
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_LAUNCHED)
                        .setLabel(url)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_LAUNCHED)
                        .setLabel(url)
                        .build());
            }
        }

    }

    /**
     * Records which animation was chosen on the share screen. The label joins the name and the url
     * with a colon, so name Wave and url u1 give Wave:u1, and the logger string becomes
     * SHARE_SCREEN_CATEGORY:SHARE_SCREEN_ANIMATION_CHOOSEN:Wave:u1.
     */
    public static void reportShareAnimationChosen(
            MainApplication mainApplication,
            String animationName,
            String animationUrl) {
        // value is built before the tracking check because both the logger and the Tracker
        // branches use it. The string is a flat concatenation, so a colon inside either argument
        // cannot be told apart from the separator.
        String value = animationName + ":" + animationUrl;
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" +
                    ACTION_SHARE_ANIMATION_CHOOSEN + ":" + value;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);
        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_ANIMATION_CHOOSEN)
                        .setLabel(value)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_ANIMATION_CHOOSEN)
                        .setLabel(value)
                        .build());
            }
        }
    }

    /**
     * The logger value and the Tracker label both have three parts, name:url:package.
     */
    public static void reportAccessibilityPopupShareChosen(
            MainApplication mainApplication,
            String animationName,
            String animationUrl,
            String packageName) {
        // For example, Wave, u1 and com.example.app give Wave:u1:com.example.app. With the
        // category and action in front, the logger string then has five colon-separated parts.
        String value = animationName + ":" + animationUrl + ":" + packageName;
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_ACCESSIBILITY_POPUP_SCREEN + ":" +
                    ACTION_ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN + ":" + value;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            // Both branches send the full three-part value as the label, not just the package
            // name.
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_ACCESSIBILITY_POPUP_SCREEN)
                        .setAction(ACTION_ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN)
                        .setLabel(value)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_ACCESSIBILITY_POPUP_SCREEN)
                        .setAction(ACTION_ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN)
                        .setLabel(value)
                        .build());
            }
        }

    }

    /**
     * Failure counterpart of reportRegistrationFinished. The logger label is empty, giving
     * REGISTRATION_CATEGORY:REGISTRATION_FAILED:, and the Tracker hit has no label.
     */
    public static void reportRegistrationFailed(MainApplication mainApplication) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_REGISTRATION + ":" + ACTION_REGISTRATION_FAILED + ":" + "";
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REGISTRATION)
                        .setAction(ACTION_REGISTRATION_FAILED)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REGISTRATION)
                        .setAction(ACTION_REGISTRATION_FAILED)
                        .build());
            }
        }


    }

    /**
     * Records a download time that the caller passes in already as a String. The method does not
     * parse or check it, so the caller's units and format appear unchanged in both channels; for
     * example, 1250 gives SHARE_SCREEN_CATEGORY:SHARE_SCREEN_HIGH_RES_DOWNLOAD_TIME:1250.
     */
    public static void reportShareHighResDownloadTime(MainApplication mainApplication, String time) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_HIGH_RES_DOWNLOAD_TIME + ":" + time;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_HIGH_RES_DOWNLOAD_TIME)
                        .setLabel(time)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_HIGH_RES_DOWNLOAD_TIME)
                        .setLabel(time)
                        .build());
            }
        }


    }

    /**
     * Records a superhero choice on the share screen. The parameters arrive with the superhero
     * first and the animation second, but the label puts the animation first.
     */
    public static void reportShareSuperheroChosen(
            MainApplication mainApplication,
            String superHeroName,
            String animationName) {
        // With superHeroName Hero and animationName Wave, value is Wave:Hero. Changing this order
        // would change every label this method sends to both the logger and the Tracker.
        String value = animationName + ":" + superHeroName;
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_SUPERHERO_CHOOSEN + ":" + value;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_SUPERHERO_CHOOSEN)
                        .setLabel(value)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_SUPERHERO_CHOOSEN)
                        .setLabel(value)
                        .build());
            }
        }
    }

    /**
     * Records a dismissed push notification with no label. The logger string is
     * PUSH_NOTIFICATION_CATEGORY:PUSH_NOTIFICATION_DISMISSED:, and the Tracker hit has only a
     * category and an action.
     */
    public static void reportPushDismissed(MainApplication mainApplication) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_PUSH_NOTIFICATION + ":" + ACTION_PUSH_NOTIFICATION_DISMISSED + ":" + "";
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_DISMISSED)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_DISMISSED)
                        .build());
            }
        }
    }

    /**
     * Records the app picked on the share screen, with packageName as the label.
     * reportFriendInviteAppChosen sends the same action constant under the friend-invite category
     * instead.
     */
    public static void reportShareAppChosen(
            MainApplication mainApplication,
            String packageName) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_APP_CHOOSEN + ":" + packageName;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_APP_CHOOSEN)
                        .setLabel(packageName)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_APP_CHOOSEN)
                        .setLabel(packageName)
                        .build());
            }
        }


    }

    /**
     * Records a retry from the accessibility popup, with name:url as the label. This method builds
     * that label in three places, once inside the tracking check and once in each Tracker branch,
     * so all three must be changed together if the format changes.
     */
    public static void reportAccessibilityPopupRetry(MainApplication mainApplication, String animationName, String animationUrl) {
        if (mainApplication.isTrackingEnabled()) {
            // value is declared inside this block and is not visible below, which is why both
            // Tracker calls repeat the same concatenation.
            String value = animationName + ":" + animationUrl;
            String event = CATEGORY_ACCESSIBILITY_POPUP_SCREEN + ":" + ACTION_ACCESSIBILITY_POPUP_RETRY + ":" + value;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_ACCESSIBILITY_POPUP_SCREEN)
                        .setAction(ACTION_ACCESSIBILITY_POPUP_RETRY)
                        .setLabel(animationName + ":" + animationUrl)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_ACCESSIBILITY_POPUP_SCREEN)
                        .setAction(ACTION_ACCESSIBILITY_POPUP_RETRY)
                        .setLabel(animationName + ":" + animationUrl)
                        .build());
            }
        }
    }

    /**
     * Records a cancelled share with no label. The logger string ends in a bare colon,
     * SHARE_SCREEN_CATEGORY:SHARE_SCREEN_CANCELLED:.
     */
    public static void reportShareCancelled(MainApplication mainApplication) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_CANCELLED + ":" + "";
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_CANCELLED)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_CANCELLED)
                        .build());
            }
        }


    }

    /**
     * Records the sign-in provider the user picked, with authProvider as the label. The value is
     * not checked against any list, so any string, including null, is passed on as given.
     */
    public static void reportLoginSelected(MainApplication mainApplication, String authProvider) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + ACTION_LOGIN_SELECTED + ":" + authProvider;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_SELECTED)
                        .setLabel(authProvider)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_SELECTED)
                        .setLabel(authProvider)
                        .build());
            }
        }


    }

    /**
     * Records a purchase event under the literal category IN_APP_PURCAHSES. The same literal
     * appears in the logger string and in both Tracker branches, so all three must change
     * together.
     */
    public static void reportInAppPurchase(
            MainApplication mainApplication,
            String skuId,
            String props) {
        if (mainApplication.isTrackingEnabled()) {
            // Field order differs from parameter order: props becomes the action and skuId the
            // label. With skuId s1 and props BOUGHT, this string is IN_APP_PURCAHSES:BOUGHT:s1.
            String event = "IN_APP_PURCAHSES:" + props + ":" + skuId;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("IN_APP_PURCAHSES")
                        .setAction(props)
                        .setLabel(skuId)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("IN_APP_PURCAHSES")
                        .setAction(props)
                        .setLabel(skuId)
                        .build());
            }
        }


    }

    /**
     * Records a cancelled friend-invite share by pairing the friend-invite category with the
     * general ACTION_SHARE_CANCELLED. Cancellations on the two screens therefore share an action
     * and differ only by category; here the logger string is
     * SHARE_SCREEN_FRIEND_INVITE_CATEGORY:SHARE_SCREEN_CANCELLED:.
     */
    public static void reportFriendInviteShareCancelled(MainApplication mainApplication) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_FRIEND_INVITE_SHARE_SCREEN + ":" + ACTION_SHARE_CANCELLED + ":" + "";
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_FRIEND_INVITE_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_CANCELLED)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_FRIEND_INVITE_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_CANCELLED)
                        .build());
            }
        }


    }

    /**
     * Records a successful login, with key as the label in both channels. The user id is read
     * after the logger step, when this method runs, so this hit carries dimension 1 only if the
     * application already returns an id at the time of the call.
     */
    public static void reportLoginSuccess(
            MainApplication mainApplication,
            String key) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + ACTION_LOGIN_SUCCESS + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_SUCCESS)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_SUCCESS)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records an ad event under the literal AD_CATEGORY. The parameter named label becomes the
     * action and key becomes the label, so key k1 and label LOADED give AD_CATEGORY:LOADED:k1.
     */
    public static void reportAdEvent(MainApplication mainApplication, String key, String label) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "AD_CATEGORY" + ":" + label + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(label)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(label)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records a logout under the login category, with the literal action LOGOUT and key as the
     * label; key k1 gives LOGIN_SCREEN_CATEGORY:LOGOUT:k1. Dimension 1 is attached only if the
     * application still returns a user id when this runs.
     */
    public static void reportLogout(MainApplication mainApplication, String key) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + "LOGOUT" + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction("LOGOUT")
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction("LOGOUT")
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Sends the same category, action and label layout as reportAdEvent. The resulting events
     * carry nothing that shows which of the two methods produced them.
     */
    public static void reportInterstitialAdEvent(MainApplication mainApplication, String key, String label) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "AD_CATEGORY" + ":" + label + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(label)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(label)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records a cancelled login with key as the label, for example
     * LOGIN_SCREEN_CATEGORY:LOGIN_CANCELLED:k1 in the logger.
     */
    public static void reportLoginCancelled(MainApplication mainApplication, String key) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + ACTION_LOGIN_CANCELLED + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_CANCELLED)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_CANCELLED)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Another AD_CATEGORY event in the same layout as reportAdEvent. The parameter value becomes
     * the action and key the label, so value SHOWN and key k1 give AD_CATEGORY:SHOWN:k1.
     */
    public static void reportRewardedVideoAdEvent(MainApplication mainApplication, String key, String value) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "AD_CATEGORY" + ":" + value + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(value)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AD_CATEGORY")
                        .setAction(value)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records a failed login. key is the only detail and is sent unchanged as the label in both
     * channels.
     */
    public static void reportLoginFailed(MainApplication mainApplication, String key) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + ACTION_LOGIN_FAILED + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_FAILED)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_FAILED)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records an exception during login. key is a String, so the caller must turn the exception
     * into text first; nothing here trims or shortens it before it is used as the label.
     */
    public static void reportLoginException(MainApplication mainApplication, String key) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_LOGIN_SCREEN + ":" + ACTION_LOGIN_EXCEPTION + ":" + key;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_EXCEPTION)
                        .setLabel(key)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_LOGIN_SCREEN)
                        .setAction(ACTION_LOGIN_EXCEPTION)
                        .setLabel(key)
                        .build());
            }
        }

    }

    /**
     * Records the extension chosen on the share screen, with extentionName as the label; the value
     * is passed through without any check.
     */
    public static void reportShareExtensionChosen(MainApplication mainApplication, String extentionName) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_EXTENSION_CHOOSEN + ":" + extentionName;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_EXTENSION_CHOOSEN)
                        .setLabel(extentionName)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_EXTENSION_CHOOSEN)
                        .setLabel(extentionName)
                        .build());
            }
        }


    }

    /**
     * Records the chosen locale, with localeTag passed through as text; for example, en-US gives
     * SHARE_SCREEN_CATEGORY:SHARE_SCREEN_LOCALE_CHOOSEN:en-US.
     */
    public static void reportShareLocaleChosen(MainApplication mainApplication, String localeTag) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_SHARE_SCREEN + ":" + ACTION_SHARE_LOCALE_CHOOSEN + ":" + localeTag;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_LOCALE_CHOOSEN)
                        .setLabel(localeTag)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_LOCALE_CHOOSEN)
                        .setLabel(localeTag)
                        .build());
            }
        }


    }

    /**
     * Records a push-notification crash, with the caller's reason text as the label. Like every
     * method here it catches nothing, so an exception thrown by the logger or the Tracker reaches
     * the caller.
     */
    public static void reportPushCrashed(MainApplication mainApplication, String crashReasonStr) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_PUSH_NOTIFICATION + ":" + ACTION_PUSH_NOTIFICATION_CRASHED + ":" + crashReasonStr;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_CRASHED)
                        .setLabel(crashReasonStr)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_PUSH_NOTIFICATION)
                        .setAction(ACTION_PUSH_NOTIFICATION_CRASHED)
                        .setLabel(crashReasonStr)
                        .build());
            }
        }

    }

    /**
     * Friend-invite counterpart of reportShareAppChosen. It uses the same action constant with the
     * friend-invite category and packageNameStr as the label.
     */
    public static void reportFriendInviteAppChosen(MainApplication mainApplication, String packageNameStr) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_FRIEND_INVITE_SHARE_SCREEN + ":" + ACTION_SHARE_APP_CHOOSEN + ":" + packageNameStr;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }

        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_FRIEND_INVITE_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_APP_CHOOSEN)
                        .setLabel(packageNameStr)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_FRIEND_INVITE_SHARE_SCREEN)
                        .setAction(ACTION_SHARE_APP_CHOOSEN)
                        .setLabel(packageNameStr)
                        .build());
            }
        }
    }

    /**
     * Records a referral invite under CATEGORY_REFERRAL, with the literal action
     * REFERRAL_INVITE_AVATAR and data as the label. That literal appears in the logger string and
     * in both Tracker branches.
     */
    public static void reportReferralAvatarInvite(MainApplication mainApplication, String data) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_REFERRAL + ":" + "REFERRAL_INVITE_AVATAR" + ":" + data;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REFERRAL)
                        .setAction("REFERRAL_INVITE_AVATAR")
                        .setLabel(data)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REFERRAL)
                        .setAction("REFERRAL_INVITE_AVATAR")
                        .setLabel(data)
                        .build());
            }
        }

    }

    /**
     * Same shape as reportReferralAvatarInvite with a different literal action. data is passed
     * through unchanged as the label.
     */
    public static void reportReferralWhatsapp(MainApplication mainApplication, String data) {
        if (mainApplication.isTrackingEnabled()) {
            String event = CATEGORY_REFERRAL + ":" + "REFERRAL_WHATSAPP" + ":" + data;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REFERRAL)
                        .setAction("REFERRAL_WHATSAPP")
                        .setLabel(data)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY_REFERRAL)
                        .setAction("REFERRAL_WHATSAPP")
                        .setLabel(data)
                        .build());
            }
        }

    }

    /**
     * Records a token update. The logger string folds the category and action into one literal
     * prefix, JWT_TOKEN_CHANGE:JWT_TOKEN_UPDATE:, which must stay equal to the two separate
     * literals passed to the Tracker. data goes to both channels as given.
     */
    public static void reportJwtTokenUpdate(MainApplication mainApplication, String data) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "JWT_TOKEN_CHANGE:JWT_TOKEN_UPDATE:" + data;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("JWT_TOKEN_CHANGE")
                        .setAction("JWT_TOKEN_UPDATE")
                        .setLabel(data)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("JWT_TOKEN_CHANGE")
                        .setAction("JWT_TOKEN_UPDATE")
                        .setLabel(data)
                        .build());
            }
        }

    }

    /**
     * Records the start of a page load, with data as the label. The action literal is
     * PAGE_LOADED_STARTED, while reportPageLoadFinished uses PAGE_LOAD_FINISHED, so anything that
     * pairs the two events must match both spellings exactly.
     */
    public static void reportPageLoadStarted(MainApplication mainApplication, String data) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "PAGE_LOADED_CATEGORY:PAGE_LOADED_STARTED:" + data;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PAGE_LOADED_CATEGORY")
                        .setAction("PAGE_LOADED_STARTED")
                        .setLabel(data)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PAGE_LOADED_CATEGORY")
                        .setAction("PAGE_LOADED_STARTED")
                        .setLabel(data)
                        .build());
            }
        }

    }

    /**
     * Closing event for reportPageLoadStarted under the same PAGE_LOADED_CATEGORY. The two calls
     * are independent: nothing here checks that a start was reported first or measures the time
     * between them.
     */
    public static void reportPageLoadFinished(MainApplication mainApplication, String data) {
        if (mainApplication.isTrackingEnabled()) {
            String event = "PAGE_LOADED_CATEGORY:PAGE_LOAD_FINISHED:" + data;
            if (mainApplication.getAppEventsLogger() != null)
                mainApplication.getAppEventsLogger().logEvent(event);

        }
        String userId = mainApplication.getAppUserId();
        Tracker tracker = mainApplication.getTracker();
        if (tracker != null) {
            if (userId != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PAGE_LOADED_CATEGORY")
                        .setAction("PAGE_LOAD_FINISHED")
                        .setLabel(data)
                        .setCustomDimension(1, userId)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PAGE_LOADED_CATEGORY")
                        .setAction("PAGE_LOAD_FINISHED")
                        .setLabel(data)
                        .build());
            }
        }

    }

}
