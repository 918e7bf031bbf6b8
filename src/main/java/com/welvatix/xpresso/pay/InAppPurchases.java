package com.welvatix.xpresso.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuildFlags;
import unnamed.SdkClient;
import unnamed.SubscriptionProduct;

/**
 * The page's purchases over the application's billing client: coins, the premium subscription and
 * the local prices. A completed purchase is recorded through TransactionManager.
 */
public class InAppPurchases {

    private static final String TAG = "InAppPurchases";
    private static final boolean debugEnabled = BuildFlags.isDebug();
    private final Activity activity;
    /**
     * Null before initCheckout and after stop. isUserSubscribed answers false while it is null.
     */
    private SdkClient client;
    /**
     * Starts empty, so getInAppSku returns a list even before initCheckout.
     */
    private List<SubscriptionProduct> products = new ArrayList<>();

    public InAppPurchases(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the products on sale and sends their local prices to the page.
     */
    public void initCheckout() {
        // initAppEventsTracking returns the application's billing client.
        client = ((MainApplication) activity.getApplication()).initAppEventsTracking();
        products = client.getProducts();
        if (debugEnabled) Log.d(TAG, "initCheckout products " + products.size());
        ((SplashScreenActivity) activity).pushLocalCurrencyValue();
    }

    public void handleInAppPurchase(String productId) {
        // A transaction is recorded only when the client reports the purchase as done. A false
        // result records nothing.
        if (client.purchase(productId)) {
            // Coins are stored with code 3 and type "inapp". Subscriptions use 4 and "subs", the
            // same code that isUserSubscribed sends.
            TransactionManager.storeTransactionToPrefs(activity, 3, productId, "inapp", productId);
        } else if (debugEnabled) {
            Log.d(TAG, "handleInAppPurchase not bought " + productId);
        }
    }

    public void handleSubscription(String subscriptionId) {
        if (client.purchase(subscriptionId)) {
            TransactionManager.storeTransactionToPrefs(activity, 4, subscriptionId, "subs", subscriptionId);
        } else if (debugEnabled) {
            Log.d(TAG, "handleSubscription not subscribed " + subscriptionId);
        }
    }

    /**
     * Tells the page of a subscription the user already holds, without recording it again.
     */
    public boolean isUserSubscribed(String subscriptionId) {
        // Asks the client each time. Nothing is cached here.
        boolean subscribed = client != null && client.isPurchased(subscriptionId);
        if (subscribed) {
            MainApplication app = (MainApplication) activity.getApplication();
            ((SplashScreenActivity) activity).sendPaymentEvent(app.setTrackerUserId(), 4, subscriptionId);
        }
        return subscribed;
    }

    /**
     * The billing client answers each call at once, so no result comes back through the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Products and subscriptions come in one list from the billing client, and the page gets them
     * together; subscriptions are listed here with the products.
     */
    public List getInAppSku() {
        // Returns the stored list itself, not a copy.
        return products;
    }

    public List<SubscriptionProduct> getPremiumSubcription() {
        // Always a new empty list, because subscriptions come through getInAppSku.
        return new ArrayList<>();
    }

    public void stop() {
        // Until initCheckout runs again, isUserSubscribed returns false.
        client = null;
    }
}
