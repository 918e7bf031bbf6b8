package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvatix.xpresso.MainApplication;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * Registers the device, or an upgrade of it, with the backend through an HTTP client from
 * DownloaderFactory, and relays the outcome to a RegistrationListener. registerDevice draws a
 * fresh device id, reads the app version and network country, stores the resolved country on
 * MainApplication, and sends these with the push token. registerUpgradeUser sends the push, auth
 * and Firebase tokens instead. The inner RegistrationCallback receives the client's results and
 * forwards them, retrying registerDevice on HTTP 409. Both entry points dereference the weakly
 * held context without a check, so it must still be alive when they are called.
 */
public class DeviceRegistrar {

    private static final String tag = DeviceRegistrar.class.getSimpleName();
    private static boolean loggingEnabled = true;
    private String firebaseToken;
    WeakReference<Context> contextRef;
    private RegistrationListener callback;
    private String deviceId;

    /**
     * Only the context is held weakly; the listener and Firebase token stay referenced for as long
     * as the registrar lives.
     */
    public DeviceRegistrar(Context mContext, String firebaseToken, RegistrationListener callback) {
        this.contextRef = new WeakReference<>(mContext);
        this.callback = callback;
        this.firebaseToken = firebaseToken;
    }

    public void registerUpgradeUser() {
        if (loggingEnabled)
            Log.e(tag, " registerUpgradeUser ");

        AssetConfig httpClient = DownloaderFactory.create(contextRef.get(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        RegistrationCallback upgradeCallback = new RegistrationCallback(this);

        // The application context must be a MainApplication, since the push and auth tokens come
        // from it.
        MainApplication application = (MainApplication) contextRef.get().getApplicationContext();
        String deviceToken = application.getPushNotificationToken();
        String authToken = application.getAuthToken();

        int requestId = httpClient.registerUpgrade(contextRef.get(), upgradeCallback, deviceToken, authToken, firebaseToken);

        // NOT_SENT means the request never went out and no callback will follow, so the listener
        // is told at once, with -1 as the token.
        if (requestId == XpressoApiClient.NOT_SENT) {
            callback.onError(XpressoApiClient.NOT_SENT, -1);
        }
    }

    public void registerDevice() {
        if (loggingEnabled)
            Log.e(tag, " registerDeviceDirect ");
        AssetConfig httpClient = DownloaderFactory.create(contextRef.get(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        RegistrationCallback registrationCallback = new RegistrationCallback(this);

        // A new random id is drawn on every call, so the 409 retry below registers under a
        // different id than the one that conflicted.
        deviceId = UUID.randomUUID().toString();
        // Fallback version used when the package lookup below fails.
        String version = "1.0.1";

        try {
            version = contextRef.get().getPackageManager().getPackageInfo(contextRef.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (loggingEnabled)
            Log.d(tag, "version  " + version);

        MainApplication application = (MainApplication) contextRef.get().getApplicationContext();

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
        String curLocale = tm.getNetworkCountryIso().toUpperCase();

        if (loggingEnabled)
            Log.d(tag, "curLocale " + curLocale);

        // An empty ISO code, for example with no network, stores XX as the country.
        if (curLocale == null || curLocale.isEmpty()) {
            application.setCountryCode("XX");
        } else {
            application.setCountryCode(curLocale);
        }

        // An overridden country takes precedence over the network one
        if (application.isTestingCountryCodeEnabled()) {
            // A testing code, when set, wins; otherwise the network-or-XX choice is repeated.
            // Example: testing enabled, no testing code, network "in" gives "IN".
            if (application.getTestingCountryCode() != null) {
                application.setCountryCode(application.getTestingCountryCode());
            } else if (curLocale == null || curLocale.isEmpty()) {
                application.setCountryCode("XX");
            } else {
                application.setCountryCode(curLocale);
            }
        }
        // The local country code is copied from whatever was just resolved, including a testing
        // override.
        application.setLocalCountryCode(application.getCountryCode());

        int requestId = httpClient.registerDevice(contextRef.get(), registrationCallback, application.getPushNotificationToken(), version, deviceId, application.getCountryCode());
        if (requestId == XpressoApiClient.NOT_SENT) {
            callback.onError(XpressoApiClient.NOT_SENT, -1);
        }
    }

    /**
     * As an inner class it reads the registrar's listener, context and logging flag directly.
     */
    class RegistrationCallback extends DownloadCallback {

        private WeakReference<DeviceRegistrar> ownerRef;

        RegistrationCallback(DeviceRegistrar owner) {
            ownerRef = new WeakReference<>(owner);
        }


        @Override
        public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
            if (loggingEnabled)
                Log.e(tag, " onDeviceRegistationSuccess statusCode = " + statusCode + " response = " + response);
            callback.onDeviceRegistrationSuccess(token, statusCode, response);
        }

        @Override
        public void onDeviceRegistrationFailure(int token, int statusCode) {
            if (loggingEnabled)
                Log.e(tag, " onDeviceRegistrationFailure statusCode = " + statusCode + " Token = " + token);
            // The failure event is reported only while the context is still reachable, because the
            // report needs the MainApplication.
            if (contextRef.get() != null)
                EventReporter.reportRegistrationFailed(((MainApplication) contextRef.get().getApplicationContext()));
            // 409 Conflict: register again with a new device id, while the context is still there
            if (statusCode == HttpURLConnection.HTTP_CONFLICT && contextRef.get() != null) {
                // Each 409 reports another failure event and retries under a fresh id; the
                // listener hears nothing until an outcome other than 409 arrives.
                registerDevice();
            } else {
                callback.onDeviceRegistrationFailure(token, statusCode);
            }
        }

        @Override
        public void onUpgradeRegistrationSuccess(int token, int statusCode, String response) {
            if (loggingEnabled)
                Log.d(tag, "onUpgradeRegistrationSuccess statusCode " + statusCode + " response " + response);
            callback.onUpgradeRegistrationSuccess(token, statusCode, response);
        }

        @Override
        public void onUpgradeRegistrationFailure(int token, int statusCode) {
            if (loggingEnabled)
                Log.d(tag, "onUpgradeRegistrationFailure errorCode " + statusCode);
            callback.onUpgradeRegistrationFailure(token, statusCode);
        }

        /**
         * Arguments are forwarded in the same order, status code first, as the NOT_SENT calls use.
         */
        @Override
        public void onError(int statusCode, int token) {
            if (loggingEnabled)
                Log.e(tag, " onError errorCode = " + statusCode + " Token = " + token);
            callback.onError(statusCode, token);
        }

    }
}
