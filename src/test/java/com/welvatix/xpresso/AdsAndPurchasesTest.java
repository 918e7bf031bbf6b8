package com.welvatix.xpresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Ads and purchases as the page drives them: its commands through the home screen's bridge, the
 * ad and billing stand-ins behind them, the replies read as the URLs the web view loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchasesTest {

    private ActivityController<SplashScreenActivity> controller;
    private SplashScreenActivity activity;
    private MainApplication app;
    private WebView webView;

    @BeforeClass
    public static void startServer() throws Exception {
        StartAppTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartAppTest.stopServer();
    }

    /** A registered user with an avatar: the launcher goes straight to the home screen. */
    @Before
    public void startHome() throws Exception {
        // fill is static and several tests set it to true, so each test starts with ads that fail
        // to load.
        MobileAds.fill = false;
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.setUserCredentials("user-1", "secret", "token-1");
        app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
        app.updateStoredVersionCode();
        app.setAvatarHash("avatar");
        app.setLocalCountryCode("IN");
        // The home fragment appears only after the launcher moves on, hence the wait.
        controller = Robolectric.buildActivity(SplashScreenActivity.class, StartAppTest.launchIntent()).setup();
        activity = controller.get();
        StartAppTest.runUntil(() -> StartAppTest.home(activity) != null);
        webView = StartAppTest.webView(StartAppTest.home(activity).getView());
    }

    private void send(String command) {
        // Commands reach the app as a JS prompt from the group home URL. The message is
        // "bridge_key", the JSON command is the default value, and the prompt result is ignored.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://web-prod.demo-app.example/#/groupHome",
                "bridge_key", command, new JsPromptResult(result -> { }));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String reply() {
        // The app answers the page by loading javascript: URLs, so the last loaded URL is the
        // latest reply.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The payment types of the stored transactions, in order. */
    private String transactionKinds() throws Exception {
        // Each paymentType is appended with no separator; types 3 then 4 give "34". The result
        // reads unambiguously only while types are single digits.
        JSONArray transactions = new JSONObject(app.setTrackerUserId()).getJSONArray("transactions");
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < transactions.length(); i++) {
            kinds.append(transactions.getJSONObject(i).getInt("paymentType"));
        }
        return kinds.toString();
    }

    private int visibility(int id) {
        return StartAppTest.home(activity).getView().findViewById(id).getVisibility();
    }

    @Test
    public void bannersFollowTheFlagsAndReportTheirEvents() {
        // 62 is the starting set of banner flags, and the later values are read against it.
        assertEquals(62, app.getEnabledBanners());
        send("{\"method\":\"show_top_banner\"}");
        send("{\"method\":\"show_bottom_banner\"}");
        idleFor(100);
        assertEquals(View.VISIBLE, visibility(R.id.top_ad_background));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_ad_background));
        String hits = app.getTracker().hits.toString();
        // Without fill, both banner backgrounds still show and each load failure is tracked.
        assertTrue(hits, hits.contains("TOP_BANNER_ENABLED") && hits.contains("BOTTOM_BANNER_ENABLED")
                && hits.contains("BANNER_AD_LOAD_FALIED"));

        // Flags 0 hide both banner backgrounds.
        send("{\"method\":\"set_banner_flags\",\"flags\":0}");
        idleFor(100);
        assertEquals(View.GONE, visibility(R.id.top_ad_background));
        assertEquals(View.GONE, visibility(R.id.bottom_ad_background));

        MobileAds.fill = true;
        // With flags 4 only the bottom banner shows, even though both are asked for.
        send("{\"method\":\"set_banner_flags\",\"flags\":4}");
        send("{\"method\":\"show_top_banner\"}");
        send("{\"method\":\"show_bottom_banner\"}");
        idleFor(100);
        assertEquals(View.GONE, visibility(R.id.top_ad_background));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_ad_background));
        assertTrue(app.getTracker().hits.toString().contains("BANNER_AD_LOADED"));
    }

    /** The share dialog's banner shows, once the GIF is in, only with bit 8. */
    @Test
    public void shareDialogBannerFollowsItsFlag() throws Exception {
        // Saving the shared GIF needs the storage permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-pixel GIF, served from the test server's files folder.
        Files.write(new File("target/server-files/banner.gif").toPath(), Base64.getDecoder().decode(
                "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        String share = "{\"method\":\"share\",\"url\":\"" + System.getProperty("xpresso.server") + "/files/banner.gif\",\"ext\":\"gif\"}";
        MobileAds.fill = true;
        // 54 is 62 without bit 8, so the share dialog's banner must stay hidden.
        send("{\"method\":\"set_banner_flags\",\"flags\":54}");
        send(share);
        idleFor(100);
        // The progress view goes away once the GIF is in, and only then is the banner's visibility
        // decided.
        StartAppTest.runUntil(() -> shareView(R.id.progress_view).getVisibility() == View.GONE);
        assertEquals(View.GONE, shareView(R.id.bannerLL).getVisibility());
        shareDialog().dismiss();
        idleFor(100);

        // 62 brings bit 8 back, so the banner must become visible.
        send("{\"method\":\"set_banner_flags\",\"flags\":62}");
        send(share);
        idleFor(100);
        StartAppTest.runUntil(() -> shareView(R.id.bannerLL).getVisibility() == View.VISIBLE);
        idleFor(100);
        assertTrue(app.getTracker().hits.toString().contains("BANNER_SHARE_SCREEN"));
    }

    private DialogFragment shareDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("share");
    }

    private View shareView(int id) {
        return shareDialog().getView().findViewById(id);
    }

    @Test
    public void rewardedVideoStoresAVideoTransactionAndTellsThePage() throws Exception {
        MobileAds.fill = true;
        send("{\"method\":\"show_video\"}");
        idleFor(1000);
        // A watched rewarded video tells the page and stores one transaction of type 1.
        assertEquals("javascript:appPayment.updateVideoWatched()", reply());
        assertEquals("1", transactionKinds());
    }

    @Test
    public void rewardedVideoWithoutFillFallsBackToTheInterstitial() throws Exception {
        send("{\"method\":\"show_video\"}");
        // Without fill both loads fail at once, so draining the looper is enough. No transaction
        // may be stored.
        shadowOf(Looper.getMainLooper()).idle();
        String hits = app.getTracker().hits.toString();
        assertTrue(hits, hits.contains("VIDEO_AD_LOAD_FALIED") && hits.contains("INTERSTITIAL_AD_FALLBACK_TRIGGERED")
                && hits.contains("INTERSTITIAL_AD_LOAD_FALIED"));
        assertEquals("", transactionKinds());
    }

    /** The group home page preloads the video; with none in, the request falls back once its time is up. */
    @Test
    public void rewardedVideoNotLoadedInTimeFallsBackToTheInterstitial() throws Exception {
        // Finishing the group home page starts the video preload while fill is still false.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://web-prod.demo-app.example/#/groupHome");
        shadowOf(Looper.getMainLooper()).idle();
        MobileAds.fill = true;
        send("{\"method\":\"show_video\"}");
        // The time is the wall clock's: wait on it while the retries run.
        StartAppTest.runUntil(() -> app.getTracker().hits.toString().contains("VIDEO_AD_TIMEDOUT"));
        idleFor(100);
        // The fallback interstitial stores type 2, the same as a direct interstitial.
        assertEquals("javascript:appPayment.miniAddWatched()", reply());
        assertEquals("2", transactionKinds());
    }

    @Test
    public void interstitialShowsOnceLoadedAndPreloadsTheNext() throws Exception {
        // 30 is 62 without bit 32. With these flags the interstitial stores no transaction.
        send("{\"method\":\"set_banner_flags\",\"flags\":30}");
        MobileAds.fill = true;
        send("{\"method\":\"show_InterstitialAd\"}");
        idleFor(1000);
        assertEquals("", transactionKinds());

        send("{\"method\":\"set_banner_flags\",\"flags\":62}");
        send("{\"method\":\"show_InterstitialAd\"}");
        idleFor(1000);
        assertEquals("javascript:appPayment.miniAddWatched()", reply());
        assertEquals("2", transactionKinds());
        // This runs right after the first show with only an idle. It can store a second type 2
        // only if the next interstitial was already preloaded.
        send("{\"method\":\"show_InterstitialAd\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22", transactionKinds());
    }

    @Test
    public void interstitialIsRequestedAgainAfterAFailedLoad() throws Exception {
        send("{\"method\":\"set_banner_flags\",\"flags\":62}");
        // fill is still false, so this load fails.
        send("{\"method\":\"show_InterstitialAd\"}");
        idleFor(1000);
        assertTrue(app.getTracker().hits.toString().contains("INTERSTITIAL_AD_LOAD_FALIED"));
        MobileAds.fill = true;
        // A fresh request after the failure loads and shows.
        send("{\"method\":\"show_InterstitialAd\"}");
        idleFor(1000);
        assertEquals("2", transactionKinds());
    }

    @Test
    public void purchasesGoThroughTheBillingClientAndOnlyATestsPurchaseSucceeds() throws Exception {
        // This buy comes before set_transaction and is expected to store nothing.
        send("{\"method\":\"buy_coins\",\"flags\":\"coins_100\"}");
        idleFor(100);

        // purchases is a JSON array sent as a string. It is stored as given, and the reply carries
        // the country code and the product list, which is empty here.
        send("{\"method\":\"set_transaction\",\"purchases\":\"[\\\"coins_100\\\"]\"}");
        idleFor(100);
        assertEquals("[\"coins_100\"]", app.getPurchases());
        assertEquals("javascript:appPayment.storeLocalCurrencyVal('{\"countryCode\":\"IN\",\"products\":[]}')", reply());

        send("{\"method\":\"buy_coins\",\"flags\":\"coins_100\"}");
        send("{\"method\":\"buy_subscription\",\"sub_id\":\"premium\"}");
        send("{\"method\":\"check_subscription\",\"sub_id\":\"premium\"}");
        idleFor(100);
        // No product is marked as bought yet, so none of these three commands stores a
        // transaction.
        assertEquals("", transactionKinds());

        // setPurchase marks the product that the billing client will report as bought.
        app.initAppEventsTracking().setPurchase("coins_100");
        send("{\"method\":\"buy_coins\",\"flags\":\"coins_100\"}");
        idleFor(100);
        assertEquals("javascript:appPayment.coinsBought('coins_100')", reply());
        app.initAppEventsTracking().setPurchase("premium");
        send("{\"method\":\"check_subscription\",\"sub_id\":\"premium\"}");
        idleFor(100);
        assertEquals("javascript:appPayment.premiumSubsciprtion()", reply());
        // One transaction of type 3 so far. Buying the subscription adds type 4.
        assertEquals("3", transactionKinds());
        send("{\"method\":\"buy_subscription\",\"sub_id\":\"premium\"}");
        idleFor(100);
        assertEquals("javascript:appPayment.premiumSubsciprtion()", reply());
        assertEquals("34", transactionKinds());
    }

    @Test
    public void pauseResumeAndDestroyReachTheAds() throws Exception {
        MobileAds.fill = true;
        send("{\"method\":\"show_InterstitialAd\"}");
        // Pausing and resuming the activity must reach the rewarded video ad.
        controller.pause();
        assertTrue(MobileAds.getRewardedVideoAdInstance(activity).isPaused());
        controller.resume();
        assertFalse(MobileAds.getRewardedVideoAdInstance(activity).isPaused());

        // After destroy, the interstitial requested above must not store a transaction.
        controller.pause().stop().destroy();
        idleFor(1000);
        assertEquals("", transactionKinds());
    }
}
