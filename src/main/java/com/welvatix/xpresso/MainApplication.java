/*
 * Application subclass that keeps the process-wide instance and a typed wrapper over one private
 * preferences file: user credentials, tokens, avatar and notification data, locale, and the
 * version and upgrade state. Getters fall back to a fixed default when a key is absent, and each
 * setter commits synchronously, so a later read in the same process sees the value. createJwt
 * signs a short-lived token from the stored user id and secret, and the Firebase helpers refresh
 * an ID token asynchronously into the same file. onCreate registers the notification-dismiss
 * receiver and builds the SDK client before calling super.onCreate. Version helpers compare the
 * stored version code with the installed one, so saveRegistration's order of writes decides
 * whether isAppUpgraded and isUpgradeNotInProgress report an upgrade.
 */
package com.welvatix.xpresso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.welvatix.xpresso.tracking.TrackedApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import android.support.multidex.MultiDex;
import unnamed.KeyDecoder;
import unnamed.EventReporter;
import unnamed.SdkClient;
import unnamed.AppContextProvider;

/**
 * Application singleton. The constructor keeps this instance for getInstance(),
 * and every getter and setter below reads or writes the one private "APPLICATION_PREFS" file.
 */
public class MainApplication extends TrackedApplication {

    // constants for upgrade state.
    public enum UpgradeState {
        /**
         * Ordinal 0, the value getUpgradeState returns when UPGRADE_STATE was never written, so a
         * fresh install or a cleared file reads as this state. The ordinals are what gets
         * persisted, so reordering these constants changes the meaning of values already on disk.
         */
        NO_UPGRADE,
        /**
         * isUpgradeNotInProgress treats this ordinal and the next one as an upgrade still running.
         */
        UPGRADE_STARTED,
        UPGRADE_RESOURCES_UNZIPPED,
        /**
         * saveRegistration stores this ordinal, after which isUpgradeNotInProgress returns true.
         */
        UPGRADE_FINISHED
    }

    // constants for registration state.
    public enum RegistrationState {
        // device is not registered yet.
        NOT_REGISTERED,
        // the device is registered.
        DEVICE_REGISTERED,
        // the resources are unzipped.
        UNZIP_RESOURCES_COMPLETED,
        // registration avatar is pending
        REGISTRATION_AVATAR_PENDING,
        // SignUp and Registration is completed.
        READY_TO_USE
    }

    // Counter unused here
    private static int unusedCounterOne = 0;
    private static int unusedCounterTwo = 0;

    /**
     * Set by the constructor; getInstance returns null until Android has constructed the
     * application object for this process.
     */
    private static MainApplication instance;

    // list of supported languages.
    public static List<String> supportedLanguages = new ArrayList<>(Arrays.asList("en", "zh", "pt", "es", "ru"));

    // encrypted key handed to the sdk client
    private static String encryptedSdkKey = "YMTrg+PW1g97P/YAa14VhGtkYqsqVHTqT2XN0CZmYUuuMXTxTwuTvDNsgMIkb1Cxft7C6tli1niN\n" +
            "pecFk7COc/eDOCay2wqqtd+qk6tlejrjitcVRE3/p1ZR847AUVAf+e4ef+6H2FTjQfihJ6g3dVm3\n" +
            "xoxGhN/Rl+Hnd7KHNlbYWVirMs572GX6qE5s2mnIJ5OygaYwZg84dK7uxsXBsWsU4JJtIYexmEkx\n" +
            "8dOfs3UofOBsJ5kZIPHRC+1E61Yff8cawUYgXMCOnlrqBSS/IiYewZrWjry17vmmeJBhjLmP3S0p\n" +
            "Wxje3qYdComc74vReNlh1XZGepeTx3w3Mppqcm1kSPTvo92gyv8T2dZNrcxwkaVImmYkuN+KEC9D\n" +
            "plqpkO2IraJZAuZ3roq7mp5AXf7wKpYebVqHNgoASon19mMqBmPQF/5+CJCsE3gI+MS5DKvp0m+n\n" +
            "TWNkLNDAJ5SxzW1M00nfAQRGxRnpMSXIvxji7DeXoqvXzWKvnG1MqDzBo10M/UGiqRh0WsNUUSg2\n" +
            "WQ==";

    // unused counter.
    private static int unusedCounterThree = 0;

    // receiver for dismissed push notifications.
    private NotificationDismissReceiver notificationDismissReceiver = null;

    /**
     * Inner, non-static class: BroadcastReceiver has no getApplicationContext of its own, so the
     * call in onReceive resolves on the enclosing MainApplication. That call yields the
     * application object, which is why the cast to MainApplication holds.
     */
    class NotificationDismissReceiver extends BroadcastReceiver {
        /**
         * Private, so only the enclosing class creates it, through registerDismissReceiver.
         */
        private NotificationDismissReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("MainApplication", "NotificationDismissBroadcastReceiver onReceive.............");
            // Runs on the main thread for every broadcast with the dismiss action and hands the
            // application to the reporter.
            EventReporter.reportPushDismissed((MainApplication) getApplicationContext());
        }
    }

    /**
     * Guarded by the null check, so repeated calls register one receiver only, and the field keeps
     * that instance for unregisterDismissReceiver.
     */
    private void registerDismissReceiver() {
        if (notificationDismissReceiver == null) {
            notificationDismissReceiver = new NotificationDismissReceiver();
            // The filter matches only this action string, so the broadcast sent on dismissal must
            // carry exactly this action to reach the receiver.
            registerReceiver(notificationDismissReceiver, new IntentFilter("com.welvatix.xpresso.push.NOTIFICATION_DISMISSED"));
        }
    }

    /**
     * Paired with registerDismissReceiver and called from onTerminate.
     */
    private void unregisterDismissReceiver() {
        unregisterReceiver(notificationDismissReceiver);
    }

    // alert dialog
    private AlertDialog alertDialog = null;

    /**
     * Placeholder until getAppVersionName runs; each call of that method overwrites it with the
     * looked-up name or the fallback string.
     */
    private String appVersionName = "not initialized";

    /**
     * Created once in onCreate; initAppEventsTracking hands out this same instance.
     */
    private SdkClient sdkClient;

    /**
     * Fixed value that createJwt places in the partnerId claim of every token.
     */
    public String getPartnerId() {
        return "xpresso2";
    }

    // encode jwt
    private String toUrlSafeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, since a line break inside a token segment would
        // corrupt it. The replacements then drop the padding and swap '+' and '/' for '-' and '_',
        // the unpadded URL-safe form that JWT segments use. Example: bytes 0xFB 0xFF encode to
        // "+/8=", which becomes "-_8".
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);

        if (debugLogging) Log.d("MainApplication", "before encode url encode " + encoded);
        encoded = encoded.replaceAll("=", "");
        encoded = encoded.replaceAll("\\+", "-");
        encoded = encoded.replaceAll("/", "_");

        if (debugLogging) Log.d("MainApplication", "after encode url  " + encoded);
        return encoded;
    }


    /**
     * Android constructs the application object once per process, before any activity, service or
     * receiver runs, so the static field is set before those components call getInstance.
     */
    public MainApplication() {
        instance = this;
    }

    /**
     * Returns null when AVATAR_GENDER was never stored or was written as null, because a null
     * putString removes the key.
     */
    public String getAvatarGender() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String gender = avatarPrefs.getString("AVATAR_GENDER", null);
        Log.i("MainApplication", "gender = " + gender);
        return gender;
    }

    /**
     * Returns the AVATAR_JSON string written by setAvatarJson, or null when absent.
     */
    public String getAvatarJson() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String avatar_json = avatarPrefs.getString("AVATAR_JSON", null);
        Log.i("MainApplication", "gender = " + avatar_json);
        return avatar_json;
    }

    /**
     * Pairs with setTrendingJob; null when absent.
     */
    public String getTrendingJob() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String Job = avatarPrefs.getString("TRENDING_JOB", null);
        Log.i("MainApplication", "gender = " + Job);
        return Job;
    }

    /**
     * Filled by refreshFirebaseToken's listener; null before the first successful refresh or after
     * a failed one, since a failure stores null and so removes the key.
     */
    public String getFirebaseToken() {
        SharedPreferences firebasePrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String token = firebasePrefs.getString("FIREBASE_TOKEN", null);
        Log.i("MainApplication", "getFirebaseToken set = " + (token != null));
        return token;
    }

    /**
     * Pairs with setPushNotificationToken; only whether a token exists is logged.
     */
    public String getPushNotificationToken() {
        SharedPreferences pushPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String token = pushPrefs.getString("PUSH_NOTIFICATION_TOKEN", null);
        Log.i("MainApplication", "push token set = " + (token != null));
        return token;
    }

    /**
     * Defaults to 0 when USER_STATE is absent; setUserState compares against this value before
     * writing.
     */
    public int getUserState() {
        SharedPreferences prefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        int userState = prefs.getInt("USER_STATE", 0);
        Log.i("MainApplication", "userstate" + userState);
        return userState;
    }

    /**
     * Defaults to 0, the NO_UPGRADE ordinal, so a missing key and an explicit NO_UPGRADE read the
     * same.
     */
    public int getUpgradeState() {
        SharedPreferences UpgradeStatePrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        int upgradeState = UpgradeStatePrefs.getInt("UPGRADE_STATE", 0);
        Log.i("MainApplication", "upgradeState"+upgradeState);
        return upgradeState;
    }

    /**
     * 0 when GIF_EXPIRE_TIME was never stored; the unit is whatever the caller of setGifExpireTime
     * used.
     */
    public long getGifExpireTime() {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        long expire_time = locationPrefs.getLong("GIF_EXPIRE_TIME", 0);
        Log.i("MainApplication", "SHARE_GIF = " + expire_time);
        return expire_time;
    }

    /**
     * Returns the stored ENABLED_BANNERS value, or -1 if it was never set.
     */
    public int getEnabledBanners() {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // -1 is the marker for never stored, which sets it apart from a stored 0.
        int enabled_banners = locationPrefs.getInt("ENABLED_BANNERS", -1);
        Log.i("MainApplication", "ENABLED_BANNERS = " + enabled_banners);

        return enabled_banners;
    }

    /**
     * Reads APP_VERSION_CODE, which only updateStoredVersionCode writes, so between installing a
     * new build and that call this is the code of the build installed before; 0 if it was never
     * stored.
     */
    public int getVersionCodeBeforeUpgrade() {
        SharedPreferences versionPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        int versionCode = versionPrefs.getInt("APP_VERSION_CODE", 0);
        Log.i("MainApplication", "getVersionCodeBeforeUpgrade APP_EARLIER_VERSION_CODE " + versionCode);
        return versionCode;
    }

    /**
     * Returns the TRANSACTIONS string written by setTransactions, or a JSON object holding an
     * empty "transactions" array when never set, so a caller can parse the result without a null
     * check.
     */
    public String setTrackerUserId() {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String transaction = locationPrefs.getString("TRANSACTIONS", "{\"transactions\":[]}");
        Log.i("MainApplication", "ENABLED_BANNERS = " + transaction);
        return transaction;
    }

    /**
     * Returns 0 when the package lookup fails. isAppUpgraded relies on this, because a stored code
     * is never below 0, so a failed lookup reads as not upgraded.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pInfo = null;
        int result = 0;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            result = pInfo.versionCode;
        }
        return result;
    }

    /**
     * Static access to the object stored by the constructor, for code without a Context at hand.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Builds an HS256 token: header and claims are serialised as JSON, each is turned into
     * URL-safe Base64, the two are joined with a dot, and that text is signed with HMAC-SHA256
     * keyed by the stored user secret. Any failure, such as no secret stored (secret.getBytes then
     * throws), is caught and yields null, so callers have to handle a null token.
     */
    public String createJwt() {
        String jwtSignature = null;
        try {
            String secret = getUserSecret();
            // The token expires 60 minutes from the device clock at the time of the call.
            long expiryMilli = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60);

            // This time, formatted in a fixed +5:30 zone, only goes to the debug log and takes no
            // part in the token.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
            Date date = now.getTime();
            DateFormat formatter = new SimpleDateFormat("HH:mm a");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

            String dateInString = formatter.format(date);
            if (debugLogging) Log.d("MainApplication", "timeee " + dateInString);

            if (debugLogging) Log.d("MainApplication", "secret set " + (secret != null));
            if (debugLogging)
                Log.d("MainApplication", "60 mins " + TimeUnit.MINUTES.toMillis(60));

            // exp is expressed in seconds
            double exp = expiryMilli / 1000L;

            // The header carries only the algorithm name, which has to match the HMACSHA256 Mac
            // used below.
            JSONObject header = new JSONObject();
            header.put("alg", "HS256");

            JSONObject claims = new JSONObject();
            // With no USER_ID stored, getAppUserId returns null, and a JSONObject put with a null
            // value removes the key, so the claims then carry no "sub".
            claims.put("sub", getAppUserId());
            claims.put("partnerId", getPartnerId());
            // exp is whole seconds: the long division truncates first, e.g. 1700000000999 ms gives
            // 1700000000, and only then is the value widened to double.
            claims.put("exp", exp);

            String headerString = header.toString();
            String claimsString = claims.toString();

            // Both JSON strings are encoded as UTF-8 before Base64, so non-ASCII values in the
            // claims stay intact.
            byte[] headerBytes = headerString.getBytes("UTF-8");
            byte[] claimsBytes = claimsString.getBytes("UTF-8");

            String encodedHeader = toUrlSafeBase64(headerBytes);
            String encodedClaims = toUrlSafeBase64(claimsBytes);
            // The signing input is exactly encodedHeader + "." + encodedClaims; the receiver
            // checks the signature over these same characters.
            String body = encodedHeader + "." + encodedClaims;

            // Looked up by algorithm name from the platform's JCA providers; an unknown name
            // throws and ends in the catch, which returns null.
            Mac sha256_HMAC = Mac.getInstance("HMACSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HMACSHA256");
            sha256_HMAC.init(secret_key);

            // The MAC covers the already-encoded body string, not the raw JSON.
            byte[] hash = sha256_HMAC.doFinal(body.getBytes());
            String encodedHash = toUrlSafeBase64(hash);

            if (debugLogging) Log.d("MainApplication", "hash " + encodedHash);
            // Final token: three Base64url segments, header.claims.signature.
            jwtSignature = body + "." + encodedHash;
            if (debugLogging) Log.d("MainApplication", "jwt " + jwtSignature);
        } catch (Exception e) {
            if (debugLogging) Log.d("MainApplication", "exception e " + e);
        }
        return jwtSignature;
    }

    /**
     * Written by setUserCredentials together with USER_ID and AUTH_TOKEN; createJwt uses it as the
     * HMAC key.
     */
    public String getUserSecret() {
        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String user_secret = idTokenPreference.getString("USER_SECRET", null);
        Log.i("MainApplication", "user_secret set = " + (user_secret != null));
        return user_secret;
    }

    /**
     * The three values go into one editor and one commit, so they are stored together. A null
     * argument removes its key rather than storing null.
     */
    public void setUserCredentials(String user_ID, String user_Secret, String token) {
        Log.d("MainApplication", "setUserCredentials token set " + (token != null));

        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idTokenPreference.edit();
        editor.putString("USER_ID", user_ID);
        editor.putString("USER_SECRET", user_Secret);
        editor.putString("AUTH_TOKEN", token);
        editor.commit();

        Log.i("MainApplication", "userId = " + user_ID);
    }

    /**
     * Source of the "sub" claim in createJwt; null when never stored.
     */
    public String getAppUserId() {
        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String user_ID = idTokenPreference.getString("USER_ID", null);
        Log.i("MainApplication", "user_id = " + user_ID);
        return user_ID;
    }

    /**
     * Holds the value last written by either setUserCredentials or setAuthToken, since both write
     * AUTH_TOKEN.
     */
    public String getAuthToken() {
        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String authToken = idTokenPreference.getString("AUTH_TOKEN", null);
        Log.i("MainApplication", "auth_token set = " + (authToken != null));
        return authToken;
    }

    /**
     * This getter and the three that follow read the keys that setNotificationData writes in one
     * commit.
     */
    public String getNotificationUrl() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String url = avatarPrefs.getString("NOTIFICATION_DATA_URL", null);
        Log.d("MainApplication", "NOTIFICATION_DATA_URL = " + url);
        return url;
    }

    public String getNotificationImgUrl() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String imgUrl = avatarPrefs.getString("NOTIFICATION_DATA_IMG_URL", null);
        Log.d("MainApplication", "NOTIFICATION_DATA_IMG_URL = " + imgUrl);
        return imgUrl;
    }

    public String getNotificationGroupId() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String groupId = avatarPrefs.getString("NOTIFICATION_DATA_GROUP_ID", null);
        Log.d("MainApplication", "NOTIFICATION_DATA_GROUP_ID = " + groupId);
        return groupId;
    }

    public String getNotificationType() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String type = avatarPrefs.getString("NOTIFICATION_DATA_TYPE", null);
        Log.d("MainApplication", "NOTIFICATION_DATA_TYPE = " + type);
        return type;
    }

    /**
     * Only returns the client built in onCreate and creates nothing, so it yields null if called
     * before onCreate has run.
     */
    public SdkClient initAppEventsTracking() {
        return sdkClient;
    }

    /**
     * COUNTRY_CODE is written both by setCountryCode and by setLanguageAndCountry; the last writer
     * wins.
     */
    public String getCountryCode() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        String code = preferences.getString("COUNTRY_CODE", null);
        Log.d("MainApplication", "getCountryCode " + code);
        return code;
    }

    /**
     * The configuration locale is only logged; the result comes from Locale.getDefault(), which
     * setLocale updates. Any language outside supportedLanguages falls back to "en": default "fr"
     * gives "en", default "zh" gives "zh".
     */
    public String getSupportedLanguageCode() {

        Locale locale;
        // getLocales() exists only from API 24; older releases expose the single locale field
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("MainApplication", "getSupportedLanguageCodeBasedOnLocale if case");
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            Log.d("MainApplication", "getSupportedLanguageCodeBasedOnLocale else case");
            locale = getResources().getConfiguration().locale;
        }
        Log.d("MainApplication",
                "getSupportedLanguageCodeBasedOnLocale "
                        + locale
                        + " l= " + Locale.getDefault().getLanguage()
                        + " dl " + Locale.getDefault().getDisplayLanguage()
        );
        String currentLanguage = Locale.getDefault().getLanguage();

        if (debugLogging)
            Log.d("MainApplication", "showProgressDialog currentLanguage " + currentLanguage);

        // The null check comes first, so contains() is only called with a real language code.
        if (currentLanguage == null || !supportedLanguages.contains(currentLanguage)) {
            currentLanguage = "en";
        }
        Log.d("MainApplication", "getSupportedLanguageCodeBasedOnLocale " + currentLanguage);
        return currentLanguage;
    }

    /**
     * Returns the language code stored by setLanguageAndCountry, which setLocale calls; null when
     * no locale was ever chosen.
     */
    public String getLanguageCode() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        String code = preferences.getString("LANGUAGE_CODE", null);
        Log.d("MainApplication", "getLanguageCode " + code);
        return code;
    }

    /**
     * Defaults to false, so the test country code applies only after
     * setTestingCountryCodeEnabled(true).
     */
    public boolean isTestingCountryCodeEnabled() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        boolean enable = preferences.getBoolean("TEST_COUNTRY_CODE_STATE", false);
        Log.i("MainApplication", "isTestingCountryCodeEnabled = " + enable);
        return enable;
    }

    /**
     * Pairs with setTestingCountryCode; null when never stored.
     */
    public String getTestingCountryCode() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        String code = preferences.getString("TEST_COUNTRY_CODE", null);
        Log.i("MainApplication", "getTestingCountryCode = " + code);
        return code;
    }

    /**
     * Pairs with setAppShortenUrl; null when never stored.
     */
    public String getAppShortenUrl() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        String shorternUrl = preferences.getString("APP_SHORTEN_URL", null);
        Log.d("MainApplication", "getAppShortenUrl = " + shorternUrl);
        return shorternUrl;
    }

    /**
     * Stored separately from COUNTRY_CODE, so setLocale and setCountryCode leave it untouched.
     */
    public String getLocalCountryCode() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        String code = preferences.getString("LOCAL_COUNTRY_CODE", null);
        Log.d("MainApplication", "getLocalCountryCode " + code);
        return code;
    }

    /**
     * attachBaseContext runs before onCreate, so MultiDex.install here loads the secondary dex
     * files before onCreate or any later code needs a class from them. It follows super, which
     * sets the base context that install reads.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Looks up the installed versionName and keeps it in appVersionName; when the lookup fails it
     * falls back to the R.string.unavailable resource of the given context.
     */
    public String getAppVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            appVersionName = pInfo.versionName;
        } else {
            appVersionName = context.getResources().getString(R.string.unavailable);
        }
        return appVersionName;
    }

    /**
     * Returns false only for the two in-progress ordinals. NO_UPGRADE, UPGRADE_FINISHED and any
     * other stored integer give true: stored 1 gives false, stored 3 gives true.
     */
    public boolean isUpgradeNotInProgress() {
        int upgradeState = getUpgradeState();
        return (upgradeState != UpgradeState.UPGRADE_STARTED.ordinal()) && (upgradeState != UpgradeState.UPGRADE_RESOURCES_UNZIPPED.ordinal());
    }

    /**
     * Pairs with setAvatarHash; null when absent.
     */
    public String getAvatarHash() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String user_hash = avatarPrefs.getString("AVATAR_HASH", null);
        Log.i("MainApplication", "getAvatarString user_hash "+user_hash);
        return user_hash;
    }

    /**
     * Returns the PURCHASES string written by setPurchases, or null when absent.
     */
    public String getPurchases() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        String user_hash = avatarPrefs.getString("PURCHASES", null);
        Log.i("MainApplication", "getAvatarString user_hash "+user_hash);
        return user_hash;
    }

    /**
     * The value is written as given; null removes the key, so getAvatarHash then returns null.
     */
    public void setAvatarHash(String stringdata) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", "setAvatarString user_hash" + stringdata);
        editor.putString("AVATAR_HASH", stringdata);
        // Commit changes.
        editor.commit();
    }
    /**
     * Replaces the whole PURCHASES value with the argument; nothing is merged with what was
     * stored.
     */
    public void setPurchases(String value) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", "inApp" + value);
        editor.putString("PURCHASES", value);
        // Commit changes.
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public boolean isAvatarFromReferrer() {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        boolean fromReferrer = avatarPrefs.getBoolean("AVATAR_FROM_REFERRER", false);
        Log.i("MainApplication", "isAvatarFromReferrer user_hash" + fromReferrer);
        return fromReferrer;
    }

    public void setAvatarFromReferrer(boolean avatarFromReferrer) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", "setAvatarFromReferrer user_hash" + avatarFromReferrer);
        editor.putBoolean("AVATAR_FROM_REFERRER", avatarFromReferrer);
        // Commit changes.
        editor.commit();
    }

    public void setAvatarJson(String json_val) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", " Job" + json_val);
        editor.putString("AVATAR_JSON", json_val);
        // Commit changes.
        editor.commit();
    }

    public void setAvatarGender(String gender) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", " avatar gender" + gender);
        editor.putString("AVATAR_GENDER", gender);
        // Commit changes.
        editor.commit();
    }


    public void setTrendingJob(String job) {
        SharedPreferences avatarPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = avatarPrefs.edit();
        Log.i("MainApplication", " Job" + job);
        editor.putString("TRENDING_JOB", job);
        // Commit changes.
        editor.commit();
    }

    /**
     * setTrackerUserId reads this key back, with an empty transactions object as its default.
     */
    public void setTransactions(String transactions) {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putString("TRANSACTIONS", transactions);
        // Commit changes.
        editor.commit();
    }


    // store push notification data
    public void setNotificationData(String img_url, String type, String url, String group_id) {
        // All four fields go into one commit, so the getters always see a set from the same call;
        // a null argument removes that field's key and its getter then returns null.
        Log.d("MainApplication", "setNotificationData imgUrl " + img_url + " type "+type+" url "+url+" groupId "+group_id);
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putString("NOTIFICATION_DATA_IMG_URL", img_url);
        editor.putString("NOTIFICATION_DATA_TYPE", type);
        editor.putString("NOTIFICATION_DATA_URL", url);
        editor.putString("NOTIFICATION_DATA_GROUP_ID", group_id);
        // Commit changes.
        editor.commit();
    }

    /**
     * Stored as a plain boolean; nothing in this class reads NOTIFICATION_STATUS.
     */
    public void setNotificationStatus(boolean value) {

        Log.d("MainApplication", "setNotificationStatus  " + value);
        SharedPreferences pushNotificationPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pushNotificationPreference.edit();
        editor.putBoolean("NOTIFICATION_STATUS", value);
        // Commit changes.
        editor.commit();

    }

    /**
     * Flag with a false default; it is independent of the version codes that isAppUpgraded
     * compares.
     */
    public void setVersionUpdated(boolean upgrade) {
        SharedPreferences versionPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionPrefs.edit();
        editor.putBoolean("IS_VERSION_UPDATED", upgrade);

        Log.d("MainApplication", "setVersionUpdateStatus " + upgrade);
        editor.commit();
    }

    /**
     * Returns false until setVersionUpdated(true) has been called, and again after
     * clearAllPreferences.
     */
    public boolean isVersionUpdated() {

        SharedPreferences versionPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        boolean instalationStatus = versionPrefs.getBoolean("IS_VERSION_UPDATED", false);
        Log.d("MainApplication", "getVersionUpdateStatus " + instalationStatus);
        return instalationStatus;
    }

    /**
     * Moves the stored code into APP_EARLIER_VERSION_CODE and stores the installed one as
     * APP_VERSION_CODE. Example: stored 41 and installed 42 give earlier 41 and current 42, after
     * which isAppUpgraded returns false.
     */
    public void updateStoredVersionCode() {
        SharedPreferences versionPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        Editor editor = versionPrefs.edit();

        // Edits stay in the editor until commit, so this read still returns the old stored code.
        int existing_version = versionPrefs.getInt("APP_VERSION_CODE", 0);
        Log.i("MainApplication", "updateVersionCode APP_VERSION_CODE " + existing_version);
        editor.putInt("APP_EARLIER_VERSION_CODE", existing_version);
        editor.putInt("APP_VERSION_CODE", getVersionCode(this));

        editor.commit();
    }

    /**
     * True only when the stored code is below the installed one. A fresh install stores 0, so any
     * real version code counts as upgraded. Equal codes, a downgrade, or a failed package lookup
     * (0) give false.
     */
    public boolean isAppUpgraded()
    {
        boolean appUpgraded = false;
        SharedPreferences versionPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        int oldVersionCode = versionPrefs.getInt("APP_VERSION_CODE", 0);

        Log.e("MainApplication", "appUpgraded EARLIER APP_VERSION_CODE" + oldVersionCode);
        int currentVersionCode = getVersionCode(this);
        if (debugLogging) {
            Log.e("MainApplication", "appUpgraded onUpgrade oldVersionCode = " + oldVersionCode);
            Log.e("MainApplication", "appUpgraded onUpgrade currentVersionCode = " + currentVersionCode);
        }
        Log.e("MainApplication", "appUpgraded APP_VERSION_CODE current "+ currentVersionCode);
        if (oldVersionCode < currentVersionCode ) {
            appUpgraded = true;
        }
        return appUpgraded;
    }

    /**
     * Case-insensitive, so "cn" and "CN" both pick zh-CN. Brazil maps to the same pt-PT locale as
     * Portugal. A null or unlisted code changes nothing, and there is no reset to "en".
     */
    public void setLocaleFromCountry(String countryCode) {
        if( countryCode != null){
            if (countryCode.equalsIgnoreCase("CN")) {
                setLocale("zh", "CN");
            } else if (countryCode.equalsIgnoreCase("PT") || countryCode.equalsIgnoreCase("BR")) {
                setLocale("pt", "PT");
            } else if (countryCode.equalsIgnoreCase("ES")) {
                setLocale("es", "ES");
            } else if (countryCode.equalsIgnoreCase("RU")) {
                setLocale("ru", "RU");
            }
        }

    }

    /**
     * The choice is persisted first, then set as the JVM default, which getSupportedLanguageCode
     * reads, and then pushed into the resource configuration so later resource lookups use it.
     */
    public void setLocale(String languageCode, String countryCode) {
        Log.d("MainApplication", "register setLocale language " + languageCode + " country " + countryCode);
        setLanguageAndCountry(languageCode, countryCode);
        Locale locale = new Locale(languageCode, countryCode);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);

        if (debugLogging)
            Log.d("MainApplication", "Locale stored " + Locale.getDefault().getDisplayLanguage());
    }

    /**
     * Language and country are written in one commit, so they are stored together.
     */
    public void setLanguageAndCountry(String languageCode, String countryCode) {
        SharedPreferences languagePreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        Editor editor = languagePreference.edit();
        editor.putString("LANGUAGE_CODE", languageCode);
        editor.putString("COUNTRY_CODE", countryCode);
        editor.commit();
    }

    public void setLocalCountryCode(String countryCode) {
        SharedPreferences localCountryCodePrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        Editor editor = localCountryCodePrefs.edit();
        editor.putString("LOCAL_COUNTRY_CODE", countryCode);
        editor.commit();
    }

    /**
     * Shares COUNTRY_CODE with setLanguageAndCountry, so a later setLocale overwrites this value.
     */
    public void setCountryCode(String countryCode) {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("COUNTRY_CODE", countryCode);
        editor.commit();
    }

    /**
     * Stored as given; the time unit is the caller's.
     */
    public void setRegistrationTime(long time) {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("REGISTRATION_TIME", time);
        editor.commit();
    }

    /**
     * Call once the server has registered the user: the installed version becomes the stored one
     * and the upgrade is finished, so no upgrade runs again, and the trackers take the new user id.
     */
    public void saveRegistration() {
        // Storing the installed code first makes isAppUpgraded return false until a newer build is
        // installed.
        updateStoredVersionCode();
        setUpgradeState(UpgradeState.UPGRADE_FINISHED.ordinal());
        resetTracking();
    }

    /**
     * A sign-in gives a new Firebase user: its token is fetched and the trackers take its id.
     */
    public void onUserLoggedIn() {
        // The refresh completes asynchronously, so resetTracking runs while FIREBASE_TOKEN may
        // still hold the previous value.
        refreshFirebaseToken();
        resetTracking();
    }

    /**
     * The folder of the page-load GIF on the animation host: the one of the UI language.
     */
    public String getAssetsPath() {
        // Returns the same two-letter code as getSupportedLanguageCode, e.g. "pt", or "en" for an
        // unsupported language.
        return getSupportedLanguageCode();
    }

    /**
     * Flag with a false default, read back by isReRegistration.
     */
    public void setReRegistration(boolean value){
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        Log.i("MainApplication", "setReRegistration  " + value);
        editor.putBoolean("RE_REGISTRATION",value);
        editor.commit();
    }

    /**
     * Returns false until setReRegistration(true) has been called.
     */
    public boolean isReRegistration(){
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        boolean reRegistration = preferences.getBoolean("RE_REGISTRATION", false);
        Log.i("MainApplication", "isReRegistration " + reRegistration);
        return reRegistration;
    }

    /**
     * Only once this is true does isTestingCountryCodeEnabled report the test country code as
     * active.
     */
    public void setTestingCountryCodeEnabled(boolean enabled) {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("TEST_COUNTRY_CODE_STATE", enabled);
        editor.commit();
        Log.i("MainApplication", "setTestingCountryCodeEnabled = " + enabled);
    }

    /**
     * Stored independently of the enabled flag, so the code can be set while the flag is off.
     */
    public void setTestingCountryCode(String countryCode) {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("TEST_COUNTRY_CODE", countryCode);
        editor.commit();
        Log.i("MainApplication", "setTestingCountryCode = " + countryCode);
    }

    /**
     * Overwrites only AUTH_TOKEN and leaves the user id and secret as they are.
     */
    public void setAuthToken(String token) {
        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idTokenPreference.edit();
        Log.i("MainApplication", " setAuthToken set " + (token != null));
        editor.putString("AUTH_TOKEN", token);
        editor.commit();
    }

    /**
     * Called from refreshFirebaseToken's listener; a null token removes the key.
     */
    public void setFirebaseToken(String token) {
        SharedPreferences idTokenPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idTokenPreference.edit();
        Log.i("MainApplication", " setFirebaseToken set " + (token != null));
        editor.putString("FIREBASE_TOKEN", token);
        editor.commit();
    }

    /**
     * Removes every key in the file, including credentials, the stored version code and the
     * upgrade state. Afterwards the upgrade state reads as NO_UPGRADE and isAppUpgraded returns
     * true again, since the stored code reads as 0.
     */
    public void clearAllPreferences() {
        Log.d("MainApplication", "clearAllPrefrences");
        SharedPreferences userPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        Editor editor = userPreference.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A null token removes the key, so getPushNotificationToken then returns null.
     */
    public void setPushNotificationToken(String token) {
        SharedPreferences pushNotificationPreference = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushNotificationPreference.edit();
        editor.putString("PUSH_NOTIFICATION_TOKEN", token);
        editor.commit();
        Log.i("MainApplication", "push Token set = " + (token != null));
    }

    /**
     * Skips the commit when the value is unchanged. Since the getter defaults to 0, setting 0 on
     * an empty file writes nothing, yet the state still reads as 0.
     */
    public void setUserState(int state) {
        int oldState = getUserState();
        if(state != oldState) {
            SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = locationPrefs.edit();
            editor.putInt("USER_STATE", state);
            // Commit changes.
            editor.commit();
            Log.i("MainApplication", "setUserState " + state);
        }
    }

    /**
     * Same compare-then-write rule as setUserState, and the default 0 is the NO_UPGRADE ordinal,
     * so storing NO_UPGRADE on an empty file writes nothing.
     */
    public void setUpgradeState(int state) {
        int oldState = getUpgradeState();
        if (state != oldState) {
            SharedPreferences UpgradeStatePrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = UpgradeStatePrefs.edit();
            editor.putInt("UPGRADE_STATE", state);
            // Commit changes.
            editor.commit();
            Log.i("MainApplication", "upgradeState " + state);
        }
    }

    /**
     * Stored as given; getGifExpireTime returns 0 until this has been called.
     */
    public void setGifExpireTime(long expire_time) {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putLong("GIF_EXPIRE_TIME", expire_time);
        // Commit changes.
        editor.commit();
        Log.i("MainApplication", "setUserState " + expire_time);
    }

    /**
     * Passing -1 makes the stored value look the same as never set to getEnabledBanners.
     */
    public void setEnabledBanners(int enabled_banner) {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putInt("ENABLED_BANNERS", enabled_banner);
        // Commit changes.
        editor.commit();
        Log.i("MainApplication", "ENABLED_BANNERS " + enabled_banner);
    }

    /**
     * Stored as given under UUID; a null argument removes the key.
     */
    public void setUuid(String uuid) {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putString("UUID", uuid);
        // Commit changes.
        editor.commit();
        Log.i("MainApplication", "uuid = " + uuid);
    }

    /**
     * Pairs with getAppShortenUrl.
     */
    public void setAppShortenUrl(String shortenUrl) {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("APP_SHORTEN_URL", shortenUrl);
        editor.commit();
        Log.d("MainApplication", "setAppShortenUrl = " + shortenUrl);
    }

    /**
     * Flag read back by isPushNotificationUpdated, which defaults to false.
     */
    public void setPushNotificationUpdated(boolean isUpdated) {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Get the Editor object to edit the Shared Preferences
        SharedPreferences.Editor editor = locationPrefs.edit();
        editor.putBoolean ("IS_PUSH_NOTIFICATION_UPDATED" , isUpdated);
        // Commit changes.
        editor.commit();
        Log.i("MainApplication", "setPushNotificationStatus = " + isUpdated);
    }

    public boolean isPushNotificationUpdated() {
        SharedPreferences locationPrefs = getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        boolean isPushNotificationUpdated = locationPrefs.getBoolean("IS_PUSH_NOTIFICATION_UPDATED", false);
        Log.i("MainApplication", "isPushNotificationUpdated = " + isPushNotificationUpdated);
        return isPushNotificationUpdated;
    }

    /**
     * Returns the stored flag set through setDrawOverPermission, false by default; the platform
     * permission itself is not queried here.
     */
    public boolean isDrawOverPermissionGranted() {
        SharedPreferences preferences = getSharedPreferences("APPLICATION_PREFS", MODE_PRIVATE);
        boolean flag = preferences.getBoolean("DRAW_OVER_PERMISSION", false);
        Log.d("MainApplication", "getDrawOverPermissionFlag " + flag);
        return flag;
    }

    /**
     * Stored flag only; this call does not grant or request any permission.
     */
    public void setDrawOverPermission(boolean value) {
        SharedPreferences idTokenPreference = MainApplication.this.getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idTokenPreference.edit();
        editor.putBoolean("DRAW_OVER_PERMISSION", value);
        editor.commit();
    }

    /**
     * With a live activity, that activity is finished and the splash screen is started from it.
     * Otherwise the splash screen is started from the application context, in a new task.
     */
    public void relaunchSplashScreen(Activity activity) {
        // Built from the base context so the intent is valid even with no activity. CLEAR_TOP
        // removes any activities above an existing splash screen in the target task.
        Intent intent = new Intent(MainApplication.this.getBaseContext(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if ((activity != null) && (!activity.isFinishing())) {
            // finish() only schedules the close, so the finishing activity can still launch the
            // intent on the next line.
            activity.finish();
            activity.startActivity(intent);
        }else {
            // Starting an activity from a non-activity context requires NEW_TASK, so this flag is
            // needed only on this branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        };
    }

    /**
     * Does nothing when no user is signed in. getIdToken(true) forces a refresh instead of a
     * cached token, and the result arrives later on the listener: success stores the new token,
     * failure stores null and so clears the old one.
     */
    public void refreshFirebaseToken(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            mAuth.getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                // Only reached when the task succeeded, so getResult() returns a
                                // result here rather than throwing.
                                String idToken = task.getResult().getToken();
                                if (debugLogging)
                                    Log.d("MainApplication", "getFirebaseToken:success " + idToken);
                                setFirebaseToken(idToken);

                            } else {
                                // token request failed
                                if (debugLogging)
                                    Log.e("MainApplication", "getFirebaseToken user null " + task.getException());
                                // Clearing the stored token on failure means getFirebaseToken
                                // never returns one older than the last refresh attempt.
                                setFirebaseToken(null);
                            }
                        }
                    });

        }
    }

    @Override
    public void onCreate() {
        // Only logs; the application's own setup runs in the steps below.
        Log.v("MainApplication", "onCreate ... " + this);

        // Runs first, so the provider has the application context before the receiver and the SDK
        // client are set up.
        AppContextProvider.init(getApplicationContext());

        // register dismiss push notification receiver
        registerDismissReceiver();

        // The null check keeps a single client. The key reaches it only through KeyProvider,
        // decoded from the stored string each time getKey is called instead of being kept in a
        // field.
        if (sdkClient == null) {
            sdkClient = new SdkClient(this, new SdkClient.KeyProvider() {
                @Override
                public String getKey() {
                    return KeyDecoder.decode(MainApplication.encryptedSdkKey);
                }
            });
        }
        // Called after the receiver and client exist, so anything super.onCreate reaches through
        // initAppEventsTracking gets the client rather than null.
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, never on a
        // production device, so outside an emulator the receiver stays registered until the
        // process ends.
        super.onTerminate();
        unregisterDismissReceiver();
    }


}
