package com.welvatix.xpresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.welvatix.xpresso.fragments.HomeScreenFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.XpressoServer;
import unnamed.AppContextProvider;
import unnamed.XpressoApiClientTest;

/**
 * The app's start, as a user starts it: the server replacement on loopback, the launcher activity
 * of the manifest, the main looper run past the splash. It prints what the screen shows and writes
 * a screenshot to target/start-screen.png (README "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * One server per test class, shared by every test in it and by SignInTest through the static
     * helpers.
     */
    private static XpressoServer server;

    /** The settings are read when the app starts, so the server is up before. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server's file directory. Tests that put files here can fetch them from the server
        // under /files/.
        File files = new File("target/server-files");
        files.mkdirs();
        server = XpressoServer.start(0, files);
        // System properties are process-wide. Any test that changes one must restore it, which
        // pointAppAt does for all three.
        pointAppAt(server);
    }

    static void pointAppAt(XpressoServer server) {
        System.setProperty("xpresso.server", server.getBaseUrl());
        System.setProperty("xpresso.media", server.getBaseUrl() + "/media/");
        System.setProperty("xpresso.shortener", server.getBaseUrl() + "/shorten");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Lets the answers of the requests still in flight reach the main looper, which is reset after
     * the test: the client counts a request as in flight until its answer is handled.
     */
    @After
    public void settle() throws Exception {
        settleRequests();
    }

    static void settleRequests() throws Exception {
        // At most about 300 ms. An answer that takes longer reaches the looper after this, in a
        // later test.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // A 10000 ms deadline on the wall clock, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // The looper's clock moves 100 ms per round so delayed posts run. The 20 ms sleep lets
            // background threads post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the deadline, so a condition met in the last round still passes.
        assertTrue("timed out", condition.call());
    }

    /** Starts the launcher activity that the manifest names, and runs it past the splash. */
    static SplashScreenActivity launch(Intent intent) throws Exception {
        XpressoApiClientTest.cancelRequestsInFlight();
        // The class comes from the intent, so the same helper also launches notification intents.
        // The cast below fails if that class is not a SplashScreenActivity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // The looper's clock moves by the splash_timer resource, so the splash's delayed step runs
        // before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.getResources().getInteger(R.integer.splash_timer)));
        return (SplashScreenActivity) activity;
    }

    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static HomeScreenFragment home(SplashScreenActivity activity) {
        Fragment top = activity.getFragmentFromBackStack();
        // Null until the home fragment is on top and has its view, so callers can poll on it.
        return top instanceof HomeScreenFragment && top.getView() != null ? (HomeScreenFragment) top : null;
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String homeUrl(SplashScreenActivity activity) {
        HomeScreenFragment home = home(activity);
        WebView webView = home == null ? null : webView(home.getView());
        return webView == null ? null : webView.getUrl();
    }

    private static void printTexts(View view, StringBuilder out) {
        // A hidden view is skipped with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void freshInstallRegistersAndShowsTheGenderPage() throws Exception {
        final SplashScreenActivity activity = launch(launchIntent());
        runUntil(() -> homeUrl(activity) != null);

        View window = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("Screen of " + activity.getClass().getSimpleName() + "\n");
        screen.append("  fragment on top: ").append(activity.getFragmentFromBackStack().getClass().getSimpleName()).append('\n');
        printTexts(window, screen);
        screen.append("  web page: ").append(homeUrl(activity)).append('\n');
        // The bitmap takes the size of the decor view. NATIVE graphics mode makes draw fill in
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.append("  screenshot: target/start-screen.png\n");
        System.out.print(screen);

        MainApplication app = (MainApplication) activity.getApplication();
        assertSame(app, AppContextProvider.getAppContext());
        assertNotNull(app.initAppEventsTracking());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
        // The shortened link arrives after the home screen shows, so it is polled for.
        runUntil(() -> app.getAppShortenUrl() != null);
        assertTrue(app.getAppShortenUrl().startsWith(server.getBaseUrl() + "/s/"));
        assertEquals(MainApplication.RegistrationState.REGISTRATION_AVATAR_PENDING.ordinal(), app.getUserState());
        assertNotNull(app.createJwt());
        assertTrue(homeUrl(activity), homeUrl(activity).contains("#/gender?src=Xpresso&token=" + app.getAuthToken()
                + "&uuid=" + app.getAppUserId()));
        assertTrue(app.getTracker().hits.toString().contains("REGISTRATION_FINISHED"));
    }
}
