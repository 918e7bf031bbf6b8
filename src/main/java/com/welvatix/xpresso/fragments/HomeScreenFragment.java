package com.welvatix.xpresso.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.welvatix.xpresso.InputHandlingWebView;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;
import com.welvatix.xpresso.service.XpressoAccessibilityService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AssetConfig;
import unnamed.DownloaderFactory;
import unnamed.DownloadCallback;
import unnamed.XpressoApiClient;
import unnamed.StringSplitter;
import unnamed.NoOpTrackingListener;
import unnamed.FirestoreBridge;
import unnamed.WebAssetHelper;
import unnamed.AdType;
import unnamed.AdManager;
import unnamed.AdState;
import unnamed.AdAnalytics;
import unnamed.GifLoadingDialog;
import unnamed.EmailAuthManager;
import unnamed.FacebookAuthManager;
import unnamed.GoogleAuthManager;
import unnamed.AuthCallbackAdapter;
import unnamed.DeviceRegistrar;
import unnamed.ShareGifMessenger;
import unnamed.EventReporter;
import unnamed.ApplicationFlags;
import unnamed.IntentUtils;
import unnamed.AppContextProvider;

/**
 * Doubles as the WebView's touch listener, which gates pull-to-refresh, and as its ActionListener,
 * which forwards the keyboard's action key to the page.
 */
public class HomeScreenFragment extends Fragment implements View.OnTouchListener, InputHandlingWebView.ActionListener {

    private static final String TAG = "HomeScreenFragment";

    /**
     * Set by registerFacebookLogin on each Facebook sign-in; onActivityResult hands it the login
     * result for one fixed request code.
     */
    private FacebookAuthManager facebookLogin;
    /**
     * Set by registerGoogleLogin on each Google sign-in; onActivityResult hands it the result for
     * its own fixed request code.
     */
    private GoogleAuthManager googleLogin;
    /**
     * One listener shared by the Facebook, Google and email managers, created lazily by whichever
     * registration path runs first.
     */
    private AuthCallbackAdapter authCallback;
    /**
     * Created once by initAuthHandlers and then reused by sign-up, sign-in and password reset.
     */
    private EmailAuthManager customAuth;

    /**
     * Assigned once in initWebView; nearly every reply to the page is a script loaded into this
     * view.
     */
    private InputHandlingWebView webView;
    /**
     * Kept as a field so onAction, handleBackPressed and reloadUrl can reach evaluateJs,
     * dismissPopup and the command dispatcher.
     */
    private BridgeChromeClient chromeClient;
    /**
     * Created lazily by the first Firestore helper that runs and then shared by every
     * FirestoreBridge built afterwards, so all read and write results reach the page through one
     * listener.
     */
    NoOpTrackingListener collectionCallback;
    /**
     * Created on the first share command that arrives while fromMessenger is set.
     */
    private ShareGifMessenger messageProcessor;

    /**
     * Created in onActivityCreated; paused, resumed and destroyed with the fragment, and
     * initialized again whenever the group home page finishes loading.
     */
    private AdManager adManager;
    /**
     * The prompt message text that marks a bridge command; prompts with any other message get the
     * default WebView handling.
     */
    private String bridgeKey = "bridge_key";
    private ProgressBar progressBar;
    private boolean isWebLoading = false;
    /**
     * Set when a finished URL contains the group home hash, cleared when it does not contain the
     * design page URL.
     */
    private boolean isGroupHomePage = false;

    /**
     * Most recent distinct page URL that finished loading; previousPageUrl holds the one before
     * it, see onPageFinished.
     */
    private String currentPageUrl = null;
    private String previousPageUrl = null;

    /**
     * Read by onNetworkConnected to skip the reload; onDataConnectionLost resets it to false.
     */
    private boolean isBackPressed = false;
    /**
     * Taken from the FROM_MESSENGER argument; selects "FB_Messenger" instead of "Xpresso" as the
     * source sent to the page and sends share commands to ShareGifMessenger.
     */
    private boolean fromMessenger = false;
    /**
     * True after onStop, onDestroy or onDetach and false again after onStart or onActivityCreated;
     * commands that start activities, show toasts or open dialogs are ignored while it is true.
     */
    private boolean isActivityStopped = false;
    /**
     * Created on demand by showProgressDialog and set back to null by dismissProgressDialog, so
     * the next show builds a fresh dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Built once by showGifProgress and reused for every later page load.
     */
    private GifLoadingDialog gifProgressDialog;
    /**
     * Becomes true once any page finishes loading; from then on onResume pushes the accessibility
     * state to the page.
     */
    private boolean isPageLoadedAfterUpgrade = false;

    /**
     * Hash routes of the web app; used both to build page URLs in buildWebUrls and to recognise
     * pages by substring in onPageStarted and onPageFinished.
     */
    private static String groupHomeHash = "#/groupHome";
    private static String avDesignHash = "#/avDesign";
    private static String genderHash = "#/gender";
    private static String waitHash = "#/wait";
    private static String indexHash = "#/index.htm";
    private static String homeHash = "#/home";
    private static String walletHash = "#/wallet";
    private static String animHomeHash = "#/animHome";
    private static String notificationHash = "#/notification";

    /**
     * Static, so every instance shares them; they hold the text "null" until buildWebUrls runs in
     * onCreateView, and the most recent build wins.
     */
    private static String groupHomeUrl = "null";
    private static String avDesignUrl = "null";
    private static String genderUrl = "null";
    private static String waitUrl = "null";
    /**
     * A page that finishes at exactly this URL is not recorded in the history fields and makes
     * onPageFinished call goBack.
     */
    private static  String xpressoRootUrl =  "http://demo-app.example/";
    /**
     * Reference origin for isWebAppOrigin; while it still holds "null", Uri.parse gives no scheme,
     * so every bridge command is rejected until buildWebUrls sets it.
     */
    private static String webRootUrl = "null";
    private static String homeUrl = "null";
    private static String notificationUrl = "null";

    /**
     * Tags kept in pendingRenewAction so onRenewSuccess knows which request failed with status 498
     * and has to be sent again.
     */
    private static String appVersionRequest = "VERSION";
    private static String pushNotificationRequest = "PUSH_NOTIFICATION";
    private static String defaultUrl = null;
    /**
     * Static flag set just before the profile read that follows an upgrade registration;
     * CollectionCallback.onAction consumes it once and turns that read result into a login status
     * message.
     */
    private static boolean upgradeRegistration = false;
    /**
     * Share command held while storage permissions are requested; onRequestPermissionsResult
     * replays it after a grant.
     */
    private JSONObject pendingPermissionJson = null;
    /**
     * Inflated in onCreateView; every banner and WebView lookup goes through it.
     */
    View rootView = null;

    // Used for receiving messages from the Handler
    Handler messageHandler;

    /**
     * Set by the page through setPopupState; handleBackPressed compares it with homePageState to
     * choose what back does.
     */
    private int pageState = HomeScreenFragment.noPageState;

    /**
     * Network state and its constants.
     */
    private String pendingRenewAction;
    /**
     * Network state is 1 for connected and 0 for lost; only a change from 0 to 1 makes
     * onNetworkConnected reload.
     */
    private static int prevNetworkState = 1;
    private static int currentNetworkState = 1;

    /**
     * Page states reported by the page; with homePageState (1) back dismisses a popup, any other
     * value sends backPressed to the page.
     */
    private static int homePageState = 1;
    private static int initialState = 0;
    private static int noPageState = -1;

    /**
     * The last toast shown; showToast cancels it before showing the next one so messages replace
     * each other instead of queueing.
     */
    private Toast toast = null;
    /**
     * Incremented after every completed Firebase ID token request and never reset, so at most
     * three retries follow failures over the fragment's lifetime.
     */
    int loginRetryCount = 0;
    private int adLoadCount = 0;
    /**
     * Static value set from the page by set_ad_banner_refresh_rate.
     */
    private static int adRefreshRate = 30;

    /**
     * Defaults come from color resources in onActivityCreated; the colour setters and the status
     * bar theme methods update them, and showTopBanner and showBottomBanner paint with them.
     */
    private int topBannerColor;
    private int bottomBannerColor;
    private static float dimAlpha = 0.3f;
    /**
     * Enabled only while the WebView is scrolled to the top, see the scroll listener in
     * onCreateView and onTouch.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Taken in the constructor and taken again from FirebaseAuth.getInstance() by the Firestore
     * helpers and some callbacks before use.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * The ordinal travels in Message.arg1 and MessageHandler maps it back with values();
     * VIDEO_SHOW_POLL and AD_INTERSTITIAL_POLL reach the handler's default branch and do nothing.
     */
    enum MessageType {
        // Indicate time to refresh top ad
        AD_TOP_BANNER_REFRESH,
        // Indicate time to refresh bottom ad
        AD_BOTTOM_BANNER_REFRESH,
        // Video ad ready to show
        VIDEO_SHOW_POLL,
        // Interstitial ad ready to show
        AD_INTERSTITIAL_POLL,
        // Initlize in app purchase
        INIT_INAPP_PURCHASE,
        // Init subscription
        INIT_SUBSCRIPTION,
        // Check subscription
        CHECK_SUBSCRIPTION
    }

    /**
     * Handler's no-argument constructor binds it to the Looper of the thread that constructs the
     * fragment, so delayed purchase messages run on that thread.
     */
    public HomeScreenFragment() {
        messageHandler = new MessageHandler(this);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * setStatusBarColor exists from Lollipop, hence the version check; it also makes the top
     * banner use the dark primary colour to match the status bar.
     */
    private void setDefaultStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            topBannerColor = getResources().getColor(R.color.primary_dark);
            setTopBannerColor(topBannerColor);
        }
    }

    /**
     * Reapplies the app's saved locale when its language differs from the system default; for
     * example, a saved "fr" with country "FR" on an "en" system calls setLocale("fr", "FR"), while
     * a missing language or country leaves the locale alone.
     */
    private void checkLocale() {
        String sysLanguage = Locale.getDefault().getLanguage();
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        String appLanguage = app.getLanguageCode();
        Log.d(TAG, "checkLocale sys lang " + sysLanguage + " getCountryCode " +app.getCountryCode() + " getLanguageCode " + app.getLanguageCode());
        if (appLanguage != null) {
            if (!appLanguage.equals(sysLanguage)) {
                if (app.getCountryCode() != null) {
                    app.setLocale(app.getLanguageCode(), app.getCountryCode());
                }
            }
        }
    }


    /**
     * Sends the current version name with the auth token; ServerCallback marks the version as
     * updated on success, or renews the JWT on status 498 and then calls this method again.
     */
    private void updateAppVersion() {
        if (getActivity() != null) {
            Log.d(TAG, "updateAppVersion");
            MainApplication mainApplication = (MainApplication) AppContextProvider.getAppContext();
            Log.d(TAG, "updateAppVersion app.getVersionName " + mainApplication.getAppVersionName(getActivity()));
            final AssetConfig assetDownloader = DownloaderFactory.create(getActivity(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
            DownloadCallback callback = new ServerCallback(this);
            assetDownloader.updateAppVersion(getActivity(), callback, mainApplication.getAppVersionName(getActivity()), mainApplication.getAuthToken());
        }
    }

    /**
     * Configures the WebView only on the first call, so later calls just make sure the progress
     * bar is found.
     */
    private void initWebView() {
        if (webView == null) {
            webView = (InputHandlingWebView) rootView.findViewById(R.id.webview);
            webView.setInterface(this);
            WebSettings webSettings = webView.getSettings();
            // Remote debugging of web contents is turned on only for debuggable builds on KitKat
            // or later, where the API exists.
            if ((rootView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                InputHandlingWebView.setWebContentsDebuggingEnabled(true);
            }
            if (chromeClient == null) {
                chromeClient = new BridgeChromeClient();
            }
            // Both clients are attached before any URL loads, so the first page's prompt commands
            // and load callbacks are handled.
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new PageWebViewClient());
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Allow web media to start playing without a user gesture
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webSettings.setDomStorageEnabled(true);
            // JavaScript must be enabled for the prompt bridge and for every "javascript:" reply
            // to work.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(false);
            // 8 * 1024 * 1024 sets the application cache limit to 8,388,608 bytes.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            // The cache path is set only while the fragment is attached and the activity reports a
            // cache directory.
            if (getActivity() != null && getActivity().getCacheDir() != null) {
                webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
            }
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (progressBar == null)
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
    }

    /**
     * Reached when the page answers a back press with closeApp state 0, meaning the page did not
     * handle it.
     */
    private void closeApp() {
        Log.d(TAG, "Closing app in back press");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    /**
     * Shows the bottom banner only when the stored flag getter returns 4; the view work is posted
     * with runOnUiThread, which runs at once when the caller is already on the UI thread.
     */
    private void showBottomBanner(){
        if (getActivity() != null) {
            int flag4 = ApplicationFlags.getBottomBannerFlag(getActivity());
            if (flag4 == 4) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View bottomAdBackground = rootView.findViewById(R.id.bottom_ad_background);
                        // The background takes the last colour stored by setBottomBannerColor or
                        // onActivityCreated.
                        bottomAdBackground.setBackgroundColor(bottomBannerColor);
                        bottomAdBackground.setVisibility(View.VISIBLE);
                        AdView bottomAdView = (AdView) rootView.findViewById(R.id.bottom_ad_view);
                        // The placement label lets BannerAdListener tell top and bottom banner
                        // events apart in analytics.
                        bottomAdView.setAdListener(new BannerAdListener("BOTTOM_BANNER_ENABLED"));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bottomAdView.loadAd(adRequest);
                    }
                });
            }
        }
    }

    /**
     * Hides only the background container and does not check any flag, so hiding is allowed even
     * when the banner was never shown.
     */
    private void hideBottomBanner(){
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View bottomAdBackground = rootView.findViewById(R.id.bottom_ad_background);
                    bottomAdBackground.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same pattern as showBottomBanner, but gated on the top banner flag getter returning 2.
     */
    private void showTopBanner(){
        if (getActivity() != null) {
            int flag2 = ApplicationFlags.getTopBannerFlag(getActivity());
            if (flag2 == 2) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View topAdBackground = rootView.findViewById(R.id.top_ad_background);
                        topAdBackground.setBackgroundColor(topBannerColor);
                        AdView topAdView = (AdView) rootView.findViewById(R.id.top_ad_view);
                        topAdView.setAdListener(new BannerAdListener("TOP_BANNER_ENABLED"));
                        topAdBackground.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        topAdView.loadAd(adRequest);
                    }
                });
            }
        }
    }
    /**
     * Hides the top banner background; like hideBottomBanner it ignores the banner flags.
     */
    private void hideTopBanner(){
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    final View topAdBackground = rootView.findViewById(R.id.top_ad_background);
                    topAdBackground.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reached from the loadNWError command; the message comes from the network_error string
     * resource.
     */
    private void showNetworkError(){
        if (getActivity() != null) {
            String errorMsg = getActivity().getResources().getString(R.string.network_error);
            showToast(errorMsg);
        }
    }

    /**
     * True only on Marshmallow or later with both read and write storage granted;
     * handleStoragePayload checks the version first, so it consults this only on Marshmallow or
     * later.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return false;
    }

    /**
     * Called from onCreateView until the token has been saved, and again from onRenewSuccess after
     * a 498 failure; onSavePushNotificationSuccess marks it saved so later launches skip it.
     */
    private void savePushNotification() {
        Log.d("HomeScreenFragment", "SavePushNotification  ");
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        Log.d(TAG, "savePushNotification push notification " + app.getPushNotificationToken());

        final AssetConfig assetDownloader = DownloaderFactory.create(AppContextProvider.getAppContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        DownloadCallback callback = new ServerCallback(this);
        assetDownloader.savePushNotification(getActivity().getApplicationContext(), callback, app.getPushNotificationToken(), app.getAuthToken());

    }

    /**
     * Looks for "package/fully.qualified.ServiceClass" among the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES entries, but only when ACCESSIBILITY_ENABLED is 1; for
     * example a setting value "a/b:pkg/pkg.S" is split into "a/b" and "pkg/pkg.S" and compared
     * case-insensitively.
     */
    private boolean isAccessibilityServiceEnabled() {
        String service = getActivity().getPackageName() + "/" + XpressoAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(AppContextProvider.getAppContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "ACCESSIBILITY IS ENABLED");
            String settingValue = Settings.Secure.getString(
                    AppContextProvider.getAppContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "ACCESSIBILITY IS DISABLED");
        }
        return false;
    }

    /**
     * Forces a fresh Firebase ID token; success stores it and calls renewFirebaseToken, which now
     * sends it to the server, while failure clears the stored token and retries under
     * loginRetryCount. With no signed-in user the page gets a 401 failure and a toast.
     */
    private void getNewFirebaseToken(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        Log.d(TAG, "getNewFirebaseToken mAuth "+ mAuth + " user " + mAuth.getCurrentUser());
        if(mAuth != null && mAuth.getCurrentUser() != null) {
            Log.d(TAG, "getNewFirebaseToken mAuth.getCurrentUser() " + mAuth.getCurrentUser());
            mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        Log.d(TAG, "getFirebaseToken:success");
                        app.setFirebaseToken(idToken);
                        renewFirebaseToken();

                    } else {
                        Log.e(TAG, "getFirebaseToken user null " + task.getException());
                        app.setFirebaseToken(null);
                        // The check runs before the increment below; counts 0, 1 and 2 retry, so
                        // with repeated failures four requests are made in all.
                        if (loginRetryCount < 3) {
                            getNewFirebaseToken();
                        }
                    }
                    loginRetryCount++;
                }
            });

        } else {
            runJavascript("javascript:bridge.renew_firebase_token_failure(401)");
            showToast(getActivity().getString(R.string.firebase_token_error));
        }
    }

    /**
     * Wipes every stored preference, starts the splash screen again and closes the current
     * activity.
     */
    private void clearData(){
        Log.d(TAG, "clearData");
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        app.clearAllPreferences();
        app.relaunchSplashScreen(getActivity());
        getActivity().finish();
    }

    /**
     * getPackageInfo throws when the Facebook app is not installed, and the catch then opens the
     * page in a browser instead of the app.
     */
    private void openFacebookPage() {

        try {
            if (getActivity() != null) {
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+ "100000000000000/"));
                startActivity(facebookIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "openFbPage " + e);
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/demoapp"));
            startActivity(fbIntent);
        }
    }

    /**
     * Runs only when the rewarded video flag getter returns 16 and an ad of that type is
     * available; interstitial is set as the fallback type. A manager with no state yet is
     * initialized and asked for an ad, a PreLoaded one is marked UserLoaded, and then the time is
     * recorded and show is called.
     */
    private void showRewardedVideoAd(){
        if(getActivity() != null) {
            int flag16 = ApplicationFlags.getRewardedVideoFlag(getActivity());
            if (flag16 == 16) {
                adManager.setCurrentAdType(AdType.RewaredVideo);
                if (adManager.isAdAvailable(AdType.RewaredVideo)) {
                    AdAnalytics.logRewardedVideoEvent("VIDEO_AD_TRIGGERED", "Rewarded Video", new WeakReference<Activity>(getActivity()));
                    adManager.setFallbackAdType(AdType.Interstitial);
                    if (adManager.getState() == null) {
                        adManager.initialize();
                        adManager.requestAd();
                    } else if (adManager.getState().equals(AdState.PreLoaded)) {
                        adManager.setState(AdState.UserLoaded);
                    }
                    adManager.setLastAdTime(System.currentTimeMillis());
                    adManager.show();
                }
            }
        }
    }

    /**
     * Same flow as the rewarded video, gated on the flag getter returning 32, with no fallback
     * type and without recording the ad time.
     */
    private void showInterstitialAd(){
        if (getActivity() != null) {
            int flag32 = ApplicationFlags.getInterstitialFlag(getActivity());
            if (flag32 == 32) {
                adManager.setCurrentAdType(AdType.Interstitial);
                adManager.setFallbackAdType(null);
                if (adManager != null && adManager.isAdAvailable(AdType.Interstitial)) {
                    AdAnalytics.logInterstitialEvent("INTERSTITIAL_AD_TRIGGERED", "Interstitial Ad", new WeakReference<Activity>(getActivity()));
                    if (adManager.getState() == null) {
                        adManager.initialize();
                        adManager.requestAd();
                    } else if (adManager.getState().equals(AdState.PreLoaded)) {
                        adManager.setState(AdState.UserLoaded);
                    }
                    adManager.show();
                }
            }
        }
    }

    /**
     * Passing true also removes the WebView's disk cache files, not only the memory cache.
     */
    private void clearWebCache() {
        Log.d(TAG, "clearCache " + webView);
        if(webView!= null) {
            webView.clearCache(true);
        }
    }

    /**
     * On KitKat and earlier it builds its own chooser that leaves out this app and a fixed list of
     * packages; on later versions, or when no other target remains, it uses the plain system
     * chooser.
     */
    private void shareText() {
        if (getActivity() != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareContent = getResources().getString(R.string.share_text);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                final String[] excludeApps = new String[]{getActivity().getApplicationContext().getPackageName(),
                        "com.google.android.apps.plus", "com.android.bluetooth",
                        "com.sec.android.app.FileShareClient", "com.android.emailButton",
                        "com.google.android.gm", "com.estrongs.android.pop",
                        "com.sec.android.app.memo", "com.coderplus.android.ipmsg",
                        "com.google.android.apps.docs"};

                // Collects package, class and label for each resolved share target whose package
                // is not excluded.
                List<HashMap<String, String>> intentMetaInfo = new ArrayList();
                List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

                if (!resolveInfo.isEmpty()) {
                    Iterator<ResolveInfo> iterator = resolveInfo.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo target = iterator.next();
                        if (target.activityInfo != null && !Arrays.asList(excludeApps).contains(target.activityInfo.packageName)) {
                            HashMap<String, String> info = new HashMap();
                            info.put("packageName", target.activityInfo.packageName);
                            info.put("className", target.activityInfo.name);
                            info.put("simpleName", String.valueOf(target.activityInfo.loadLabel(getActivity().getPackageManager())));
                            intentMetaInfo.add(info);
                        }
                    }

                    if (!intentMetaInfo.isEmpty()) {
                        Intent chooserIntent = createShareChooser(getActivity(), intentMetaInfo, "text/plain", shareContent);
                        startActivity(chooserIntent);
                    } else {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.chooser_popup_share)));
                    }
                } else {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.chooser_popup_share)));
                }
            }
            else {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.chooser_popup_share)));
            }
        }
    }

    /**
     * Returns the collection name used as the first path segment of the profile read after an
     * upgrade registration.
     */
    private String getDbCollection() {
        String packageName = getActivity().getPackageName();
        String dbCollection = "users";
        if(!packageName.equals("com.welvatix.xpresso") && ! "https://web-prod.demo-app.example/".contains("web-prod.demo-app.example")){
            dbCollection = "users_dev";
        }
        Log.d(TAG, "getDbCollection dbCollection " + dbCollection);
        return dbCollection;
    }

    /**
     * Signs out of Firebase when it is available, logs the event and tells the page it is logged
     * out, passing undefined for the remaining arguments.
     */
    private void firebaseLogout() {
        if(firebaseAuth != null) {
            firebaseAuth.signOut();
        }
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLogout(app,"Logout");
        runJavascript("javascript:bridge.setLoginStatus(false," + "undefined" + ',' + "undefined" + ")");
    }

    /**
     * Starts the Facebook login with the email and public_profile read permissions; the result
     * comes back through onActivityResult.
     */
    private void startFacebookLogin() {
        if(getActivity() != null) {
            List<String> permissionNeeds = new ArrayList<String>();
            permissionNeeds.add("email");
            permissionNeeds.add("public_profile");
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissionNeeds);
        }
    }

    /**
     * Builds a new FacebookAuthManager with the shared callback on each call; startFacebookSignIn
     * calls this after starting the login.
     */
    private void registerFacebookLogin(){
        if(getActivity() != null) {
            Log.d(TAG, "firebase registerFbLogin ");
            if(authCallback == null) {
                authCallback = new AuthCallback();
            }
            facebookLogin = new FacebookAuthManager(getActivity(), authCallback);
            facebookLogin.registerFacebookLogin();
        }
    }

    /**
     * Builds a share chooser that offers only the given targets.
     */
    private static Intent createShareChooser(Context context, List<HashMap<String, String>> intentMetaInfo, String type, String content) {
        // Makes one ACTION_SEND intent per target, each pinned to its package and activity class;
        // the caller passes a non-empty list.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        for (HashMap<String, String> appMap : intentMetaInfo) {
            Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
            targetedShareIntent.setType(type);
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, content);
            targetedShareIntent.setPackage(appMap.get("packageName"));
            targetedShareIntent.setClassName(appMap.get("packageName"), appMap.get("className"));
            targetedShareIntents.add(targetedShareIntent);
        }
        // The last intent becomes the chooser's base and the rest go in EXTRA_INITIAL_INTENTS;
        // with three targets, the third is the base and the first two are listed as extra entries.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), context.getString(R.string.chooser_popup_share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * Firestore writes need a signed-in Firebase user and are silently skipped without one; each
     * call builds a new FirestoreBridge that reports through the shared collectionCallback.
     */
    private void addCollection(String json,String collectionPath, String id) {
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "addCollection " + firebaseAuth.getCurrentUser());
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "addCollection userId " + this.firebaseAuth.getCurrentUser().getUid() + " key " + id);
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.writeCollectionPath(id, json,collectionPath);
            }
        }
    }

    /**
     * Adds fields under a document path with its sub-collection and sub-document keys; it has the
     * same signed-in user requirement and shared callback as addCollection.
     */
    private void appendDocumentField(String json,String collectionPath, String key,String subPath, String docKey) {
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "appendDocumentField " + firebaseAuth.getCurrentUser() + " db " + collectionPath + " data " + json);
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "appendDocumentFeild userId " + this.firebaseAuth.getCurrentUser().getUid() + " key " + key);
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.appendDocumentFeild(collectionPath, json, key,subPath,docKey);
            }
        }
    }

    /**
     * Writes JSON to a document path; isRefresh is passed through so CollectionCallback can echo
     * it back to the page in updateDbResult.
     */
    private void updateDocumentPath(String json,String collectionPath, boolean isRefresh) {
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "updateDocumentPath " + firebaseAuth.getCurrentUser() + " db " + collectionPath);
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "updateDocumentPath userId " + this.firebaseAuth.getCurrentUser().getUid());
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.updateDocumentPath(collectionPath, json, isRefresh);
            }
        }
    }

    /**
     * Builds a new GoogleAuthManager with the shared callback and starts its login; the result
     * comes back through onActivityResult.
     */
    private void registerGoogleLogin() {
        if(getActivity() != null) {
            Log.d(TAG, "firebase registerGoogleLogin ");
            if(authCallback == null) {
                authCallback = new AuthCallback();
            }
            googleLogin = new GoogleAuthManager(getActivity(),authCallback);
            googleLogin.registerGoogleLogin();
        }
    }

    /**
     * Must run before any email sign-up, sign-in or reset, which call customAuth directly.
     */
    private void initAuthHandlers(){
        if(authCallback == null) {
            authCallback = new AuthCallback();
        }

        if(customAuth == null){
            customAuth = new EmailAuthManager(getActivity(),authCallback);
        }
    }

    /**
     * NOT_SENT means the request never left, so the network toast appears at once; on success the
     * invite code is only logged.
     */
    private void fetchInviteCode(){
        final AssetConfig assetDownloader = DownloaderFactory.create(AppContextProvider.getAppContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        DownloadCallback callback = new ServerCallback(this);
        MainApplication mainApplication = (MainApplication) AppContextProvider.getAppContext();
        int status = assetDownloader.getInviteCode(AppContextProvider.getAppContext(), callback, mainApplication.getUserSecret(), mainApplication.getAppUserId(), mainApplication.getAuthToken());
        if (status == XpressoApiClient.NOT_SENT) {
            showToast(getString(R.string.network_error));
        }
    }

    /**
     * Notification arguments decide first: a "customurl" type with a link opens it in an outside
     * app and leaves startUrl null, while any other notification saves its data and starts on the
     * notification page. When no notification page was chosen, the avatar state picks the design
     * page, the gender page or group home; with no arguments and no saved avatar the result is
     * genderUrl.
     */
    private String resolveStartUrl(MainApplication app) {
        String startUrl = null;
        String imgUrl = null;
        String type = null;
        String link = null;
        String groupId = null;
        if(getArguments() != null) {
            imgUrl = getArguments().getString("notification_img");
            type = getArguments().getString("notification_type");
            link = getArguments().getString("notification_url");
            groupId = getArguments().getString("notification_groupId");
            fromMessenger = getArguments().getBoolean("FROM_MESSENGER",false);
        }
        if (imgUrl != null || type != null) {
            Log.d(TAG, "imgUrl " + imgUrl + " type " + type + " groupId " + groupId + " url " + link);
            if(type != null && type.equalsIgnoreCase("customurl")
                    && link != null) {
                Intent intent = IntentUtils.viewIntent(link);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.unable_start_app, Toast.LENGTH_SHORT).show();
                }
                EventReporter.reportPushLaunched(app, "customurl");
                startUrl = null;
            }
            else {
                saveNotificationData(imgUrl, type, link, groupId);
                startUrl = notificationUrl;
            }
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the launch notification by its fixed id once its data has been used.
            notificationManager.cancel(11115);
        }

        Log.d(TAG, "isAvatarFromReferrer "  + app.isAvatarFromReferrer() + " reregis " +app.isReRegistration() + " avatar string " + app.getAvatarHash());
        if (startUrl == null) {

            // The referrer and re-registration cases both need a saved avatar hash to reopen the
            // design page; otherwise an empty or missing hash means the user starts at gender
            // selection.
            if (app.isAvatarFromReferrer() && app.getAvatarHash() != null) {
                startUrl = avDesignUrl;
            }
            else if(app.isReRegistration() && app.getAvatarHash() != null) {
                startUrl = avDesignUrl;
            }
            else if (app.getAvatarHash() == null || app.getAvatarHash().isEmpty()) {
                startUrl = genderUrl;
            }
            else {
                startUrl =  groupHomeUrl;
            }
        }
        Log.d(TAG, "isFromMessenger " + fromMessenger + " webUrl " + startUrl);
        return startUrl;
    }

    /**
     * The colour is stored and painted only when the bottom banner flag getter returns 4; both
     * happen on the UI thread inside the runnable.
     */
    private void setBottomBannerColor(final int color){
        if (getActivity() != null) {
            int flag4 = ApplicationFlags.getBottomBannerFlag(getActivity());
            if (flag4 == 4){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomBannerColor = color;
                        final View bottomAdBackground = rootView.findViewById(R.id.bottom_ad_background);
                        bottomAdBackground.setBackgroundColor(color);
                    }
                });
            }
        }
    }

    /**
     * Top banner counterpart, gated on the flag getter returning 2; the status bar theme methods
     * also call it.
     */
    private void setTopBannerColor(final int color){
        if (getActivity() != null) {
            int flag2 = ApplicationFlags.getTopBannerFlag(getActivity());
            if (flag2 == 2){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topBannerColor = color;
                        final View topAdBackground = rootView.findViewById(R.id.top_ad_background);
                        topAdBackground.setBackgroundColor(color);
                    }
                });
            }
        }
    }

    private void setLocale(String language, String country){
        Log.d(TAG, "setLocale language " + language + " country " + country);
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        app.setLocale(language,country);
    }

    /**
     * true selects setAlternateStatusBar and false selects setDefaultStatusBar.
     */
    private void applyStatusBarTheme(boolean isDefaultTheme){
        if (isDefaultTheme) {
            setAlternateStatusBar();
        } else {
            setDefaultStatusBar();
        }
    }

    /**
     * Stores the banner bitmask in MainApplication; 0 hides both banners, and any other value
     * shows nothing by itself, since show commands later read the flags through ApplicationFlags.
     */
    private void setBannerFlags(int flags){
        if(getActivity()!= null) {
            MainApplication app = (MainApplication) getActivity().getApplication();
            if (app != null) {
                app.setEnabledBanners(flags);
                if (flags == 0) {
                    // No banners enabled, so clear both banner areas.
                    hideTopBanner();
                    hideBottomBanner();
                }
            }
        }
    }

    private void readCollectionPath(String collectionPath, String key){
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "readCollectionPath " + firebaseAuth.getCurrentUser() + " db " + collectionPath + " key " + key);
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "readCollectionPath userId " + this.firebaseAuth.getCurrentUser().getUid());
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.readCollectionPath(collectionPath,key);
            }
        }
    }

    /**
     * Needs both "appLink" and "previewLink" keys; a missing one throws JSONException, which is
     * only logged, and the dialog is shown only when AppInviteDialog.canShow() allows it.
     */
    private void sendFacebookInvite(JSONObject commandJSON ){
        try {
            String appLinkUrl = commandJSON.getString("appLink");
            String previewImageUrl = commandJSON.getString("previewLink");
            Log.d(TAG, "sendFacebookInvite json" +commandJSON);
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog.show(this, content);
            }
        }catch (JSONException e){
            Log.d(TAG,"sendFacebookInvite JSONException "+e);
        }
    }
    /**
     * immediate hides the keyboard now; otherwise it is hidden after 50 ms only before Lollipop,
     * and on Lollipop or later a non-immediate call does nothing.
     */
    private void hideKeyboard(boolean immediate) {
        if (immediate) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            // Pre-Lollipop devices hide the keyboard after a short delay.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                    }
                }
            }, 50);
        }
    }

    /**
     * Stores the page's value in the static field shared by all instances.
     */
    private void setAdRefreshRate(int refreshRate){
        adRefreshRate = refreshRate;

    }

    /**
     * Reads one document path; a null key makes CollectionCallback reply with setCollection, a
     * non-null key with setCollectionIdentifier.
     */
    private void readDocumentPath(String collectionPath, String key){
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "readDocumentPath " + firebaseAuth.getCurrentUser() + " db " + collectionPath + " key " + key);
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "readDocumentPath userId " + this.firebaseAuth.getCurrentUser().getUid());
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.readDocumentPath(collectionPath,key);
            }
        }
    }

    /**
     * initWebView runs first so the view and its clients exist before loadUrlOnWebView looks at
     * webView.
     */
    private void loadStartPage(String url) {
        //Load Action Page
        initWebView();
        loadUrlOnWebView(url);
    }

    /**
     * Online, it loads the URL and then removes a NetworkErrorFragment from the host's back stack
     * if one is on top; offline, it asks the host to show the network fragment. The host activity
     * must be a SplashScreenActivity because of the casts.
     */
    private void loadUrlOnWebView(String url) {
        if (getActivity() != null) {
            AssetConfig assetDownloader = DownloaderFactory.create(getActivity(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
            Log.d(TAG, "loadUrlonWebView online " + assetDownloader.isOnline(getActivity()));
            if (assetDownloader.isOnline(getActivity())) {
                if (webView == null) {
                    initWebView();
                } else {
                    Log.d(TAG, "loadUrlonWebView " + url);
                    webView.loadUrl(url);
                    SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
                    Fragment errorFragment = splashActivity.getFragmentFromBackStack();
                    Log.d(TAG, "loadUrlonWebView fragment " + errorFragment);
                    if (errorFragment != null && errorFragment instanceof NetworkErrorFragment) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.remove(errorFragment);
                        fragmentTransaction.commit();
                    }
                }
            } else {
                SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
                splashActivity.displayNetworkFragment();
            }
        }
    }
    /**
     * Cancels the previous toast so a new message replaces it instead of waiting behind it.
     */
    private void showToast(String msg) {
        if (getActivity() != null) {
            if (toast != null) {
                if (toast != null) {
                    toast.cancel();
                }
            }
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Sends a freshly created JWT to renew the server auth token; the answer arrives in
     * onRenewSuccess or onRenewFailure.
     */
    private void renewAuthToken(String jwt){

        AssetConfig assetDownloader = DownloaderFactory.create(getActivity().getApplicationContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        DownloadCallback callback = new ServerCallback(this);
        int status = assetDownloader.renewToken(getActivity().getApplicationContext(), callback, jwt);
        if (status == XpressoApiClient.NOT_SENT) {
            showToast(getString(R.string.network_error));
        }
    }
    /**
     * Called from MessageHandler after the 50 ms delay that postInitSubscription sets.
     */
    private void initSubscription(String subId){
        if (getActivity() != null) {
            SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
            splashActivity.handleSubscription(subId);
        }
    }

    /**
     * Defers the purchase by 50 ms through messageHandler, with the MessageType ordinal in arg1
     * and the product id in obj; MessageHandler then calls initInAppPurchase.
     */
    private void postInitInAppPurchase(String productId) {
        Message m = Message.obtain();
        m.arg1 = MessageType.INIT_INAPP_PURCHASE.ordinal();
        m.obj = productId;
        messageHandler.sendMessageDelayed(m, 50);
    }
    /**
     * Unlike the other purchase paths it calls the activity at once, passing the page's purchases
     * JSON to initInAppPurchases.
     */
    private void runPurchaseFlow(String productId) {
        if (getActivity() != null) {
            SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
            splashActivity.initInAppPurchases(productId);
        }
    }
    /**
     * Same deferral as postInitInAppPurchase, ending in initSubscription.
     */
    private void postInitSubscription(String productId) {
        Message m = Message.obtain();
        m.arg1 = MessageType.INIT_SUBSCRIPTION.ordinal();
        m.obj = productId;
        messageHandler.sendMessageDelayed(m, 50);
    }
    /**
     * Same deferral, ending in checkSubscription.
     */
    private void postCheckSubscription(String subId) {
        Message m = Message.obtain();
        m.arg1 = MessageType.CHECK_SUBSCRIPTION.ordinal();
        m.obj = subId;
        messageHandler.sendMessageDelayed(m, 50);
    }
    private void initInAppPurchase(String coinProductId){
        if (getActivity() != null) {
            SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
            splashActivity.handleInAppPurchase(coinProductId);
        }
    }
    private void checkSubscription(String subId){
        if (getActivity() != null) {
            SplashScreenActivity splashActivity = (SplashScreenActivity) getActivity();
            splashActivity.checkUserSubscribed(subId);
        }
    }

    /**
     * Clears the re-registration flag before registering the upgraded user with the Firebase
     * token; the result arrives in onUpgradeRegistrationSuccess or onUpgradeRegistrationFailure.
     */
    private void serverUserUpgrade(String firebaseToken) {
        Log.d(TAG, "serverUserUpgrade");
        if (getActivity() != null) {
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            app.setReRegistration(false);
            DownloadCallback callback = new ServerCallback(this);
            DeviceRegistrar registrar = new DeviceRegistrar(getActivity(), firebaseToken, callback);
            registrar.registerUpgradeUser();
        }

    }

    private void registerCollectionCallback(String collectionPath){
        if (this.getActivity() != null) {
            this.firebaseAuth = FirebaseAuth.getInstance();
            Log.d(TAG, "registerCollectionCallback " + firebaseAuth.getCurrentUser() + " db " + collectionPath);
            if (this.firebaseAuth.getCurrentUser() != null) {
                if (this.collectionCallback == null) {
                    this.collectionCallback = new CollectionCallback(this);
                }
                Log.d(TAG, "registerCollectionCallback userId " + this.firebaseAuth.getCurrentUser().getUid());
                FirestoreBridge bridge = new FirestoreBridge(this.getActivity(), this.collectionCallback);
                bridge.registerCollectionCallbackListener(collectionPath);
            }
        }
    }

    /**
     * Builds the gender page query, for example
     * "?src=Xpresso&token=T&uuid=U&version=android:V&countrycode=C"; null values become the text
     * "null", and the whole suffix is null when the fragment is detached.
     */
    private String getGenderSuffix(){
        String genderSuffix = null;
        if(getActivity() != null) {
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            String from = "Xpresso";
            if(fromMessenger){
                from = "FB_Messenger";
            }
            genderSuffix = "?src=" + from + "&token=" +app.getAuthToken() + "&uuid=" +app.getAppUserId() + "&version=" + getAppVersionString() + "&countrycode=" + app.getLocalCountryCode();
            Log.d(TAG, "genderSuffix built");
        }
        return  genderSuffix;
    }
    /**
     * The avatar hash goes in as stored, except during re-registration, when it is Base64 encoded
     * from UTF-8 with '=' removed; "ab" encodes to "YWI=" and then to "YWI", plus the newline that
     * Base64.DEFAULT appends.
     */
    private String getCustomizationSuffix(){
        String customizationSuffix = null;
        if(getActivity() != null) {
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            boolean isAvatarFromReferrer = app.isAvatarFromReferrer();
            int isReferrer = 0;
            // isreferrer is sent as 1 or 0, not as true or false.
            if(isAvatarFromReferrer ){
                isReferrer = 1;
            }
            String byteCode = app.getAvatarHash();
            if(app.isReRegistration() && app.getAvatarHash() != null){
                try {
                    byte[] data = byteCode.getBytes("UTF-8");
                    byteCode = Base64.encodeToString(data, Base64.DEFAULT);
                    byteCode = byteCode.replace("=","");

                }catch (UnsupportedEncodingException e){
                   Log.e(TAG,"encoding byte code in reregistration "+e);
                }
            }
            customizationSuffix = "?bytecode=" + byteCode + "&isreferrer=" + isReferrer + "&countrycode=" + app.getLocalCountryCode()+"&version="+ getAppVersionString();
            Log.d(TAG, "customizationSuffix " + customizationSuffix);
        }
        return customizationSuffix;
    }

    /**
     * Carries source, auth token, trending job, gender, avatar hash, Base64 avatar JSON without
     * padding, country, app version and Firebase token; any null value appears as "null" through
     * string concatenation.
     */
    private String getHomeScreenSuffix(){
        String homeScreenSuffix = null;
        if(getActivity() != null) {
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            String src = "Xpresso";
            if(fromMessenger){
                src = "FB_Messenger";
            }
            String avatarByte = null;
            if(app.getAvatarJson() != null) {
                try {
                    byte[] data = app.getAvatarJson().getBytes("UTF-8");
                    avatarByte = Base64.encodeToString(data, Base64.DEFAULT);
                    avatarByte = avatarByte.replace("=", "");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG,"getFirebaseToken token present = "+(app.getFirebaseToken() != null));
             homeScreenSuffix = "?src=" + src + "&token=" + app.getAuthToken() + "&defaulttoken=" + app.getTrendingJob()
                    + "&gender=" + app.getAvatarGender() + "&bytecode=" + app.getAvatarHash() + "&avatar=" + avatarByte + "&countrycode=" + app.getLocalCountryCode() +"&version=" + getAppVersionString()+
                    "&firebaseToken=" +app.getFirebaseToken();
            Log.d(TAG, "HomeScreenSuffix built");
        }
        return homeScreenSuffix;
    }
    /**
     * Rebuilds every static page URL from current app state; it has to run before resolveStartUrl
     * picks among them and before isWebAppOrigin can accept commands. Only group home, design and
     * gender carry query suffixes.
     */
    private void buildWebUrls() {
        groupHomeUrl = "https://web-prod.demo-app.example/" + groupHomeHash +getHomeScreenSuffix();
        avDesignUrl = "https://web-prod.demo-app.example/" + avDesignHash +getCustomizationSuffix();
        genderUrl = "https://web-prod.demo-app.example/" + genderHash + getGenderSuffix();
        waitUrl = "https://web-prod.demo-app.example/" + waitHash;
        webRootUrl = "https://web-prod.demo-app.example/";
        homeUrl = "https://web-prod.demo-app.example/" + homeHash;
        notificationUrl = "https://web-prod.demo-app.example/" + notificationHash;

    }

    /**
     * Alternate theme for the status bar and the top banner; Lollipop or later only, like
     * setDefaultStatusBar.
     */
    private void setAlternateStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_top_up));
            topBannerColor = getResources().getColor(R.color.primary);
            setTopBannerColor(topBannerColor);
        }
    }

    /**
     * The keyboard's action key tells the page that GO was pressed and then hides the keyboard at
     * once.
     */
    @Override
    public void onAction() {
        chromeClient.evaluateJs("javascript:bridge.onGOClicked()");
        hideKeyboard(true);
    }

    /**
     * Receives bridge commands through onJsPrompt and sends replies back through evaluateJs.
     */
    class BridgeChromeClient extends WebChromeClient {

        private BridgeChromeClient() {
        }

        /**
         * Turns the command's "method" into the code used by processCommand; codes are not in
         * order, two names map to 4, and unknown names give -1, which processCommand logs as
         * invalid. A missing "method" key throws JSONException, which onJsPrompt catches.
         */
        private int mapCommandCode(JSONObject command) throws JSONException {
            int commandCode = -1;
            String method = command.getString("method");
            if ("save_avatar_byte_code".equals(method)) {
                commandCode = 0;
            } else if ("save_avatar".equals(method)) {
                commandCode = 9;
            } else if ("save_gender".equals(method)) {
                commandCode = 1;
            } else if ("invite".equals(method)) {
                commandCode = 2;
            } else if ("share".equals(method)) {
                commandCode = 3;
            } else if ("get_token_async".equals(method) || "getToken".equals(method)) {
                commandCode = 4;
            } else if ("get_uuid_async".equals(method)) {
                commandCode = 18;
            } else if ("get_gender_async".equals(method)) {
                commandCode = 5;
            } else if ("get_byte_code_async".equals(method)) {
                commandCode = 6;
            } else if ("save_default_job_id".equals(method)) {
                commandCode = 7;
            } else if ("get_saved_avatar_sync".equals(method)) {
                commandCode = 10;
            } else if ("show_progress".equals(method)) {
                commandCode = 11;
            } else if ("dismiss_progress".equals(method)) {
                commandCode = 12;
            } else if ("onJWTTokenExpired".equals(method)) {
                // Not handled natively
                commandCode = -1;
            } else if ("get_reinit_params".equals(method)) {
                commandCode = 13;
            } else if ("loadNWError".equals(method)) {
                commandCode = 14;
            } else if ("changeTheme".equals(method)) {
                commandCode = 15;
            } else if ("sayHello".equals(method)) {
                commandCode = 16;
            } else if ("showToast".equals(method)) {
                commandCode = 17;
            } else if ("launchFb".equals(method)) {
                commandCode = 19;
            } else if ("getLaunchedApp".equals(method)) {
                commandCode = 20;
            } else if ("setPopupState".equals(method)) {
                commandCode = 21;
            } else if ("shareXpressoOnFB".equals(method)) {
                commandCode = 22;
            } else if ("get_app_version".equals(method)) {
                commandCode = 23;
            } else if ("closeApp".equals(method)) {
                commandCode = 24;
            } else if ("showKeypad".equals(method)) {
                commandCode = 25;
            } else if ("hideKeypad".equals(method)) {
                commandCode = 26;
            } else if ("launchAccessibility".equals(method)) {
                commandCode = 27;
            } else if ("getAccessibilityState".equals(method)) {
                commandCode = 28;
            } else if ("fb_invite_to_xpresso".equals(method)) {
                commandCode = 29;
            } else if ("invite_friend_avatar".equals(method)) {
                commandCode = 30;
            } else if ("setReferrerState".equals(method)) {
                commandCode = 31;
            } else if ("superhero_campaign".equals(method)) {
                commandCode = 32;
            } else if ("fbLike".equals(method)) {
                commandCode = 33;
            } else if ("locale".equals(method)) {
                commandCode = 34;
            } else if ("clear_cache".equals(method)) {
                commandCode = 35;
            } else if ("show_video".equals(method)) {
                commandCode = 36;
            } else if ("show_InterstitialAd".equals(method)) {
                commandCode = 37;
            } else if ("show_top_banner".equals(method)) {
                commandCode = 38;
            } else if ("hide_top_banner".equals(method)) {
                commandCode = 39;
            } else if ("show_bottom_banner".equals(method)) {
                commandCode = 40;
            } else if ("hide_bottom_banner".equals(method)) {
                commandCode = 41;
            } else if ("set_banner_flags".equals(method)) {
                commandCode = 42;
            } else if ("set_ad_banner_refresh_rate".equals(method)) {
                commandCode = 43;
            } else if ("set_top_banner_bg_color".equals(method)) {
                commandCode = 45;
            } else if ("set_bottom_banner_bg_color".equals(method)) {
                commandCode = 44;
            } else if ("firebase_fb_login".equals(method)) {
                commandCode = 50;
            } else if ("firebase_custom_login_sign_up".equals(method)) {
                commandCode = 51;
            } else if ("firebase_custom_login_sign_in".equals(method)) {
                commandCode = 52;
            } else if ("firebase_custom_login_reset_pwd".equals(method)) {
                commandCode = 56;
            } else if ("firebase_google_login".equals(method)) {
                commandCode = 53;
            } else if ("get_invite_code".equals(method)) {
                commandCode = 54;
            } else if ("setReRegistration".equals(method)) {
                commandCode = 55;
            } else if ("firebase_logout".equals(method)) {
                commandCode = 57;
            } else if ("buy_coins".equals(method)) {
                commandCode = 46;
            } else if ("buy_subscription".equals(method)) {
                commandCode = 47;
            } else if ("set_transaction".equals(method)) {
                commandCode = 48;
            } else if ("check_subscription".equals(method)) {
                commandCode = 49;
            } else if ("add_collection".equals(method)) {
                commandCode = 58;
            } else if ("get_collection".equals(method)) {
                commandCode = 59;
            } else if ("append_collection".equals(method)) {
                commandCode = 60;
            } else if ("get_entire_collection".equals(method)) {
                commandCode = 61;
            } else if ("get_collection_path".equals(method)) {
                commandCode = 62;
            } else if ("update_document_path".equals(method)) {
                commandCode = 63;
            } else if ("register_collection_callback".equals(method)) {
                commandCode = 64;
            } else if ("get_document_path".equals(method)) {
                commandCode = 65;
            } else if ("get_collection_identifier".equals(method)) {
                commandCode = 66;
            } else if ("get_document_identifier".equals(method)) {
                commandCode = 67;
            } else if ("stopPullToRefresh".equals(method)) {
                commandCode = 68;
            } else if ("renew_firebase_token".equals(method)) {
                commandCode = 69;
            } else if ("clear_data".equals(method)) {
                commandCode = 70;
            }
            return commandCode;
        }

        /**
         * Returning false means no new window is created for the page.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
            return false;
        }

        /**
         * Back press on the home page state calls this so the page closes its open popup.
         */
        public void dismissPopup() {
            evaluateJs("javascript:bridge.dismissPopup()");

        }

        /* Receives bridge commands sent by the web page */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            // Runs for every JavaScript prompt; only prompts carrying the bridge key are consumed
            // here.
            Log.d(TAG, "message " + defaultValue);
            Log.d(TAG, "title " + message);
            Log.d(TAG, "result " + result);
            // The prompt's default value carries the JSON command; the message only identifies the
            // bridge.
            if (message.equals(bridgeKey)) {
                // Cancelling the prompt gives the page no answer, so commands from any other
                // origin are dropped before parsing.
                if (!isWebAppOrigin(url)) {
                    Log.d(TAG, "Ignoring bridge command from " + url);
                    result.cancel();
                    return true;
                }
                // A JSON error from parsing or from a missing key in processCommand is logged, and
                // the prompt is still confirmed so the page's prompt call returns.
                try {
                    JSONObject commandJSON = new JSONObject(defaultValue);
                    processCommand(commandJSON);
                } catch (JSONException ex) {
                    Log.e(TAG, "Invalid JSON: " + ex.getMessage());
                    result.confirm();
                    return true;
                }
                // Returning true tells the WebView the prompt was handled, so no dialog is shown.
                result.confirm();
                return true;
            }
            /*
             Only handle messages for our custom interface
             */
            return false;
        }

        /**
         * Scheme and host match case-insensitively and ports must be equal; getPort returns -1
         * when no port is written, so a page URL that states its default port explicitly does not
         * match a root written without one.
         */
        private boolean isWebAppOrigin(String pageUrl) {
            if (pageUrl == null) {
                return false;
            }
            Uri page = Uri.parse(pageUrl);
            Uri root = Uri.parse(webRootUrl);
            return root.getScheme() != null && root.getScheme().equalsIgnoreCase(page.getScheme())
                    && root.getHost() != null && root.getHost().equalsIgnoreCase(page.getHost())
                    && root.getPort() == page.getPort();
        }

        /**
         * Loads a "javascript:" URL on the UI thread; nothing happens while the fragment is
         * detached.
         */
        private void evaluateJs(final String url) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }

        }

        /**
         * Sends six stored values to the page in order: avatar hash, avatar JSON, gender, trending
         * job, auth token and source; with only the hash "h" set it sends
         * set_reinit_params('h','undefined','undefined','undefined','undefined','Xpresso').
         */
        public void setParamsOnWebApp() {
            MainApplication app = (MainApplication) getActivity().getApplication();
            String from = "Xpresso";
            if (fromMessenger) {
                from = "FB_Messenger";
            }
            String newUrl = "javascript:bridge.set_reinit_params(";
            newUrl += quoteString(app.getAvatarHash());
            newUrl += ',' + quoteString(app.getAvatarJson());
            newUrl += ',' + quoteString(app.getAvatarGender());
            newUrl += ',' + quoteString(app.getTrendingJob());
            newUrl += ',' + quoteString(app.getAuthToken());
            newUrl += ',' + quoteString(from);
            newUrl += ")";
            Log.d(TAG, "setParamsOnWebApp newURL built");
            evaluateJs(newUrl);
        }

        /**
         * Null or empty values become the quoted text 'undefined' rather than a bare JavaScript
         * undefined.
         */
        private String quoteString(String input) {
            return (input != null && !input.isEmpty()) ? ("'" + input + "'") : "'undefined'";
        }

        private void openMailIntent(String mailId,String subject) {
            Intent emailIntent = IntentUtils.emailIntent(mailId,subject);
            startActivity(Intent.createChooser(emailIntent, "Mail"));

        }

        /**
         * Each case reads its own keys from the command; many commands that open activities or
         * show UI do nothing while isActivityStopped is true.
         */
        private void processCommand(JSONObject json) throws JSONException {
            Log.d(TAG, "processCommand isActivtyStopped " + isActivityStopped);
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            switch (mapCommandCode(json)) {

                case 0: // save_avatar_byte_code
                    Log.d(TAG, "saveCustomization");
                    // saveAvatar also raises the registration state and clears the referrer flag.
                    String avatarHash = json.getString("avatarString");
                    saveAvatar(avatarHash);
                    Log.d(TAG, "savedAvatarHash " + avatarHash);
                    break;
                case 1: // save_gender
                    String gender = json.getString("gender");
                    Log.d(TAG, "avatarGender " + gender);
                    app.setAvatarGender(gender);
                    break;

                // The invite command shares the app's share_text string through a chooser.
                case 2: // invite
                    if(!isActivityStopped) {
                        shareText();
                    }
                    break;
                // A messenger launch hands the command to ShareGifMessenger; otherwise it goes
                // through the storage permission check first.
                case 3: // share
                    if(fromMessenger) {
                        processInAppMessage(json);
                    } else {
                        handleStoragePayload(json);
                    }
                    break;
                // Two separate scripts: the token first, then the local country code.
                case 4: // get_token_async, getToken
                    evaluateJs("javascript:bridge.get_token('" + app.getAuthToken() + "')");
                    evaluateJs("javascript:bridge.setLocale('" + app.getLocalCountryCode() + "')");
                    break;

                case 5: // get_gender_async
                    evaluateJs("javascript:bridge.get_gender({avatarGender:'" + app.getAvatarGender() + "'})");
                    break;

                case 6: // get_byte_code_async
                    evaluateJs("javascript:bridge.get_saved_byte({avatarByteCode:'" + app.getAvatarHash() + "'})");
                    break;

                case 7: // save_default_job_id
                    String trendingId = json.getString("trending");
                    Log.d("HomeScreenFragment", "FUNC_SAVE_TRENDING_JOB_ID " + trendingId);
                    app.setTrendingJob(trendingId);
                    break;

                case 8: // no command maps here
                    evaluateJs("javascript:bridge.get_trending_job_id({jobId:'" + app.getTrendingJob() + "'})");
                    break;

                case 9: // save_avatar
                    String avatar  = json.getString("avatarString");
                    app.setAvatarJson(avatar);
                    break;

                case 10: // get_saved_avatar_sync
                    evaluateJs("javascript:bridge.get_saved_avatar({avatar:'" + app.getAvatarJson() + "'})");
                    break;

                // Shows a progress dialog with the page's text; dismiss_progress or an auth or
                // upgrade callback closes it.
                case 11: // show_progress
                    String text_msg = json.getString("textmsg");
                    showProgressDialog(text_msg);
                    break;

                case 31: // setReferrerState
                    Log.d(TAG, "FUNC_SET_REFERRER_STATE isActivtyStopped " + isActivityStopped + " commandJSON "+ json);
                    // A state of 1 means true; any other number means false.
                    int referrerState = json.getInt("state");
                    boolean isActive = false;
                    if(referrerState == 1){
                        isActive = true;
                    }
                    Log.d(TAG, "FUNC_SET_REFERRER_STATE state " + referrerState );
                    app.setAvatarFromReferrer(isActive);
                    break;

                case 55: // setReRegistration
                    Log.d(TAG, "FUNC_RE_REGISTRATION isActivtyStopped " + isActivityStopped + " commandJSON "+ json);
                    // Same rule as setReferrerState: 1 turns re-registration on and any other
                    // value turns it off.
                    int status = json.getInt("state");
                    Log.d(TAG, "FUNC_RE_REGISTRATION state " + status + "value " + (status == 1));
                    app.setReRegistration(status == 1);
                    break;

                case 32: // superhero_campaign
                    Log.d(TAG, "superhero initiated isActivtyStopped " + isActivityStopped + " commandJSON "+ json);

                    if (!isActivityStopped) {
                    }
                    break;

                // fbLike opens the Facebook page, in the app when installed, otherwise in a
                // browser.
                case 33: // fbLike
                    if(!isActivityStopped) {
                        openFacebookPage();
                    }
                    break;

                case 12: // dismiss_progress
                    dismissProgressDialog();
                    break;

                case 18: // get_uuid_async
                    evaluateJs("javascript:bridge.set_uuid('" + app.getAppUserId() + "')");
                    break;

                case 14: // loadNWError
                    showNetworkError();
                    break;

                // launchFb finishes the host activity.
                case 19: // launchFb
                    if(!isActivityStopped) {
                        getActivity().finish();
                    }
                    break;
                case 15: // changeTheme
                    // A missing or non-boolean "isDefault" throws JSONException, caught in
                    // onJsPrompt.
                    boolean isDefaultTheme = json.getBoolean("isDefault");
                    applyStatusBarTheme(isDefaultTheme);
                    break;

                case 16: // sayHello
                    if(!isActivityStopped) {
                        String contact = json.getString("contact");
                        String subject = json.getString("subject");
                        openMailIntent(contact,subject);
                    }
                    break;

                case 17: // showToast
                    if(!isActivityStopped) {
                        String txt = json.getString("message");
                        showToast(txt);
                    }
                    break;

                // Shows a progress dialog with no message and sends the stored re-init values to
                // the page.
                case 13: // get_reinit_params
                    showProgressDialog(null);
                    setParamsOnWebApp();
                    break;

                case 20: // getLaunchedApp
                    String from = "Xpresso";
                    if (fromMessenger) {
                        from = "FB_Messenger";
                    }
                    Log.d(TAG, "app_launched " + from);
                    evaluateJs("javascript:bridge.setLaunchedApp('" + from + "')");
                    break;

                // The state comes as a string; a non-numeric value makes Integer.parseInt throw
                // NumberFormatException, which the JSONException handler in onJsPrompt does not
                // catch.
                case 21: // setPopupState
                    String state = json.getString("state");
                    setPageState(Integer.parseInt(state));
                    break;

                case 22: // shareXpressoOnFB
                    if(!isActivityStopped) {
                        String description = json.getString("text");
                        shareAppLink(description);
                    }
                    break;

                // The page gets the "android:"-prefixed version name, or the fallback text when
                // the package lookup fails.
                case 23: // get_app_version
                    String versionName = getAppVersionString();
                    evaluateJs("javascript:bridge.setAppVersion('" + versionName + "')");
                    break;

                // toggleKeyboard acts only before Lollipop.
                case 25: // showKeypad
                    if(!isActivityStopped) {
                        toggleKeyboard();
                    }
                    break;
                case 26: // hideKeypad
                    if(!isActivityStopped) {
                        hideKeyboard(false);
                    }
                    break;
                // State 0 means the page did not handle the back press, so the native side closes
                // the activity; any other value leaves it open.
                case 24: // closeApp
                    int isHandled = json.getInt("state");
                    Log.d(TAG, "isHandled " + isHandled);
                    if (isHandled == 0) {
                        closeApp();
                    }
                    break;
                case 27: // launchAccessibility
                    if(!isActivityStopped) {
                        boolean accessFlag = json.getBoolean("state");
                        openAccessibilitySettings(accessFlag);
                    }
                    break;
                // Reports whether this app's accessibility service is enabled.
                case 28: // getAccessibilityState

                    boolean accessibilityFlag = isAccessibilityServiceEnabled();
                    Log.d(TAG, "isAccessibilityServiceEnabled flag " + accessibilityFlag);
                    evaluateJs("javascript:bridge.setAccessibilityState(" + accessibilityFlag + ")");
                    break;
                case 29: // fb_invite_to_xpresso
                    Log.d(TAG, "sendFacebookInvite isActivtyStopped " + isActivityStopped + " commandJSON "+ json);
                    if(!isActivityStopped && json != null) {
                        sendFacebookInvite(json);
                    }
                    break;
                case 30: // invite_friend_avatar
                    Log.d(TAG, "sendFacebookInvite isActivtyStopped " + isActivityStopped + " commandJSON "+ json);
                    if(!isActivityStopped && json != null) {
                        showShareFriendDialog(json);
                    }
                    break;
                // The same code is used for language and country; "fr" becomes setLocale("fr",
                // "FR"), and an empty value is ignored.
                case 34: // locale
                    String locale = json.getString("locale");
                    Log.d("HomeScreenFragment", "locale " + locale);
                    if(locale != null && !locale.isEmpty()){
                        setLocale(locale,locale.toUpperCase());
                    }
                    break;
                case 35: // clear_cache
                    clearWebCache();
                    break;
                case 36: // show_video
                    showRewardedVideoAd();
                    break;
                case 37: // show_InterstitialAd
                    showInterstitialAd();
                    break;
                case 38: // show_top_banner
                    showTopBanner();
                    break;
                case 39: // hide_top_banner
                    hideTopBanner();
                    break;
                case 40: // show_bottom_banner
                    showBottomBanner();
                    break;
                case 41: // hide_bottom_banner
                    hideBottomBanner();
                    break;
                // The page sends the colour as an int, used as given for setBackgroundColor.
                case 45: // set_top_banner_bg_color
                    int topBgColor =  json.getInt("color");
                    setTopBannerColor(topBgColor);
                    break;
                case 44: // set_bottom_banner_bg_color
                    int bottomBgColor =  json.getInt("color");
                    setBottomBannerColor(bottomBgColor);
                    break;
                case 43: // set_ad_banner_refresh_rate
                    int refreshRate =  json.getInt("refresh_rate");
                    setAdRefreshRate(refreshRate);
                    break;
                // Stored as the banner bitmask; 0 also hides both banners.
                case 42: // set_banner_flags
                    int flags =  json.getInt("flags");
                    setBannerFlags(flags);
                    break;
                // Facebook and Google logins take no arguments; their results come back through
                // AuthCallback.
                case 50: // firebase_fb_login
                    startFacebookSignIn();
                    break;
                case 53: // firebase_google_login
                    startGoogleSignIn();
                    break;
                // Email and password go to EmailAuthManager; the outcome comes back through
                // AuthCallback.
                case 51: // firebase_custom_login_sign_up
                    String emailSignUp = json.getString("email");
                    String passwordSignUp = json.getString("password");
                    signUpWithEmail(emailSignUp,passwordSignUp);
                    break;
                case 52: // firebase_custom_login_sign_in
                    String emailSignIn = json.getString("email");
                    String passwordSignIn = json.getString("password");
                    signInWithEmail(emailSignIn,passwordSignIn);
                    break;
                case 56: // firebase_custom_login_reset_pwd
                    String emailResetPwd = json.getString("email");
                    resetPassword(emailResetPwd);
                    break;
                case 57: // firebase_logout
                   firebaseLogout();
                    break;
                case 54: // get_invite_code
                    if(!isActivityStopped) {
                        fetchInviteCode();
                    }
                    break;
                // The product ids are read from the "flags" key and go through the 50 ms deferred
                // purchase path.
                case 46: // buy_coins
                    String productIDs = json.getString("flags");
                    postInitInAppPurchase(productIDs);
                    break;
                case 47: // buy_subscription
                     String subId = json.getString("sub_id");
                     postInitSubscription(subId);
                    break;
                // Passes the page's purchases string straight to runPurchaseFlow with no delay.
                case 48: // set_transaction
                    String purcahsesJSON = json.getString("purchases");
                    runPurchaseFlow(purcahsesJSON);
                    break;
                case 49: // check_subscription
                    String subscriptionId = json.getString("sub_id");
                    postCheckSubscription(subscriptionId);
                    break;
                // Needs "data", "db" and "key"; written only when a Firebase user is signed in.
                case 58: // add_collection
                    String addData = json.getString("data");
                    String addCollectionPath = json.getString("db");
                    String key = json.getString("key");
                    addCollection(addData,addCollectionPath,key);
                    break;
                // A null key makes the result reach the page through setCollection.
                case 62: // get_collection_path
                    String collectionPath = json.getString("path");
                    readCollectionPath(collectionPath,null);
                    break;
                // All five keys are required; any missing one throws before anything is written.
                case 60: // append_collection
                    String field_data = json.getString("data");
                    String field_db = json.getString("db");
                    String field_key = json.getString("key");
                    String sub_path = json.getString("sub_collection");
                    String doc_key = json.getString("sub_document");
                    appendDocumentField(field_data,field_db,field_key,sub_path,doc_key);
                    break;
                case 63: // update_document_path
                    String documentPath = json.getString("path");
                    String docData = json.getString("data");
                    // A missing "isRefresh" throws before the update, as with the other required
                    // keys.
                    boolean isRefresh = json.getBoolean("isRefresh");
                    updateDocumentPath(docData,documentPath,isRefresh);
                    break;
                case 64: // register_collection_callback
                    String registerCollectionPath = json.getString("path");
                    registerCollectionCallback(registerCollectionPath);
                    break;
                case 65: // get_document_path
                    String documentPath1 = json.getString("path");
                    readDocumentPath(documentPath1,null);
                    break;
                // A non-null key makes the result reach the page through setCollectionIdentifier.
                case 66: // get_collection_identifier
                    String getcollectionPath = json.getString("path");
                    String getKey = json.getString("key");
                    readCollectionPath(getcollectionPath,getKey);
                    break;
                case 67: // get_document_identifier
                    String getDocumentPath = json.getString("path");
                    String getDocKey = json.getString("key");
                    readDocumentPath(getDocumentPath,getDocKey);
                    break;
                // The page ends the pull-to-refresh spinner it started from onRefresh.
                case 68: // stopPullToRefresh
                    if(swipeRefreshLayout != null){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                // Starts the exchange of the Firebase token for a new app JWT, fetching a Firebase
                // token first when none is stored.
                case 69: // renew_firebase_token
                    renewFirebaseToken();
                    break;
                case 70: // clear_data
                    clearData();
                    break;
                // Unknown methods map to -1 and end here.
                default:
                    Log.d(TAG, "INVALD FUNC " + json);
                    break;

            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        // Inflates the view, applies the stored locale and builds the page URLs before choosing
        // the start page, since resolveStartUrl returns one of those URLs.
        rootView = inflater.inflate(R.layout.fragment_home_screen,
                container, false);
        checkLocale();
        buildWebUrls();
        String startUrl = null;
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        Log.d(TAG, "getPushNotificationToken " + app.getPushNotificationToken() );
        String localCountryCode = app.getLocalCountryCode();
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "getLocalCountryCode " + localCountryCode + " currentTime " + currentTime);

        boolean isUpdated = app.isVersionUpdated();
        Log.d(TAG,"isVersionUpdated "+isUpdated);
        // The version report is sent only until onAppVersionSuccess marks it done;
        // onAppVersionFailure clears the mark again.
        if(!isUpdated) {
            updateAppVersion();
        }

        // resolveStartUrl may start an outside activity and cancel the launch notification before
        // the page loads.
        startUrl = resolveStartUrl(app);
       loadStartPage(startUrl);

        Log.d("HomeScreenFragment", "getPushNotificationToken " + app.getPushNotificationToken() + " updated " + app.isPushNotificationUpdated() + " avatar " + app.getAvatarHash());
        // The push token is saved only when it has not been saved yet, an avatar exists and a
        // token is known.
        if((! app.isPushNotificationUpdated()) && (app.getAvatarHash() != null) && (app.getPushNotificationToken() != null)) {
            savePushNotification();
        }
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // A pull tells the page to refresh; the page stops the spinner later with
        // stopPullToRefresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG,"mSwipeRefreshLayout onRefresh ");
                runJavascript("javascript:bridge.pullToRefresh()");
            }
        });


        // Pull-to-refresh is allowed only while the WebView is at scroll position 0, so pulling
        // down inside scrolled content scrolls the page instead of refreshing.
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.d(TAG,"onScrollChanged "+webView.getScrollY());
                if(webView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                }
                else {
                    swipeRefreshLayout.setEnabled(false);
                }

            }
        });
        /*
         Handle user's touch events
          */
        webView.setOnTouchListener(this);

        return rootView;
    }

    /**
     * Called through the setPopupState command with the page's parsed state.
     */
    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    public int getPageState() {
        return pageState;
    }

    /**
     * Loads the wait page instead of the current URL, and only once the chrome client exists.
     */
    public void reloadUrl(MainApplication app){
        if (webView != null) {
            Log.d(TAG, "reLoadUrl mWebView.geturl " + webView.getUrl());
            Log.d(TAG, "reLoadUrl mWebView.WAIT_URL " + waitUrl);
            if(chromeClient != null) {
                loadUrlOnWebView(waitUrl);
            }

        }
    }

    /** The text as it goes between single quotes in a script; null stays null. */
    private static String jsString(String text) {
        // The backslash is escaped first so the escapes added next are not doubled; the text a'b\
        // becomes a\'b\\ and newlines become \n, so the result fits between single quotes.
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Public so the callbacks and other classes can send scripts; skipped while detached, and run
     * on the UI thread.
     */
    public void runJavascript(final String script) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }
    /**
     * Shows an authenticating dialog before the request; failure callbacks or the upgrade
     * registration callbacks dismiss it.
     */
    public void signUpWithEmail(String email,String password){
        Log.d(TAG, "firebase firebaseSignUpCustomLogin ");
        showProgressDialog(getString(R.string.authenticating_user));
        initAuthHandlers();
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLoginSelected(app,"Custom email signup");
        customAuth.createAccount(email,password);
    }

    /**
     * Same flow as sign-up but calls signIn; success continues into serverUserUpgrade.
     */
    public void signInWithEmail(String email,String password){
        Log.d(TAG, "firebase firebaseSignInCustomLogin ");
        showProgressDialog(getString(R.string.authenticating_user));
        initAuthHandlers();
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLoginSelected(app,"Custom email signin");
        customAuth.signIn(email,password);
    }
    /**
     * The dialog closes in onPasswordResetMailSent or onPasswordResetFailure.
     */
    public void resetPassword(String email){
        Log.d(TAG, "firebase firebaseCustomLoginResetPwd ");
        showProgressDialog(getString(R.string.authenticating_user));
        initAuthHandlers();
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLoginSelected(app,"Custom email reset pwd");
        customAuth.sendPasswordReset(email);
    }

    /**
     * With no stored Firebase token it fetches one first, and the success path of that fetch calls
     * this method again. Otherwise it sends the token to the server, and the answer arrives in
     * onRenewFirebaseSuccess or onRenewFirebaseFailure.
     */
    public void renewFirebaseToken(){
        if(getActivity() != null){
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            Log.d(TAG, "renewFirebaseToken userId " + app.getAppUserId());
            if (app.getFirebaseToken() == null) {
                // Its success renews with the new token.
                getNewFirebaseToken();
                return;
            }
            final AssetConfig assetDownloader = DownloaderFactory.create(getActivity().getApplicationContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
            DownloadCallback callback = new ServerCallback(this);
            // NOT_SENT means the request never left, so only the network toast follows and no
            // callback runs.
            int status = assetDownloader.renewFirebaseToken(getActivity().getApplicationContext(), callback, app.getFirebaseToken(), "YOUR_APP_ID", app.getAppUserId());
            if (status == XpressoApiClient.NOT_SENT) {
                showToast(getString(R.string.network_error));
            }
        }
    }

    /**
     * Starts the Facebook login, logs the choice, then registers the manager and callback that
     * handle its result.
     */
    public void startFacebookSignIn(){
        Log.d(TAG, "firebase firebaseFbLogin ");
        startFacebookLogin();
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLoginSelected(app,"Facebook");
        registerFacebookLogin();
    }

    public void startGoogleSignIn(){
        Log.d(TAG, "firebase firebaseGoogleLogin ");
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        EventReporter.reportLoginSelected(app,"Google");
        registerGoogleLogin();
    }

    /**
     * In the home page state back closes a popup; in any other state the page decides, and it may
     * answer with closeApp state 0 to close the activity.
     */
    public void handleBackPressed() {
        Log.d(TAG, "onBackPressed ");
        if (getPageState() == homePageState) {
            Log.d(TAG, "onBackPressed if ");
            chromeClient.dismissPopup();
        } else {

            Log.d(TAG, "onBackPressed else ");
            runJavascript("javascript:bridge.backPressed()");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivityResult data "+data + " resultCode "+resultCode + " requestCode "+requestCode);
        // Results are passed on by two fixed request codes, and only to a manager that has been
        // created.
        if (requestCode == 64206 && facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 9001 && googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }

    }
    /**
     * Stores the notification fields and sets the pending status; sendNotificationData clears it
     * once the page has the data.
     */
    public void saveNotificationData(String imgUrl, String type, String link, String groupId){
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        app.setNotificationData(imgUrl, type, link, groupId);
        app.setNotificationStatus(true);
    }

    /**
     * On Marshmallow or later without both storage permissions it keeps the command and asks with
     * request code 1; otherwise the host activity shows its share dialog.
     */
    public void handleStoragePayload(JSONObject commandJSON) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
            pendingPermissionJson = commandJSON;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        else if (getActivity() != null && commandJSON != null) {
            SplashScreenActivity activity = (SplashScreenActivity) getActivity();
            activity.showShareDialog(commandJSON);
        }
    }
    /**
     * accessFlag does not affect what happens here; onResume sends the new accessibility state to
     * the page when the user returns.
     */
    public void openAccessibilitySettings(boolean accessFlag) {
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityForResult(intent, 0);

    }

    /**
     * Called from onPageFinished when the notification page loads; the four stored values go in as
     * quoted strings, null ones as 'null', and the pending status is then cleared.
     */
    public void sendNotificationData() {
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        final String imgUrl = app.getNotificationImgUrl();
        final String type = app.getNotificationType();
        final String link = app.getNotificationUrl();
        final String groupId = app.getNotificationGroupId();
        Log.d(TAG, "sendNotificationData imgUrl " + imgUrl + " type " + type + " url " + link + " groupID " + groupId);

        runJavascript("javascript:bridge.loadPageBasedOnNotification(\'" + imgUrl + "\', \'" + type + "\', \'" + link + "\' , \'" + groupId +"\')");
        app.setNotificationStatus(false);

    }
    /**
     * Hands the page's description to the host activity's app link share.
     */
    public void shareAppLink(String description) {
        SplashScreenActivity activity = (SplashScreenActivity) getActivity();
        if (activity != null) {
            activity.shareAppLink(description);
        }
    }

    /**
     * Also resets the status bar to the default theme; an existing dialog is reused, and a null or
     * empty message keeps the dialog's earlier text.
     */
    public void showProgressDialog(String message){
        if (getActivity() != null) {
            setDefaultStatusBar();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            if (message != null && message.length() > 0) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }

    /**
     * Passes the whole command as a string together with the messenger flag to the lazily built
     * ShareGifMessenger.
     */
    public void processInAppMessage(JSONObject commandJSON) {
        if (messageProcessor == null) {
            messageProcessor = new ShareGifMessenger(this);
        }
        messageProcessor.start(commandJSON.toString(), fromMessenger);
    }

    /**
     * The registration state is only raised to READY_TO_USE and never lowered; clearing the
     * referrer flag stops resolveStartUrl from choosing the design page for that reason.
     */
    public void saveAvatar(String avatarString){
        MainApplication app = (MainApplication) AppContextProvider.getAppContext();
        app.setAvatarHash(avatarString);
        if(app.getUserState() < MainApplication.RegistrationState.READY_TO_USE.ordinal()) {
            app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
        }
        if(app.isAvatarFromReferrer()) {
            app.setAvatarFromReferrer(false);
        }
        Log.d(TAG,"saveAvatar isAvatarFromReferrer "+app.isAvatarFromReferrer());
    }

    /**
     * Reacts only to a change from lost (0) to connected (1), such as after onDataConnectionLost,
     * reloading the wait page unless isBackPressed is set, and then records the state as
     * connected.
     */
    public void onNetworkConnected() {
        currentNetworkState = 1;
        Log.d(TAG,"mPrevNWState "+prevNetworkState);
        Log.d(TAG,"NW_DIS_CONNECTED 0");
        Log.d(TAG,"mCurrentNWState "+currentNetworkState);
        Log.d(TAG,"NW_CONNECTED 1");
        if (prevNetworkState == 0
                && currentNetworkState == 1 && getActivity() != null) {

            MainApplication app = (MainApplication) getActivity().getApplication();
            Log.d(TAG, "isBackPressed " + isBackPressed);
            if (!isBackPressed) {
                reloadUrl(app);
            }
            prevNetworkState = 1;
        }
    }

    /**
     * Marks the network as lost so the next onNetworkConnected reloads, and asks the host to show
     * its network fragment.
     */
    public void onDataConnectionLost() {
        Log.d(TAG, "XpressoWebClient onDataConnectionLost isBackPressed " + isBackPressed);
        prevNetworkState = 0;
        isBackPressed = false;
        if (getActivity() != null) {
            SplashScreenActivity activity = (SplashScreenActivity) getActivity();
            activity.displayNetworkFragment();
        }

    }

    /**
     * Toggles the soft keyboard after 50 ms, and only before Lollipop.
     */
    public void toggleKeyboard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 50);
        }
    }
    /**
     * Returns "android:" plus the package versionName, for example "android:2.3"; if the package
     * lookup fails it returns the fallback text without the prefix.
     */
    public String getAppVersionString() {
        String appVersion = "1.0.4";
        try {
            appVersion = "android:" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Sets the field back to null so the next showProgressDialog creates a new dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A stored banner value of -1 is replaced with the default bitmask 62; the banner colours and
     * the AdManager are set here, so ad commands depend on this callback having run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityStopped = false;
        if(getActivity() != null) {
            MainApplication app = (MainApplication) getActivity().getApplication();
            if (app.getEnabledBanners() == -1) {
                app.setEnabledBanners(62);
            }
            EventReporter.reportPageLoadStarted(app, HomeScreenFragment.class.getSimpleName());
        }
        topBannerColor = getResources().getColor(R.color.primary);
        bottomBannerColor = getResources().getColor(R.color.bottom_banner_bg);
        adManager = new AdManager(getActivity());
    }
    /**
     * Frees the ad manager and the WebView, closes the GIF loader and marks the fragment stopped
     * so later commands skip their UI work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adManager != null) {
            adManager.destroy();
        }
        if(webView!= null){
            webView.destroy();
        }
        dismissGifProgress();
        isActivityStopped = true;
        if(getActivity() != null) {
            MainApplication app = (MainApplication) getActivity().getApplication();
            EventReporter.reportPageLoadFinished(app, HomeScreenFragment.class.getSimpleName());
        }
    }

    /**
     * Marks the fragment stopped so commands that open UI are ignored after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isActivityStopped = true;
        super.onDestroy();
    }

    /**
     * Reopens the gate on UI commands after onStop.
     */
    @Override
    public void onStart(){
        super.onStart();
        isActivityStopped = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                          final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage request from handleStoragePayload; only the first result
        // is checked.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    if (pendingPermissionJson != null) {
                        // Replays the share command that was waiting for the permission.
                        handleStoragePayload(pendingPermissionJson);
                    }
                } else {
                    // Permission denied, need to exit
                    Toast.makeText(AppContextProvider.getAppContext(), "You declined to allow the app to access your camera", Toast.LENGTH_SHORT).show();
                    // Denying the request ends the host activity after the toast.
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * The host activity shows the dialog; a null command or a detached fragment does nothing.
     */
    public void showShareFriendDialog(JSONObject commandJSON) {
        if (getActivity() != null && commandJSON != null) {
            SplashScreenActivity activity = (SplashScreenActivity) getActivity();
            activity.showShareFriendDialog(commandJSON);
        }
    }

    /**
     * The GIF dialog is built once from the assets path plus "/pageload.gif" and cannot be
     * cancelled by the user; any error while building or showing it is only logged.
     */
    public void showGifProgress() {
        if(getActivity() != null) {
            MainApplication app = (MainApplication)  getActivity().getApplication();
            String loc = app.getAssetsPath();
            Log.d(TAG,"showCustomProgress loc "+loc);
            try {
                Log.e(TAG,"showGifProgressDialog ");
                if(gifProgressDialog == null) {
                    gifProgressDialog = new GifLoadingDialog(getActivity(), loc+"/pageload.gif", true, R.style.transparent_bg);
                }
                gifProgressDialog.setCancelable(false);
                gifProgressDialog.show();
            }catch (Exception e){
                Log.e(TAG,"showCustomProgress exception "+e);
            }
        }
    }
    /**
     * Closes the GIF loader only when it exists and is showing, so repeated calls do nothing.
     */
    private void dismissGifProgress(){
        Log.e(TAG,"dismissGifDialog");
        if(gifProgressDialog != null) {
            if (gifProgressDialog.isShowing()) {
                gifProgressDialog.dismiss();
            }

        }
    }
    /**
     * Pauses ads with the fragment; onResume resumes them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        isActivityStopped = true;
    }
    /**
     * After any page has finished loading, each resume sends the current accessibility state, for
     * example after returning from the accessibility settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adManager != null) {
            adManager.resume();
        }
        Log.d(TAG,"onResume mWebView "+webView);
        Log.d(TAG,"onResume isPageLoadedafterUpgrade "+isPageLoadedAfterUpgrade);
        if(webView != null) {
            if(isPageLoadedAfterUpgrade){
                boolean accessibilityFlag = isAccessibilityServiceEnabled();
                Log.d(TAG, "onResume isAccessibilityServiceEnabled flag " + accessibilityFlag);
                runJavascript("javascript:bridge.setAccessibilityState(" + accessibilityFlag + ")");
            }

        }
    }

    /**
     * Watches page loads for the loader, notifications, ads and history, serves some library files
     * locally and sends some links to other apps.
     */
    class PageWebViewClient extends WebViewClient {

        private PageWebViewClient() {
        }

        /**
         * Starts the intent only when an activity can handle it; otherwise it shows the
         * unable_start_app toast.
         */
        private void startIntentSafely(Intent intent) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.unable_start_app, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "XpressoWebClient onPageFinished " + url + " time taken " + System.currentTimeMillis());
            dismissGifProgress();
            Log.d(TAG, "onPageFinished NOTIFICATION_URL" + notificationUrl +" url " + url);
            if(url.contains(notificationUrl)){
                sendNotificationData();
            }
            isPageLoadedAfterUpgrade = true;
            SplashScreenActivity activity = (SplashScreenActivity) getActivity();
            if (activity != null) {
                MainApplication mainApplication = (MainApplication) getActivity().getApplication();
                EventReporter.reportPageLoadFinished(mainApplication, url);
            }
            // Reaching group home initializes ads and shows a rewarded video that is still
            // pending.
            if (url.contains(groupHomeHash)) {
                isGroupHomePage = true;
                adManager.initialize();
                adManager.setCurrentAdType(AdType.RewaredVideo);
                adManager.showPending();
            }
            if(!url.contains(avDesignUrl)){
                isGroupHomePage = false;
            }

            // The first URL is always recorded; later ones move the old current URL to previous
            // unless they are the wait page, the same URL or the root. For example gender, then
            // group home, then wait leaves current as group home and previous as gender.
            if(currentPageUrl == null) {
                currentPageUrl = url;
            }else if(!(url.equals(waitUrl) || (currentPageUrl.equals(url))|| url.equals(xpressoRootUrl))){
                previousPageUrl = currentPageUrl;
                currentPageUrl = url;

            }
            Log.d(TAG, "onPageFinished url "+ url);
            Log.d(TAG, "onPageFinished currentPageLoaded "+ currentPageUrl);
            Log.d(TAG, "onPageFinished previousPageLoaded "+previousPageUrl);
            // Finishing at the bare root URL steps back to the page before it.
            if(url.equals(xpressoRootUrl)){
                webView.goBack();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "XpressoWebClient onPageStarted " + url + " time taken " + System.currentTimeMillis());
            if(url != null && (url.contains(genderHash) || url.contains(groupHomeHash) || url.contains(notificationUrl))
                    && getActivity() != null) {
                    showGifProgress();
            }
            if (getActivity() != null) {
                MainApplication mainApplication = (MainApplication) getActivity().getApplication();
                EventReporter.reportPageLoadStarted(mainApplication, url);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError dep errorCode " + errorCode + " error msg " + description);
            if (!description.contains("ERR_CONTENT_DECODING_FAILED") && !description.contains("ERR_CONTENT_LENGTH_MISMATCH")) {
                SplashScreenActivity activity = (SplashScreenActivity) getActivity();
                activity.displayNetworkFragment();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(TAG, "onReceivedError errorCode " + error.getErrorCode() + " error msg " + error.getDescription().toString());
            String err = error.getDescription().toString();
            if (!err.contains("ERR_CONTENT_DECODING_FAILED") && !err.contains("ERR_CONTENT_LENGTH_MISMATCH")) {
                SplashScreenActivity activity = (SplashScreenActivity) getActivity();
                activity.displayNetworkFragment();
            }
        }

        /**
         * HTTP error responses are ignored and the page handles them itself.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            boolean analyticsRequest = url.contains("google-analytics");
            boolean colorsRequest = url.contains("colors");

            if(url == null || ! url.contains("/libs/")){
                return super.shouldInterceptRequest(view, request);
            }
            if(url != null && ! url.contains("/libs/") && !analyticsRequest && !colorsRequest){
                Log.d(TAG, "super shouldInterceptRequest is getting called" + url);
                return super.shouldInterceptRequest(view, request);
            }

            String fileExt = WebAssetHelper.getInstance().getFileExtension(url);
            if (!WebAssetHelper.getInstance().getSupportedExtensions().contains(fileExt)) {
                Log.d(TAG, "super shouldInterceptRequest is getting called" + url);
                return super.shouldInterceptRequest(view, request);
            }

            String assetFile = WebAssetHelper.getInstance().getLocalAssetPath(url);
            if (StringSplitter.isEmpty(assetFile)) {
                Log.d(TAG, "super shouldInterceptRequest is getting called" + url);
                return super.shouldInterceptRequest(view, request);
            }

            String mime = WebAssetHelper.getInstance().getMimeType(fileExt);
            if (StringSplitter.isEmpty(mime)) {
                Log.d(TAG, "super shouldInterceptRequest is getting called" + url);
                return super.shouldInterceptRequest(view, request);
            }

            try {
                Log.e(TAG, assetFile);
                return WebAssetHelper.getInstance().getAssetResponse(getActivity(), assetFile, mime, "UTF-8");
            } catch (Exception e) {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            boolean analyticsRequest = url.contains("google-analytics");
            boolean colorsRequest = url.contains("colors");

            if(url == null || ! url.contains("/libs/")){
                return super.shouldInterceptRequest(view, url);
            }
            if(url != null && ! url.contains("/libs/") && !analyticsRequest && !colorsRequest){
                return super.shouldInterceptRequest(view, url);
            }

            String fileExt = WebAssetHelper.getInstance().getFileExtension(url);
            if (!WebAssetHelper.getInstance().getSupportedExtensions().contains(fileExt)) {
                return super.shouldInterceptRequest(view, url);
            }

            String assetFile = WebAssetHelper.getInstance().getLocalAssetPath(url);
            if (StringSplitter.isEmpty(assetFile)) {
                return super.shouldInterceptRequest(view, url);
            }

            String mime = WebAssetHelper.getInstance().getMimeType(fileExt);
            if (StringSplitter.isEmpty(mime)) {
                return super.shouldInterceptRequest(view, url);
            }

            try {
                Log.e(TAG, assetFile);
                return WebAssetHelper.getInstance().getAssetResponse(getActivity(), assetFile, mime, "UTF-8");
            } catch (Exception e) {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bReturn = true;
            if (url.contains("terms.html")) {
                Intent intent = IntentUtils.viewIntent(url);
                startIntentSafely(intent);
            } else if (url.contains("privacy.html")) {
                Intent intent = IntentUtils.viewIntent(url);
                startIntentSafely(intent);
            } else if (url.startsWith("mailto:")) {

                // The address runs from after the first ':' to before the first '?', and the
                // subject is everything after the first '='; "mailto:NAME?subject=Hi" gives
                // address "NAME" and subject "Hi".
                String email = url.substring(url.indexOf(":") + 1, url.contains("?") ? url.indexOf("?") : url.length());
                String subject = url.contains("=") ? url.substring(url.indexOf("=") + 1, url.length()) : "";
                Intent emailIntent = IntentUtils.emailIntent(email, subject);
                List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

                boolean isIntentSafe = false;
                if (resInfo != null) {
                    isIntentSafe = resInfo.size() > 0;
                }
                if (isIntentSafe) {
                    startActivity(Intent.createChooser(emailIntent, HomeScreenFragment.this.getResources().getString(R.string.intent_email_msg)));
                } else {
                    Toast.makeText(getActivity(), HomeScreenFragment.this.getResources().getString(R.string.email_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                bReturn = false;
                Log.d(TAG, "shouldOverrideUrlLoading url " + url);
                if (url.contains("play.google.com")) {
                    Log.d(TAG, "Play store launched ");
                    Intent intent = IntentUtils.viewIntent(url);
                    startIntentSafely(intent);
                    bReturn = true;
                }
            }
            return bReturn;
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d("HomeScreenFragment","onTouch motionEvent.getAction() "+motionEvent.getAction() + " scrolly "+view.getScrollY());
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouch view.getScrollY() " + view.getScrollY());
                if (view.getScrollY() <= 0) {
                    view.scrollTo(0,1);
                    swipeRefreshLayout.setEnabled(false);
                }
                break;

        }
        return false;
    }


    /**
     * Success paths continue into serverUserUpgrade; failure paths toast, log and, in most cases,
     * tell the page through setLoginFailed and close the progress dialog.
     */
    class AuthCallback extends AuthCallbackAdapter {

        private AuthCallback() {
        }

        /**
         * The progress dialog stays open here; the upgrade registration callbacks close it.
         */
        @Override
        public void onEmailLoginSuccess(String firebaseToken) {
            Log.d(TAG, "onCustomSignInSuccess");
            if (getActivity() != null) {
                serverUserUpgrade(firebaseToken);
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginSuccess(app,"Custom email");

            }
        }

        @Override
        public void onEmailLoginFailure(int errorCode, String details) {
            Log.d(TAG, "onCustomSignInFailure " + details);
            if(getActivity() != null) {
                // Code 812 shows the email_already_used string; any other code is shown as wrong
                // credentials.
                if(errorCode == 812){
                    showToast(getActivity().getString(R.string.email_already_used));
                }else {
                    showToast(getActivity().getString(R.string.wrong_credentials));
                }
                runJavascript("javascript:bridge.setLoginFailed()");
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Custom signin "+details);
                dismissProgressDialog();
            }
        }

        @Override
        public void onPasswordResetMailSent(String email) {
            Log.d(TAG, "onCustomResetPasswordMailSuccess "+email);
            if(getActivity() != null) {
                showToast(getActivity().getString(R.string.pwd_reset_msg));
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginSuccess(app,"Custom email reset pwd success ");
                dismissProgressDialog();

            }
        }

        @Override
        public void onPasswordResetFailure(int errorCode, String details) {
            Log.d(TAG, "onCustomResetPasswordMailFailure "+ details);
            if(getActivity() != null) {
                showToast(getActivity().getString(R.string.pwd_reset_failed_msg));
                runJavascript("javascript:bridge.setLoginFailed()");
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Custom email reset pwd failed: "+details);
                dismissProgressDialog();
            }
        }

        @Override
        public void onVerificationMailSent(String email) {
            Log.d(TAG, "onCustomVerificationMailSuccess "+email);
            if(getActivity() != null) {
                showToast(getActivity().getString(R.string.verification_mail_sent_msg));
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginSuccess(app,"Custom email verification sent");
                dismissProgressDialog();
            }
        }

        @Override
        public void onVerificationFailure(int errorCode, String details) {
            Log.d(TAG, "onCustomVerificationMailFailure "+details);
            if(getActivity() != null) {
                showToast(getActivity().getString(R.string.verification_mail_failed_msg));
                runJavascript("javascript:bridge.setLoginFailed()");
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Custom email verification failed: "+details);
                dismissProgressDialog();
            }


        }

        @Override
        public void onAccountCreationFailure(int errorCode) {
            Log.d(TAG, "onCustomCreateAccountFailure " + errorCode);
            if (getActivity() != null) {
                showToast(getActivity().getString(R.string.general_error_string));
                runJavascript("javascript:bridge.setLoginFailed()");
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Custom email sign up failed");
                dismissProgressDialog();
            }

        }

        @Override
        public void onGoogleLoginSuccess(String firebaseToken) {

            Log.d(TAG, "onGoogleLoginSuccess");
            serverUserUpgrade(firebaseToken);
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            EventReporter.reportLoginSuccess(app,"Google");
        }

        @Override
        public void onGoogleLoginFailure(int errorCode, String errorMsg) {
            Log.d(TAG, "onGoolgeLoginFailure errorCode " + errorCode + " errorMsg "+errorMsg);
            if (getActivity() != null) {
                // Code 824 shows the gemail_null string; others show the general error.
                if (errorCode == 824) {
                    showToast(getActivity().getString(R.string.gemail_null));
                }
                else {
                    showToast(getActivity().getString(R.string.general_error_string));
                }
                runJavascript("javascript:bridge.setLoginFailed()");
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Google: "+errorMsg);
            }
        }

        @Override
        public void onFacebookLoginFailure(int errorCode,String details) {
            Log.d(TAG, "onFbRegistrationFailure "+details);
            if (getActivity() != null) {
                // Codes 821, 822 and 823 each show their own string resource; any other code shows
                // the general error.
                if (errorCode == 821) {
                    showToast(getActivity().getString(R.string.facebook_setup_email_msg));
                }
                else if (errorCode == 822){
                    showToast(getActivity().getString(R.string.email_collision_error_msg));
                }
                else if (errorCode == 823){
                    showToast(getActivity().getString(R.string.email_already_registered_error_msg));
                }
                else {
                    showToast(getActivity().getString(R.string.general_error_string));
                }
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Facebook: "+details);
                runJavascript("javascript:bridge.setLoginFailed()");
            }
        }

        @Override
        public void onFacebookLoginSuccess(String firebaseToken, String emailId) {
            Log.d(TAG,"onFbRegistrationSuccess emailId "+emailId);
            // A Facebook login with no email address is rejected: the page is told and the
            // Firebase session is signed out.
            if(emailId == null){
                runJavascript("javascript:bridge.setFbLoginFailed()");
                if(firebaseAuth != null ) {
                    firebaseAuth.signOut();
                }
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginFailed(app,"Facebook emailid not found");
            }
            else {
                serverUserUpgrade(firebaseToken);
                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                EventReporter.reportLoginSuccess(app,"Facebook");
            }

        }

    }
    /**
     * Turns Firestore results into bridge calls; it checks the outer fragment is attached before
     * using the weak reference.
     */
    class CollectionCallback extends NoOpTrackingListener{

        private WeakReference<HomeScreenFragment> fragmentRef = null;

        public CollectionCallback(final HomeScreenFragment fragment){
            fragmentRef = new WeakReference<HomeScreenFragment>(fragment);
        }
        @Override
        public void onResult(int errorCode, String refresh, String json) {
            if (getActivity() != null) {
                Log.e(TAG, "onCollectionCallbackListenerAddData " + json + " isRefresh " + refresh);
                fragmentRef.get().runJavascript("javascript:bridge.collectionCallbackListenerAdd( "+ errorCode+ ",'" + jsString(json) + "','"+ refresh +"')");
            }
        }

        @Override
        public void onDetail(int errorCode, String path, String json,String key) {
            if (getActivity() != null) {
                Log.e(TAG, "onReadUserFailure " + json);
                if(key != null){
                    fragmentRef.get().runJavascript("javascript:bridge.setCollectionIdentifier(" + null + ",'" + path + "','"+ key +"')");
                }
                else {
                    fragmentRef.get().runJavascript("javascript:bridge.setCollection(" + null + ",'" + path + "')");
                }

            }
        }

        @Override
        public void onCompleted() {

            Log.d(TAG, "onWriteUserSuccess");
        }

        @Override
        public void onFailed(int errorCode, String message) {
            Log.e(TAG, "onWriteUserFailure " + message);
        }

        @Override
        public void onStatusChanged(int errorCode, String path, boolean isRefresh) {
            if (getActivity() != null) {
                fragmentRef.get().runJavascript("javascript:bridge.updateDbResult( "+ errorCode + ",'"+ path +"',"+isRefresh +")");
                Log.e(TAG, "onUpdateDocumentSuccess " + path + " isRefresh " + isRefresh);
            }
        }

        @Override
        public void onUpdate(int errorCode, String path, boolean isRefresh) {
            if (getActivity() != null) {
                fragmentRef.get().runJavascript("javascript:bridge.updateDbResult( "+ errorCode + ",'"+ path+"',"+isRefresh +")");
                Log.e(TAG, "onUpdateDocumentFailure " + path + " isRefresh " + isRefresh);
            }
        }

        @Override
        public void onAction(final String data, String collection, String key) {
            Log.d(TAG, "onReadUserSuccess isUpgradeRegistration " + upgradeRegistration + " data " + data +" db "+collection);

            if (getActivity() != null) {
                if(upgradeRegistration){
                    upgradeRegistration = false;
                    firebaseAuth = FirebaseAuth.getInstance();
                    String userId = "undefined";
                    if (firebaseAuth.getCurrentUser() != null) {
                        userId = firebaseAuth.getCurrentUser().getUid();
                    }
                    MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                    boolean isGemail = false;
                    if(data != null && !data.isEmpty() && data.length() > 10){
                        isGemail = true;
                    }
                    Log.d(TAG, "Reregistration script for user " + userId + " " + isGemail);
                    runJavascript("javascript:bridge.setLoginStatus(true,\"" + app.getAvatarHash() + "\",\"" + app.getAuthToken() + "\",\"" + userId + "\"," + isGemail + ")");
                }else {
                    String txt = "setCollectionIdentifier('" + data + "','" + collection +"','"+key+"')";
                    Log.d(TAG, "onReadUserSuccess setCollectionIdentifier " + key + " txt " + txt);
                    if(key != null){
                        runJavascript("javascript:bridge.setCollectionIdentifier('" + jsString(data) + "','" + collection + "','"+key+"')");
                    }
                    else {
                        runJavascript("javascript:bridge.setCollection('" + jsString(data) + "','" + collection + "')");
                    }
                }
            }
        }
    }
    /**
     * Handles server replies; token expiry (498) on version or push saves starts a JWT renewal
     * recorded in pendingRenewAction, and onRenewSuccess then repeats the failed request.
     */
    class ServerCallback extends DownloadCallback {

        private WeakReference<HomeScreenFragment> fragmentRef = null;

        ServerCallback(final HomeScreenFragment fragment) {
            fragmentRef = new WeakReference<HomeScreenFragment>(fragment);
        }
        @Override
        public void onError(int errorCode, int token) {
            Log.e(TAG, " onError errorCode = " +errorCode +" Token = "+token);
        }

        @Override
        public void onAppVersionSuccess(int token, int statusCode,String data) {
            Log.d(TAG, " onAppVersionSuccess statusCode = " +statusCode +" response = "+data);
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            app.setVersionUpdated(true);
        }

        @Override
        public void onRenewFailure(int token, int statusCode) {
            Log.e(TAG, " onRenewFailure errorCode = " +statusCode);
        }

        @Override
        public void onUpgradeRegistrationFailure(int token, int errorCode) {
            Log.e(TAG, " onUpgradeRegistrationFailure errorCode = " + errorCode);
            if (getActivity() != null) {
                fragmentRef.get().showToast(fragmentRef.get().getString(R.string.general_error_string));
                dismissProgressDialog();
                runJavascript("javascript:bridge.setLoginFailed()");
            }
        }

        @Override
        public void onUpgradeRegistrationSuccess(int token, int statusCode,String response) {
            Log.e(TAG, " onUpgradeRegistrationSuccess statusCode = " + statusCode);
            dismissProgressDialog();
                if (fragmentRef != null && fragmentRef.get() != null) {
                    if (getActivity() != null) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String userID = jsonObject.getString("userId");
                                String userSecurityToken = jsonObject.getString("userSecret");
                                String newJWT = jsonObject.getString("authToken");
                                MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                                app.setUserCredentials(userID, userSecurityToken, newJWT);
                                app.setUserState(MainApplication.RegistrationState.REGISTRATION_AVATAR_PENDING.ordinal());
                                app.setUpgradeState(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal());
                                app.setRegistrationTime(System.currentTimeMillis());
                                app.saveRegistration();

                                if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {
                                    firebaseAuth.getCurrentUser().getIdToken(true);
                                }
                                app.refreshFirebaseToken();

                                // extraData and its avatar are optional; a missing one is only
                                // logged and the stored avatar hash stays.
                                try {
                                    JSONObject extraData = jsonObject.getJSONObject("extraData");
                                    String avatar = extraData.getString("avatar");
                                    Log.d(TAG, "Reregistration avatar string " + avatar);
                                    if (avatar != null) {
                                        app.setAvatarHash(avatar);
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSONException " + e);

                                }
                                Log.d(TAG, "onUpgrade string " + FirebaseAuth.getInstance().getCurrentUser());
                                firebaseAuth = FirebaseAuth.getInstance();
                                String userId = "undefined";
                                if (firebaseAuth.getCurrentUser() != null) {
                                    userId = firebaseAuth.getCurrentUser().getUid();
                                }
                                upgradeRegistration = true;
                                // Reads a path such as "users/UID/profile"; when there is no
                                // Firebase user, readCollectionPath does nothing.
                                readCollectionPath(getDbCollection()+"/"+userId+"/profile",null);

                            } catch (JSONException e) {
                                Log.e(TAG, "Exception onUpgradeRegistrationSuccess " + e);
                                fragmentRef.get().showToast(fragmentRef.get().getString(R.string.general_error_string));
                            }
                        } else {
                            fragmentRef.get().showToast(fragmentRef.get().getString(R.string.general_error_string));
                        }
                    }
                }
        }

        @Override
        public void onRenewFirebaseFailure(int token, int errorCode) {
            Log.e(TAG, "onRenewFirebaseFailure errorCode" +errorCode);
            if(errorCode == 401){
                getNewFirebaseToken();
            }
            else {
                runJavascript("javascript:bridge.renew_firebase_token_failure(400)");
                fragmentRef.get().showToast(fragmentRef.get().getString(R.string.general_error_string));
            }
        }

        @Override
        public void onRenewFirebaseSuccess(int token, int statusCode,String data) {
            Log.d(TAG,"onRenewFirebaseSuccess statusCode "+statusCode);
            if (data != null){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String JWT = jsonObject.getString("authToken");
                    MainApplication app = (MainApplication) AppContextProvider.getAppContext();
                    app.setAuthToken(JWT);
                    Log.d(TAG,"onRenewFirebaseSuccess newJWT stored");
                    runJavascript("javascript:bridge.renew_firebase_token_success('" +app.getAuthToken() + "')");
                } catch (JSONException e) {
                    Log.e(TAG, "onRenewFirebaseSuccess exception " + e);
                    runJavascript("javascript:bridge.renew_firebase_token_failure(400)");
                    fragmentRef.get().showToast(fragmentRef.get().getString(R.string.general_error_string));
                }
            }
        }

        @Override
        public void onSavePushNotificationFailure(int token, int statusCode) {
            Log.e(TAG, " onSavePushNotificationFailure statusCode = " +statusCode +" Token = "+token);
            if (statusCode == 498) {
                pendingRenewAction = pushNotificationRequest;
                // Latest JWT token from app as it could be expired already!
                String jwtToken = ((MainApplication) AppContextProvider.getAppContext()).createJwt();
                fragmentRef.get().renewAuthToken(jwtToken);
            }


        }

        @Override
        public void onSavePushNotificationSuccess(int token, int statusCode,String response) {
            Log.e(TAG, " onSavePushNotificationSuccess statusCode = " +statusCode +" response = "+response);
            MainApplication app = (MainApplication) AppContextProvider.getAppContext();
            app.setPushNotificationUpdated(true);
        }

        @Override
        public void onRenewSuccess(int token, int statusCode, String response) {
            Log.e(TAG, " onRenewSuccess statusCode = " +statusCode);
            if(getActivity() != null) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String newToken = jsonObject.getString("token");
                        MainApplication app = (MainApplication) AppContextProvider.getAppContext();

                        // The stack frames are joined into one string for the JWT update analytics
                        // event.
                        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                        String stackTrace = "";
                        for (StackTraceElement element : elements) {
                            stackTrace += element;
                        }

                        EventReporter.reportJwtTokenUpdate(app,stackTrace);
                        app.setAuthToken(newToken);
                        if (pendingRenewAction != null && pendingRenewAction.equals(appVersionRequest)) {
                            fragmentRef.get().updateAppVersion();
                        }
                        else if(pendingRenewAction != null && pendingRenewAction.equals(pushNotificationRequest)){
                            fragmentRef.get().savePushNotification();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "onRenewSuccess " + e);
                    }
                }
            }
        }

        @Override
        public void onAppVersionFailure(int token, int errorCode) {
            Log.e(TAG, " onAppVersionFailure errorCode = " +errorCode);
            if (errorCode == 498 && getActivity() != null && fragmentRef != null && fragmentRef.get() != null) {
                pendingRenewAction = appVersionRequest;
                // Latest JWT token from app as it could be expired already!
                String jwtToken = ((MainApplication) getActivity().getApplication()).createJwt();
                fragmentRef.get().renewAuthToken(jwtToken);
            } else if (getActivity() != null) {
                MainApplication app = (MainApplication) getActivity().getApplication();
                app.setVersionUpdated(false);
            }
        }

        @Override
        public void onInviteCodeFailure(int token, int errorCode) {
            Log.e(TAG, "onInviteCodeFailure errorCode " +errorCode);
            if(getActivity() != null) {
                // Code 400 shows the server-unavailable message; any other code shows the general
                // error.
                if (errorCode == 400) {
                    showToast(getString(R.string.xpresso_server_unavailable_msg));
                } else {
                    showToast(getString(R.string.general_error_string));
                }
            }
        }

        @Override
        public void onInviteCodeSuccess(int token, int status, String response) {
            Log.d(TAG,"onInviteCodeSuccess status "+status + " response "+response);
            if(response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("inviteCode");
                    Log.d(TAG,"onInviteCodeSuccess inviteCode "+code);
                } catch (JSONException e) {
                    Log.e(TAG,"JSONException "+e);
                }
            }
        }

    }


    /**
     * Reports each banner lifecycle event to analytics with the placement given at construction.
     */
    class BannerAdListener extends AdListener {
        String placement;
        BannerAdListener(String placement){
            this.placement = placement;
        }
        private void reportAdEvent(String event){
            if(getActivity() != null) {
                MainApplication app = (MainApplication) getActivity().getApplication();
                if (app != null) {
                    EventReporter.reportAdEvent(app, placement, event);
                }
            }
        }
        @Override
        public void onAdLoaded() {
            reportAdEvent("BANNER_AD_LOADED");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            reportAdEvent("BANNER_AD_LOAD_FALIED");
        }

        @Override
        public void onAdOpened() {
            reportAdEvent("BANNER_AD_OPENED");
        }

        @Override
        public void onAdLeftApplication() {
            reportAdEvent("BANNER_AD_LEFT_APPLICATION");
        }

        @Override
        public void onAdClosed() {
            reportAdEvent("BANNER_AD_CLOSED");
        }
    }

    /**
     * Holds the fragment weakly, so messages that arrive after it has been collected are dropped;
     * arg1 must be a valid MessageType ordinal, as the post methods set it.
     */
    class MessageHandler extends Handler {
        private final WeakReference<HomeScreenFragment> fragmentRef;

        public MessageHandler(final HomeScreenFragment fragment) {
            super();
            fragmentRef = new WeakReference<HomeScreenFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageType mt = MessageType.values()[msg.arg1];
            if (fragmentRef == null || fragmentRef.get() == null){
                return;
            }
            HomeScreenFragment hsf = fragmentRef.get();
            switch (mt) {
                case AD_TOP_BANNER_REFRESH:
                    hsf.showTopBanner();
                    break;
                case AD_BOTTOM_BANNER_REFRESH:
                    hsf.showBottomBanner();
                    break;
                case INIT_INAPP_PURCHASE:
                    hsf.initInAppPurchase((String)msg.obj);
                    break;
                case INIT_SUBSCRIPTION:
                    hsf.initSubscription((String)msg.obj);
                    break;
                case CHECK_SUBSCRIPTION:
                    hsf.checkSubscription((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

}
