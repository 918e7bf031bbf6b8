package com.welvatix.xpresso;

import static com.welvatix.xpresso.StartAppTest.home;
import static com.welvatix.xpresso.StartAppTest.homeUrl;
import static com.welvatix.xpresso.StartAppTest.launch;
import static com.welvatix.xpresso.StartAppTest.launchIntent;
import static com.welvatix.xpresso.StartAppTest.runUntil;
import static com.welvatix.xpresso.StartAppTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.xpresso.fcm.XpressoFirebaseInstanceIDService;
import com.welvatix.xpresso.fcm.XpressoFirebaseMessagingService;
import com.welvatix.xpresso.fragments.DeviceRegistrationFragment;
import com.welvatix.xpresso.fragments.NetworkErrorFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.XpressoServer;

/** The jobs of the app's start, registration, upgrade, network and push, each as a user meets it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

    private static XpressoServer server;
    private static File files;

    @BeforeClass
    public static void startServer() throws Exception {
        // The same directory StartAppTest uses, so files from one class are visible to the other.
        files = new File("target/server-files");
        files.mkdirs();
        server = XpressoServer.start(0, files);
        StartAppTest.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void settle() throws Exception {
        StartAppTest.settleRequests();
    }

    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** A first launch that registers and reaches the home screen. */
    private MainApplication registered() throws Exception {
        final SplashScreenActivity activity = launch(launchIntent());
        runUntil(() -> homeUrl(activity) != null);
        return app();
    }

    private void setStoredVersionCode(int versionCode) {
        // commit writes synchronously, so the next launch reads the older version code and runs as
        // an upgrade.
        app().getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE).edit().putInt("APP_VERSION_CODE", versionCode).commit();
    }

    private static boolean spinnerShown() {
        // Null when no dialog has been shown since the last reset.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private String hits() {
        return app().getTracker().hits.toString();
    }

    @Test
    public void upgradeReportsVersionAndCountryRenewingAnExpiredToken() throws Exception {
        MainApplication app = registered();
        setStoredVersionCode(10);
        final SplashScreenActivity activity = launch(launchIntent());
        runUntil(() -> homeUrl(activity) != null);
        assertTrue(app.isVersionUpdated());
        assertEquals("XX", app.getLocalCountryCode());
        assertEquals(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal(), app.getUpgradeState());
        assertFalse(spinnerShown());

        // An expired token: the country report renews it and retries, which leads home.
        app.setAuthToken("expired");
        // The launch above stored the current version, so it is set back again to make this launch
        // an upgrade too.
        setStoredVersionCode(10);
        final SplashScreenActivity renewing = launch(launchIntent());
        runUntil(() -> homeUrl(renewing) != null);
        assertNotEquals("expired", app.getAuthToken());
        assertTrue(hits().contains("JWT_TOKEN_UPDATE"));
        assertFalse(app.isAppUpgraded());

        // After the reset, only dialogs of the launch below count, and null means that launch
        // showed none.
        ShadowDialog.reset();
        final SplashScreenActivity next = launch(launchIntent());
        runUntil(() -> homeUrl(next) != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upgradeThatTheServerRefusesStillFinishes() throws Exception {
        MainApplication app = registered();
        setStoredVersionCode(10);
        // A path the server refuses. The finally block restores the base URL for the tests that
        // follow.
        System.setProperty("xpresso.server", server.getBaseUrl() + "/gone");
        try {
            final SplashScreenActivity activity = launch(launchIntent());
            runUntil(() -> homeUrl(activity) != null);
        } finally {
            System.setProperty("xpresso.server", server.getBaseUrl());
        }
        assertEquals(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal(), app.getUpgradeState());
        assertFalse(app.isAppUpgraded());
    }

    @Test
    public void upgradeFromVersionOneWipesAndRegistersAgain() throws Exception {
        MainApplication app = registered();
        String oldUser = app.getAppUserId();
        app.setAvatarHash("old-avatar");
        // A file under the app's resource root that the wipe must remove.
        File old = new File(ResourceManagerFactory.getResourceManager(app).getXpressoRootPath(), "old.png");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        setStoredVersionCode(1);

        final SplashScreenActivity activity = launch(launchIntent());
        runUntil(() -> homeUrl(activity) != null);
        assertFalse(spinnerShown());
        assertFalse(old.exists());
        assertNull(app.getAvatarHash());
        assertNotEquals(oldUser, app.getAppUserId());
        assertTrue(homeUrl(activity), homeUrl(activity).contains("#/gender?src=Xpresso&token=" + app.getAuthToken()));
    }

    @Test
    public void connectionLostAndBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network at launch, so the splash goes to the network error screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SplashScreenActivity activity = launch(launchIntent());
        runUntil(() -> activity.getFragmentFromBackStack() instanceof NetworkErrorFragment);

        shadowOf(cm).setActiveNetworkInfo(network);
        // Setting the network alone notifies nobody; the broadcast makes the app look again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> homeUrl(activity) != null);

        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> activity.getFragmentFromBackStack() instanceof NetworkErrorFragment);

        shadowOf(cm).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> homeUrl(activity) != null);
        assertTrue(homeUrl(activity).contains("#/gender"));
    }

    /** A connection change while the registration screen shows adds no second one. */
    @Test
    public void aConnectionChangeDuringRegistrationAddsNoSecondScreen() throws Exception {
        System.setProperty("xpresso.server", server.getBaseUrl() + "/gone");
        try {
            final SplashScreenActivity activity = launch(launchIntent());
            runUntil(() -> activity.getFragmentFromBackStack() instanceof DeviceRegistrationFragment);
            StartAppTest.settleRequests();
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            StartAppTest.settleRequests();
            // Exactly one entry: the registration screen, with no copy added by the broadcast.
            assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        } finally {
            System.setProperty("xpresso.server", server.getBaseUrl());
        }
    }

    /** A link shortener that answers without a body leaves no link, and nothing crashes. */
    @Test
    public void aShortenerAnswerWithoutBodyStoresNoLink() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        HttpServer shortener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shortener.createContext("/", exchange -> {
            // Status 204 with length -1 sends headers and no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            // Set after close, so runUntil below waits until the answer has been sent.
            answered.set(true);
        });
        shortener.start();
        System.setProperty("xpresso.shortener", "http://127.0.0.1:" + shortener.getAddress().getPort() + "/shorten");
        try {
            registered();
            runUntil(answered::get);
            StartAppTest.settleRequests();
        } finally {
            // Restores all three properties, the shortener included, before the shortener stops.
            StartAppTest.pointAppAt(server);
            shortener.stop(0);
        }
        assertNull(app().getAppShortenUrl());
        // No exception was reported to the tracker for the empty answer.
        assertFalse(hits(), hits().contains("&t=exception"));
    }

    /** The stored credentials and tokens are logged as set or not, never by value. */
    @Test
    public void tokensStayOutOfTheLog() throws Exception {
        MainApplication app = registered();
        app.setFirebaseToken("firebase-1");
        app.setPushNotificationToken("push-1");
        String authToken = app.getAuthToken();
        // Reads are logged as well as writes, so both are called before the log is checked.
        app.getFirebaseToken();
        app.getPushNotificationToken();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MainApplication")) {
            assertFalse(log.msg, log.msg.contains(authToken) || log.msg.contains("firebase-1") || log.msg.contains("push-1"));
        }
    }

    @Test
    public void pushTokenIsStoredAndUploadedOnceAnAvatarExists() throws Exception {
        MainApplication app = registered();
        app.setAuthToken("stale");
        String token = FirebaseInstanceId.getInstance().getToken();

        Robolectric.buildService(XpressoFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Without an avatar, the refresh stores the push token locally.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, app.getPushNotificationToken());
        // Time for a request to go out and return. The token staying "stale" shows none renewed
        // it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stale", app.getAuthToken());

        app.setAvatarHash("avatar");
        // With an avatar the refresh uploads the token, and the upload renews the stale auth
        // token.
        Robolectric.buildService(XpressoFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        runUntil(() -> !"stale".equals(app.getAuthToken()));
        assertTrue(hits().contains("JWT_TOKEN_UPDATE"));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensItsPage() throws Exception {
        MainApplication app = registered();
        app.setAvatarHash("avatar");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        XpressoFirebaseMessagingService service = Robolectric.buildService(XpressoFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Xpresso");
        data.put("msg", "New animations");
        data.put("type", "group");
        data.put("groupId", "7");
        data.put("url", "https://example.test/deal");

        service.onMessageReceived(new RemoteMessage("sender", data, null));
        // Both messages below post under the same id, so the one with a picture replaces the text
        // one.
        Notification text = shadowOf(notifications).getNotification(11115);
        assertEquals("New animations", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Served by the server from its file directory as /files/push.png.
        try (FileOutputStream out = new FileOutputStream(new File(files, "push.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        data.put("img", server.getBaseUrl() + "/files/push.png");
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        // The picture is fetched in the background, so the notification is polled until it has
        // one.
        runUntil(() -> shadowOf(notifications).getNotification(11115).extras.get(Notification.EXTRA_PICTURE) != null);
        Notification notification = shadowOf(notifications).getNotification(11115);

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("7", opened.getStringExtra("notification_groupId"));
        // With the app open, the system hands a single-top activity the intent in onNewIntent; else
        // CLEAR_TOP finishes it and creates it anew, and onCreate reads the push.
        assertNotEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(opened.getComponent(), 0).launchMode);
        assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final SplashScreenActivity activity = launch(opened);
        runUntil(() -> homeUrl(activity) != null);
        String url = homeUrl(activity);
        assertTrue(url, url.endsWith("#/notification"));
        // Opening the notification clears it.
        assertNull(shadowOf(notifications).getNotification(11115));
        WebView webView = webView(home(activity).getView());
        // Called by hand so the page receives the push's image, type and link.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:bridge.loadPageBasedOnNotification('" + data.get("img") + "', 'group', 'https://example.test/deal'"));

        // The page's local prices leave the launch link alone for the home screens that follow.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "bridge_key",
                "{\"method\":\"set_transaction\",\"purchases\":\"[]\"}", new JsPromptResult(result -> { }));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:appPayment.storeLocalCurrencyVal("));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A network loss and return rebuild the home screen, which must still carry the push's
        // link.
        runUntil(() -> activity.getFragmentFromBackStack() instanceof NetworkErrorFragment);
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> homeUrl(activity) != null);
        assertEquals("https://example.test/deal", home(activity).getArguments().getString("notification_url"));

        notification.deleteIntent.send();
        // Runs the broadcast that the dismissal sends.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hits().contains("PUSH_NOTIFICATION_DISMISSED"));
    }

    /** A push with a link of its own is reported with its label, for a user without an id too. */
    @Test
    public void customUrlPushIsReportedWithItsLabel() throws Exception {
        MainApplication app = registered();
        // Credentials are cleared so the report is made for a user without an id.
        app.setUserCredentials(null, null, null);
        Map<String, String> data = new HashMap<>();
        data.put("type", "customurl");
        data.put("url", "https://example.test/deal");
        Robolectric.buildService(XpressoFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(11115).contentIntent.send();
        launch(shadowOf(app).getNextStartedActivity());
        assertTrue(hits(), hits().contains("&el=customurl"));
    }

    @Test
    public void installReferrerSetsTheAvatarAndReportsTheCampaign() {
        MainApplication app = app();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=share&utm_campaign=viaWhatsapp&utm_content=AVATAR1"));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarm", "daily"));
        // Delivers both broadcasts before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("AVATAR1", app.getAvatarHash());
        assertTrue(app.isAvatarFromReferrer());
        assertTrue(hits().contains("REFERRAL_WHATSAPP"));
        assertTrue(hits().contains("&cn=viaWhatsapp"));
        assertTrue(hits().contains("&cd=SplashScreenActivity"));
        assertFalse(ShadowLog.getLogsForTag("AlarmReceiver").isEmpty());
    }

    @Test
    public void splashUsesTheStoredLanguage() throws Exception {
        MainApplication app = app();
        app.setLocaleFromCountry("DE");
        // DE leaves the language code unset, while BR below gives pt.
        assertNull(app.getLanguageCode());
        app.setLocaleFromCountry("BR");
        assertEquals("pt", app.getLanguageCode());
        app.setLocale("es", "ES");
        // The device's own configuration is English; the process keeps the stored language.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // The default locale is set from the stored values, as the process would carry them.
        Locale.setDefault(new Locale(app.getLanguageCode(), app.getCountryCode()));

        // Built directly rather than through launch, so no splash timer runs and no server answer
        // is awaited.
        SplashScreenActivity activity = (SplashScreenActivity) Robolectric.buildActivity(
                Class.forName(launchIntent().getComponent().getClassName()).asSubclass(android.app.Activity.class), launchIntent()).setup().get();
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Restored so that later tests in the same process see US.
        Locale.setDefault(Locale.US);
    }
}
