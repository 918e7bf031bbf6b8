package com.welvatix.xpresso.pay;

import android.app.Activity;
import android.util.Log;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.SplashScreenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import unnamed.SubscriptionProduct;

/**
 * Records what the user earned or bought and hands it to the page; builds the local prices the
 * page shows.
 */
public class TransactionManager {

    private static final String TAG = "TransactionManager";

    /**
     * Appends a transaction to the stored TRANSACTIONS list, and the activity stores the new list
     * and tells the page. paymentType is that of SplashScreenActivity.sendPaymentEvent.
     */
    public static void storeTransactionToPrefs(Activity activity, int paymentType, String productId, String source, String premiumId) {
        MainApplication app = (MainApplication) activity.getApplication();
        try {
            // setTrackerUserId reads the stored TRANSACTIONS.
            JSONObject transactions = new JSONObject(app.setTrackerUserId());
            JSONObject transaction = new JSONObject();
            transaction.put("productId", productId);
            transaction.put("source", source);
            transaction.put("paymentType", paymentType);
            transaction.put("time", System.currentTimeMillis());
            transactions.getJSONArray("transactions").put(transaction);
            ((SplashScreenActivity) activity).sendPaymentEvent(transactions.toString(), paymentType, premiumId);
        } catch (JSONException e) {
            Log.e(TAG, "storeTransactionToPrefs " + e);
        }
    }

    /**
     * {"countryCode":..,"products":[{"id","title","price","currency"}]}. The page gets it inside a
     * single-quoted JS string, so quotes are escaped.
     */
    public static String getLocalePaymentObject(List products, String countryCode) {
        try {
            JSONArray items = new JSONArray();
            for (Object item : products) {
                SubscriptionProduct product = (SubscriptionProduct) item;
                JSONObject json = new JSONObject();
                json.put("id", product.id);
                json.put("title", product.title);
                json.put("price", product.price);
                json.put("currency", product.currency);
                items.put(json);
            }
            JSONObject payment = new JSONObject();
            payment.put("countryCode", countryCode);
            payment.put("products", items);
            return payment.toString().replace("'", "\\u0027");
        } catch (JSONException e) {
            Log.e(TAG, "getLocalePaymentObject " + e);
            return null;
        }
    }
}
