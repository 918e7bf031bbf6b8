package com.welvatix.xpresso.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.auth.FirebaseAuth;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;
import com.welvatix.xpresso.service.XpressoAccessibilityService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.XpressoServer;
import unnamed.AssetConfig;
import unnamed.DownloadCallback;
import unnamed.DownloaderFactory;
import unnamed.XpressoApiClientTest;

/**
 * The home screen as a user reaches it: SplashScreenActivity launched with stored preferences, the
 * page's commands handed to the web view's chrome client as the page sends them, and the app's
 * server replaced by XpressoServer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenFragmentTest.RecordingWebView.class)
public class HomeScreenFragmentTest {
    /**
     * Pages load from here; the same command from another host is ignored, as a test below shows.
     */
    private static final String ROOT = "https://web-prod.demo-app.example/";

    /** Keeps every URL the app loads, so that a command's several bridge calls can be seen. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The shadow's last loaded URL holds only one, while a command can answer with several
         * loads.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // super still records the URL, so getLastLoadedUrl keeps working.
            super.loadUrl(url);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XpressoServer server;
    private MainApplication app;
    private SharedPreferences prefs;
    private ActivityController<SplashScreenActivity> controller;
    private SplashScreenActivity splash;
    private HomeScreenFragment home;
    private WebView webView;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        XpressoApiClientTest.cancelRequestsInFlight();
        server = XpressoServer.start(0, folder.getRoot());
        System.setProperty("xpresso.server", server.getBaseUrl());
        System.setProperty("xpresso.media", server.getBaseUrl() + "/media/");
        // The link shortener is pointed at this server too.
        System.setProperty("xpresso.shortener", server.getBaseUrl() + "/shorten");
        app = (MainApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("APPLICATION_PREFS", Context.MODE_PRIVATE);
        // Each test starts signed out of Firebase.
        FirebaseAuth.getInstance().signOut();
        // Saved here and put back in tearDown, so a test that changes the default locale leaves
        // the others alone.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        System.clearProperty("xpresso.server");
        System.clearProperty("xpresso.media");
        System.clearProperty("xpresso.shortener");
        server.stop();
        Locale.setDefault(locale);
    }

    /** Runs the main looper, its clock too, until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails inside the loop, with "timed out", as soon as 15 s have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Each round moves the looper clock 100 ms so that delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Launches the app as a user does, and waits for the home screen or the network screen. */
    private void launch(Intent intent) throws InterruptedException {
        if (controller != null) {
            // The previous launch is torn down, so only one splash is alive at a time.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        splash = controller.get();
        await(() -> splash.getFragmentFromBackStack() instanceof HomeScreenFragment
                || splash.getFragmentFromBackStack() instanceof NetworkErrorFragment);
        Fragment top = splash.getFragmentFromBackStack();
        // Offline, the network screen comes up and home and webView stay null.
        home = top instanceof HomeScreenFragment ? (HomeScreenFragment) top : null;
        webView = home == null ? null : (WebView) home.getView().findViewById(R.id.webview);
    }

    private void launch() throws InterruptedException {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A fresh install: the app registers itself on the server and shows the home screen. */
    private void install() throws InterruptedException {
        launch();
        assertTrue(prefs.getString("AUTH_TOKEN", null) != null);
    }

    private List<String> loaded() {
        return ((RecordingWebView) Shadow.extract(webView)).loaded;
    }

    /** Hands a command to the page's bridge as the page sends it, and returns what the app loaded. */
    private List<String> send(String command) throws Exception {
        List<String> loaded = loaded();
        // Only URLs loaded after this point belong to the command.
        int before = loaded.size();
        // The command arrives as the prompt's default value from a page under ROOT; true means the
        // bridge took it.
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, ROOT + "#/groupHome",
                "bridge_key", command, new JsPromptResult(result -> { }));
        assertTrue(handled);
        // The looper is run so that answers posted to it are loaded before they are collected.
        shadowOf(Looper.getMainLooper()).idle();
        // A copy, so later loads don't change what is returned.
        return new ArrayList<>(loaded.subList(before, loaded.size()));
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startPageFollowsTheUserState() throws Exception {
        install();
        String token = prefs.getString("AUTH_TOKEN", null);
        // A new user starts at the gender page with token, uuid and app version.
        assertTrue(lastLoaded(), lastLoaded().startsWith(ROOT + "#/gender?src=Xpresso&token=" + token
                + "&uuid=" + prefs.getString("USER_ID", null) + "&version=android:"));

        prefs.edit().putString("AVATAR_HASH", "AV1").putString("AVATAR_GENDER", "f").putString("TRENDING_JOB", "j7")
                .putString("AVATAR_JSON", "{}").commit();
        launch();
        token = prefs.getString("AUTH_TOKEN", null);
        // avatar=e30 is "{}", the stored AVATAR_JSON, in Base64; bytecode goes in as stored.
        assertTrue(lastLoaded(), lastLoaded().startsWith(ROOT + "#/groupHome?src=Xpresso&token=" + token
                + "&defaulttoken=j7&gender=f&bytecode=AV1&avatar=e30"));

        prefs.edit().putBoolean("AVATAR_FROM_REFERRER", true).commit();
        launch();
        // The referrer flag sends the user to the avatar designer with isreferrer=1.
        assertTrue(lastLoaded(), lastLoaded().startsWith(ROOT + "#/avDesign?bytecode=AV1&isreferrer=1&"));

        prefs.edit().putBoolean("AVATAR_FROM_REFERRER", false).commit();
        send("{\"method\":\"setReRegistration\",\"state\":1}");
        launch();
        // After setReRegistration the byte code goes in Base64: "AV1" becomes "QVYx".
        assertTrue(lastLoaded(), lastLoaded().startsWith(ROOT + "#/avDesign?bytecode=QVYx"));
        assertTrue(lastLoaded(), lastLoaded().contains("&isreferrer=0&"));
    }

    @Test
    public void pushLaunchOpensTheNotificationPageAndOfflineTheNetworkScreen() throws Exception {
        install();
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("notification_img", "img.png")
                .putExtra("notification_type", "group").putExtra("notification_url", "u1")
                .putExtra("notification_groupId", "g1");
        launch(push);
        // A push launch first loads the notification page, then hands its extras to the page once
        // it has finished loading.
        assertEquals(ROOT + "#/notification", lastLoaded());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ROOT + "#/notification");
        // The extras go in this order: image, type, url, group id.
        assertEquals("javascript:bridge.loadPageBasedOnNotification('img.png', 'group', 'u1' , 'g1')", lastLoaded());
        // The default here is true, so false proves the launch wrote it.
        assertFalse(prefs.getBoolean("NOTIFICATION_STATUS", true));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the launch ends on the network screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertNull(home);
    }

    @Test
    public void storedValuesAreSavedAndAnsweredToThePage() throws Exception {
        install();
        // This is answered as the locale after the token.
        prefs.edit().putString("LOCAL_COUNTRY_CODE", "IN").commit();
        send("{\"method\":\"save_avatar_byte_code\",\"avatarString\":\"AV2\"}");
        // Saving the byte code moves USER_STATE to READY_TO_USE.
        assertEquals(MainApplication.RegistrationState.READY_TO_USE.ordinal(), prefs.getInt("USER_STATE", 0));
        assertEquals(Collections.singletonList("javascript:bridge.get_saved_byte({avatarByteCode:'AV2'})"),
                send("{\"method\":\"get_byte_code_async\"}"));
        send("{\"method\":\"save_gender\",\"gender\":\"m\"}");
        // The same command from another host is ignored, so the gender stays "m".
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://other.example/#/groupHome", "bridge_key",
                "{\"method\":\"save_gender\",\"gender\":\"x\"}", new JsPromptResult(result -> { }));
        assertEquals("javascript:bridge.get_gender({avatarGender:'m'})", send("{\"method\":\"get_gender_async\"}").get(0));
        send("{\"method\":\"save_avatar\",\"avatarString\":\"{hair:1}\"}");
        assertEquals("javascript:bridge.get_saved_avatar({avatar:'{hair:1}'})", send("{\"method\":\"get_saved_avatar_sync\"}").get(0));
        send("{\"method\":\"save_default_job_id\",\"trending\":\"j9\"}");

        String token = prefs.getString("AUTH_TOKEN", null);
        // get_token answers twice: the token, then the locale from LOCAL_COUNTRY_CODE.
        assertEquals(List.of("javascript:bridge.get_token('" + token + "')", "javascript:bridge.setLocale('IN')"),
                send("{\"method\":\"get_token_async\"}"));
        assertEquals("javascript:bridge.set_uuid('" + prefs.getString("USER_ID", null) + "')",
                send("{\"method\":\"get_uuid_async\"}").get(0));
        assertTrue(send("{\"method\":\"get_app_version\"}").get(0).startsWith("javascript:bridge.setAppVersion('android:"));
        assertEquals("javascript:bridge.setLaunchedApp('Xpresso')", send("{\"method\":\"getLaunchedApp\"}").get(0));
        // Order: byte code, avatar, gender, job id, token, launched app.
        assertEquals("javascript:bridge.set_reinit_params('AV2','{hair:1}','m','j9','" + token + "','Xpresso')",
                send("{\"method\":\"get_reinit_params\"}").get(0));
    }

    @Test
    public void libsComeFromAssetsAndLinksOpenOutside() throws Exception {
        install();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's MimeTypeMap knows no extension until one is added; html is mapped so that
        // the served asset can be typed text/html.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        // A file under ROOT/libs/ comes from the asset of the same name under src/app/libs/.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request(ROOT + "libs/bridge_test.html"));
        assertEquals("text/html", page.getMimeType());
        byte[] asset = app.getAssets().open("src/app/libs/bridge_test.html").readAllBytes();
        assertEquals(new String(asset, "UTF-8"), new String(page.getData().readAllBytes(), "UTF-8"));
        // A missing asset gives null, so the web view fetches it itself.
        assertNull(client.shouldInterceptRequest(webView, request(ROOT + "libs/missing.html")));

        for (String link : new String[]{ROOT + "terms.html", ROOT + "privacy.html", "https://play.google.com/store/apps"}) {
            // With no app to open the link, it is still kept out of the web view, and a toast says
            // so.
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(app.getString(R.string.unable_start_app), ShadowToast.getTextOfLatestToast());
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app("browser"));
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(Uri.parse(link), shadowOf(splash).getNextStartedActivity().getData());
        }
        // A route of the app's own page stays in the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, ROOT + "#/home"));

        String mail = "mailto:help@demo-app.example?subject=Hello";
        assertTrue(client.shouldOverrideUrlLoading(webView, mail));
        // With no mail app, only a toast is shown.
        assertEquals(app.getString(R.string.email_msg), ShadowToast.getTextOfLatestToast());
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@demo-app.example"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(email, app("mail"));
        assertTrue(client.shouldOverrideUrlLoading(webView, mail));
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", chosen.getStringExtra(Intent.EXTRA_SUBJECT));
        // The query is dropped from the mail URI, and its subject goes into the extra.
        assertEquals(email.getData(), chosen.getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@demo-app.example"));
        chosen = shadowOf(splash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no subject, the extra is an empty string, not null.
        assertEquals("", chosen.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(email.getData(), chosen.getData());
    }

    /**
     * A ResolveInfo the package manager hands back, so an intent finds an activity.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = name;
        return info;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Fixed answers for everything but the URL: a GET that is not for the main frame.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void backKeyRefreshAndGoAreHandedToThePage() throws Exception {
        install();
        splash.onBackPressed();
        assertEquals("javascript:bridge.backPressed()", lastLoaded());
        send("{\"method\":\"setPopupState\",\"state\":\"1\"}");
        splash.onBackPressed();
        // Once the page reports a popup open, back dismisses the popup instead.
        assertEquals("javascript:bridge.dismissPopup()", lastLoaded());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_container);
        // setRefreshing does not call the listener, so it is taken by reflection and called the
        // way a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("javascript:bridge.pullToRefresh()", lastLoaded());
        send("{\"method\":\"stopPullToRefresh\"}");
        assertFalse(swipe.isRefreshing());

        home.onAction();
        assertEquals("javascript:bridge.onGOClicked()", lastLoaded());

        // closeApp with state 1 keeps the activity; state 0 finishes it.
        send("{\"method\":\"closeApp\",\"state\":1}");
        assertFalse(splash.isFinishing());
        send("{\"method\":\"closeApp\",\"state\":0}");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceFeaturesFollowThePage() throws Exception {
        install();
        // The default theme takes status_bar_top_up, the other status_bar_color.
        send("{\"method\":\"changeTheme\",\"isDefault\":true}");
        assertEquals(app.getColor(R.color.status_bar_top_up), splash.getWindow().getStatusBarColor());
        send("{\"method\":\"changeTheme\",\"isDefault\":false}");
        assertEquals(app.getColor(R.color.status_bar_color), splash.getWindow().getStatusBarColor());

        send("{\"method\":\"showToast\",\"message\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        send("{\"method\":\"show_progress\",\"textmsg\":\"Wait\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        send("{\"method\":\"dismiss_progress\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        send("{\"method\":\"locale\",\"locale\":\"es\"}");
        assertEquals("es", prefs.getString("LANGUAGE_CODE", null));
        // "es" gives the language "es" and the country "ES".
        assertEquals("ES", prefs.getString("COUNTRY_CODE", null));

        assertEquals("javascript:bridge.setAccessibilityState(false)", send("{\"method\":\"getAccessibilityState\"}").get(0));
        // Accessibility is turned on and the service listed as package/class, the form the
        // platform keeps.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + XpressoAccessibilityService.class.getCanonicalName());
        assertEquals("javascript:bridge.setAccessibilityState(true)", send("{\"method\":\"getAccessibilityState\"}").get(0));
        send("{\"method\":\"launchAccessibility\",\"state\":true}");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        send("{\"method\":\"clear_data\"}");
        // clear_data empties the preferences, starts a new splash and finishes this one.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Without a live activity the splash starts from the application, in a task of its own.
        app.relaunchSplashScreen(null);
        Intent relaunched = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), relaunched.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, relaunched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Records the one result of a call the test makes to the server itself. */
    static class Answer extends DownloadCallback {
        /**
         * Null until the server answers; the test polls it.
         */
        String body;

        @Override
        public void onInviteCodeSuccess(int token, int statusCode, String response) {
            body = response;
        }
    }

    @Test
    public void appVersionAndPushTokenRenewAnExpiredTokenAndRetry() throws Exception {
        install();
        // The first version update must finish before the token is spoiled.
        await(() -> prefs.getBoolean("IS_VERSION_UPDATED", false));

        // The token is spoiled and the flag reset, so the relaunch sends the version with
        // "expired" and must end with a new token.
        prefs.edit().putString("AUTH_TOKEN", "expired").putBoolean("IS_VERSION_UPDATED", false).commit();
        launch();
        await(() -> prefs.getBoolean("IS_VERSION_UPDATED", false));
        assertNotEquals("expired", prefs.getString("AUTH_TOKEN", null));

        // The same holds for the push token update.
        prefs.edit().putString("AUTH_TOKEN", "expired").putString("AVATAR_HASH", "AV1")
                .putString("PUSH_NOTIFICATION_TOKEN", "push-1").putBoolean("IS_PUSH_NOTIFICATION_UPDATED", false).commit();
        launch();
        await(() -> prefs.getBoolean("IS_PUSH_NOTIFICATION_UPDATED", false));
        assertNotEquals("expired", prefs.getString("AUTH_TOKEN", null));
    }

    @Test
    public void inviteCodeAndFirebaseTokenRenewalReachTheServer() throws Exception {
        install();
        AssetConfig client = DownloaderFactory.create(app, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        Answer invite = new Answer();
        // Fetched directly, so the test knows the code the command should log.
        client.getInviteCode(app, invite, prefs.getString("USER_SECRET", null), prefs.getString("USER_ID", null),
                prefs.getString("AUTH_TOKEN", null));
        await(() -> invite.body != null);
        String code = new JSONObject(invite.body).getString("inviteCode");
        send("{\"method\":\"get_invite_code\"}");
        // The command's result is checked through the log under this tag.
        await(() -> ShadowLog.getLogsForTag("HomeScreenFragment").stream()
                .anyMatch(log -> log.msg.equals("onInviteCodeSuccess inviteCode " + code)));

        // A stale Firebase token ends in a failure call to the page carrying 401.
        prefs.edit().putString("FIREBASE_TOKEN", "stale").commit();
        send("{\"method\":\"renew_firebase_token\"}");
        await(() -> "javascript:bridge.renew_firebase_token_failure(401)".equals(lastLoaded()));
    }
}
