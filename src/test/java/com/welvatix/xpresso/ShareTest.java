package com.welvatix.xpresso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import server.XpressoServer;

/**
 * The shares, driven from the page's commands as the page sends them, against the server
 * replacement on loopback, with the storage permissions granted and a few apps that take a share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 1x1 GIF. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private XpressoServer server;
    private SplashScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        server = XpressoServer.start(0, folder.getRoot());
        StartAppTest.pointAppAt(server);
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One external storage, as on a device: Robolectric keeps its public folders apart from it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        String[][] apps = {{"com.whatsapp", "WhatsApp"}, {"com.facebook.orca", "Messenger"},
                {"com.example.notes", "Notes"}, {"com.android.bluetooth", "Bluetooth"}};
        for (String[] target : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = target[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = target[0];
            info.applicationInfo.nonLocalizedLabel = target[1];
            info.applicationInfo.publicSourceDir = "/data/app/" + target[0] + "/base.apk";
            packages.installPackage(info);
            ComponentName share = new ComponentName(target[0], target[0] + ".Share");
            packages.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
            packages.addIntentFilterForActivity(share, filter);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startHome(Intent intent) throws Exception {
        activity = StartAppTest.launch(intent);
        StartAppTest.runUntil(() -> StartAppTest.homeUrl(activity) != null);
        MainApplication app = (MainApplication) activity.getApplication();
        StartAppTest.runUntil(() -> app.getAppShortenUrl() != null);
    }

    /** Hands a command to the home page's bridge, as the page's prompt() does. */
    private void command(String json) {
        WebView webView = StartAppTest.webView(StartAppTest.home(activity).getView());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "bridge_key", json,
                new JsPromptResult(result -> { }));
    }

    private static File temp() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Xpresso/.temp");
    }

    @Test
    public void gifShare() throws Exception {
        startHome(StartAppTest.launchIntent());
        String url = server.getBaseUrl() + "/files/hello.gif";
        command("{\"method\":\"share\",\"url\":\"" + url + "\",\"ext\":\"gif\",\"payload\":{\"animId\":\"hello\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        StartAppTest.runUntil(() -> temp().list() != null && temp().list().length == 1);
        File saved = temp().listFiles()[0];
        assertArrayEquals(GIF, Files.readAllBytes(saved.toPath()));
        View view = activity.getFragmentManager().findFragmentByTag("share").getView();
        GridView grid = view.findViewById(R.id.shareAppGrid);
        ListAdapter adapter = grid.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.share_package_name)).getText().toString());
        }
        System.out.println(labels);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        adapter.getView(0, null, grid).findViewById(R.id.share_icon).performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println(sent.requestCode + " " + sent.intent + " " + sent.intent.getExtras());
    }
}
