package com.welvatix.xpresso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.XpressoServer;
import unnamed.GifLoadingDialog;

/**
 * The shares, driven by the page's share and invite_friend_avatar commands through the home
 * screen's bridge, against the server replacement on loopback, with the storage permissions
 * granted and a few installed apps that take a share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Each test writes the files the server should serve here. A file that isn't written yet gets
     * a 404.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 1x1 GIF. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0,
            0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
    /**
     * These are not real videos. The assertions only compare bytes, so distinct contents tell a
     * generated video from a pre-rendered one.
     */
    private static final byte[] MP4 = "generated mp4".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PRE_RENDERED_MP4 = "pre-rendered mp4".getBytes(StandardCharsets.US_ASCII);

    private XpressoServer server;
    private ActivityController<SplashScreenActivity> controller;
    private SplashScreenActivity activity;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so the app is pointed at this server's base url next.
        server = XpressoServer.start(0, folder.getRoot());
        StartAppTest.pointAppAt(server);
        // A device's one external storage, mounted: Robolectric keeps its public folders apart.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // gallery() is read before the root is set, so the root becomes the folder that already
        // holds the public Pictures folder. Later gallery() calls then resolve under this storage
        // root.
        ShadowEnvironment.setExternalStorageDirectory(gallery().getParentFile().getParentFile().toPath());
        // FileProvider keeps the roots it read once for the process; this test's storage is new.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The cast selects the application's shadow, which keeps granted permissions.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Each app gets one ACTION_SEND activity taking text and images. The label assertions
        // match these names.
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
            // The filter below can only be added to an activity the package manager already has.
            packages.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
            packages.addIntentFilterForActivity(share, filter);
        }
        // A registered user with an avatar: the start goes straight to the home screen.
        app.setUserCredentials("user-1", "secret", "token-1");
        // The state is stored by its ordinal.
        app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
        app.updateStoredVersionCode();
        app.setAvatarHash("avatar");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        activity = controller.get();
        // Commands go out only once the home screen exists and the short url is known. The shares'
        // texts are later checked for the server's /s/ links.
        StartAppTest.runUntil(() -> StartAppTest.home(activity) != null && app.getAppShortenUrl() != null);
    }

    /** Hands a command to the home page's bridge, as the page's prompt() does. */
    private void command(String json) {
        WebView webView = StartAppTest.webView(StartAppTest.home(activity).getView());
        // The JSON goes in as the prompt's default value. The answer is ignored because each
        // command is checked by its effects.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "bridge_key", json,
                new JsPromptResult(result -> { }));
    }

    private String share(String url, String payload) {
        // The payload is spliced in raw, so it must be a JSON literal. url is a path on the
        // server.
        return "{\"method\":\"share\",\"url\":\"" + server.getBaseUrl() + url + "\",\"ext\":\"gif\",\"payload\":" + payload + "}";
    }

    /** Runs the main looper, without its clock, while the loopback server answers. */
    private static void letServerAnswer() throws Exception {
        // Each of the 25 rounds gives the server thread 20 ms of real time, about half a second in
        // all. idle() runs only what is due now and doesn't move the looper's clock, so delayed
        // posts stay pending.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This moves the looper's clock, firing delayed posts such as retries that fall in the span.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static File gallery() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Xpresso");
    }

    /** The files of a folder with the given extension. */
    private static List<File> files(File dir, String extension) {
        List<File> found = new ArrayList<>();
        File[] all = dir.listFiles();
        // listFiles gives null for a missing folder, which yields an empty list, so polling before
        // the folder exists is harmless.
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].getName().endsWith(extension)) found.add(all[i]);
        }
        return found;
    }

    private View dialogView(String tag) {
        // This throws a NullPointerException when no fragment has the tag.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The labels of the share grid's rows, as shown. */
    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the labels keep adapter order.
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_package_name)).getText().toString());
        }
        return labels;
    }

    /** Taps the icon of the grid's row that shows the label. */
    private static void choose(GridView grid, String label) {
        ListAdapter adapter = grid.getAdapter();
        // The label must be shown. Otherwise the index is -1.
        adapter.getView(labels(grid).indexOf(label), null, grid).findViewById(R.id.share_icon).performClick();
    }

    /** Answers, late, the one request that the socket holds; its client may have gone already. */
    private static void answerLate(ServerSocket socket, byte[] body) throws IOException {
        answerLate(socket, "200 OK", body);
    }

    /** The same with the given status, once the request's body is read. */
    private static void answerLate(ServerSocket socket, String status, byte[] body) throws IOException {
        // The 3 s accept timeout keeps the test from hanging when no request comes. That timeout,
        // like a closed connection, is an IOException and ends in the catch.
        socket.setSoTimeout(3000);
        try (Socket client = socket.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            long length = 0;
            // Headers end at the first empty line. "content-length:" is 15 characters, so the
            // number follows it. With US-ASCII, skipping characters skips the body's bytes, so the
            // request is read in full before the answer goes out.
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) length = Long.parseLong(line.substring(15).trim());
            }
            request.skip(length);
            // The answer states its own Content-Length, and closing the socket ends it.
            client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().write(body);
        } catch (IOException gone) {
            // The cancelled request closed its connection.
        }
    }

    private static Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The url of a GIF on a loopback port that nothing listens on: its download can't connect. */
    private static String refused() throws IOException {
        // The port is freed when the try block ends, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/refused.gif";
        }
    }

    /** Keeps the media scans' listeners: the test plays the scanner, which may answer late. */
    @Implements(MediaScannerConnection.class)
    public static class LateMediaScanner {
        /**
         * This list is static across tests, so the test using it clears it first.
         */
        static final List<MediaScannerConnection.OnScanCompletedListener> listeners = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback isn't run here. The test calls it later as a late scan.
            listeners.add(callback);
        }
    }

    private boolean touchable() {
        // The failed video saves are awaited until the window drops FLAG_NOT_TOUCHABLE.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    @Test
    public void gifShareRetriesA404ShowsTheGifAndSendsItToTheChosenApp() throws Exception {
        launch(StartAppTest.launchIntent());
        // hello.gif isn't written yet, so the first download gets a 404. Only a retry after the
        // write succeeds.
        command(share("/files/hello.gif", "{}"));
        // Five seconds of looper time let the share's delayed steps run.
        idleFor(5);
        letServerAnswer();
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".gif").size() == 1);
        File saved = files(new File(gallery(), ".temp"), ".gif").get(0);
        assertArrayEquals(GIF, Files.readAllBytes(saved.toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialogView("share");
        assertEquals(View.GONE, view.findViewById(R.id.progress_view).getVisibility());
        StartAppTest.runUntil(() -> ((ImageView) view.findViewById(R.id.imageview_gif)).getDrawable() != null);
        GridView grid = view.findViewById(R.id.shareAppGrid);
        // The grid holds entries beyond the installed apps. The Bluetooth app is missing though it
        // takes text and images.
        assertEquals("[WhatsApp, WhatsApp Business, Messenger, Save to gallery, Notes, Save as video]", labels(grid).toString());

        choose(grid, "WhatsApp");
        IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The request code differs by chosen app, as the two sends in this test show.
        assertEquals(123, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals("image/gif", sent.intent.getType());
        // The stream is a FileProvider uri whose xpresso_pictures root maps to the gallery, with
        // the file under .temp.
        assertEquals("content://com.welvatix.xpresso.provider/xpresso_pictures/.temp/" + saved.getName(), stream(sent.intent).toString());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.getBaseUrl() + "/s/"));
        // The chosen app answers: the splash screen closes the dialog.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
        idleFor(1);

        command(share("/files/hello.gif", "{}"));
        idleFor(5);
        StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".gif").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        choose((GridView) dialogView("share").findViewById(R.id.shareAppGrid), "Messenger");
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(93, sent.requestCode);
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        assertEquals("com.welvatix.xpresso.provider", stream(sent.intent).getAuthority());
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
    }

    @Test
    public void gifShareClosedCancelsItsDownloadAndSavesToTheGalleryAndAsVideo() throws Exception {
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        Files.write(new File(folder.getRoot(), "hello.mp4").toPath(), MP4);
        Files.write(new File(folder.getRoot(), "pre.mp4").toPath(), PRE_RENDERED_MP4);
        launch(StartAppTest.launchIntent());
        // The backlog takes the connection, but nothing answers until answerLate.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            command("{\"method\":\"share\",\"url\":\"http://127.0.0.1:" + slow.getLocalPort() + "/closed.gif\",\"ext\":\"gif\"}");
            idleFor(5);
            dialogView("share").findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Shared again before the closed share's download answers: that answer must not come in.
            // Without a pre-rendered video the server generates one from the payload.
            command(share("/files/hello.gif", "{\"animId\":\"hello\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            answerLate(slow, "GIF89a closed".getBytes(StandardCharsets.US_ASCII));
        }
        letServerAnswer();
        idleFor(5);
        StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".gif").size() > 0);
        letServerAnswer();
        List<File> downloads = files(new File(gallery(), ".temp"), ".gif");
        // Only the second share's file is there, and it has the real GIF's bytes rather than the
        // closed share's late body.
        assertEquals(1, downloads.size());
        assertArrayEquals(GIF, Files.readAllBytes(downloads.get(0).toPath()));
        GridView grid = dialogView("share").findViewById(R.id.shareAppGrid);
        choose(grid, "Save to gallery");
        assertArrayEquals(GIF, Files.readAllBytes(files(gallery(), ".gif").get(0).toPath()));
        choose(grid, "Save as video");
        letServerAnswer();
        idleFor(5);
        // No preRendered flag is set, so the served hello.mp4, matching the payload's animId, is
        // what lands in the gallery.
        StartAppTest.runUntil(() -> files(gallery(), ".mp4").size() == 1);
        assertArrayEquals(MP4, Files.readAllBytes(files(gallery(), ".mp4").get(0).toPath()));
        dialogView("share").findViewById(R.id.close).performClick();
        idleFor(1);

        // The video expected here has pre.mp4's bytes, though high_url names pre.gif.
        command(share("/files/hello.gif", "{\"preRendered\":true,\"high_url\":\"" + server.getBaseUrl() + "/files/pre.gif\"}"));
        idleFor(5);
        StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".gif").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        choose((GridView) dialogView("share").findViewById(R.id.shareAppGrid), "Save as video");
        idleFor(5);
        // The gallery keeps both videos. listFiles has no set order, so either file may be the
        // pre-rendered one.
        StartAppTest.runUntil(() -> files(gallery(), ".mp4").size() == 2);
        List<File> videos = files(gallery(), ".mp4");
        assertTrue(new String(Files.readAllBytes(videos.get(0).toPath())).equals("pre-rendered mp4")
                || new String(Files.readAllBytes(videos.get(1).toPath())).equals("pre-rendered mp4"));
    }

    @Test
    public void inviteFriendSavesTheAvatarAndSharesItWithAShortLink() throws Exception {
        launch(StartAppTest.launchIntent());
        // The PNG bytes must come back unchanged from .temp and the gallery, so the avatar is
        // written as given.
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        String invite = "{\"method\":\"invite_friend_avatar\",\"dataUrl\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\",\"avByteCode\":\"AB\\\\nCD\"}";
        command(invite);
        shadowOf(Looper.getMainLooper()).idle();
        List<File> saved = files(new File(gallery(), ".temp"), ".png");
        assertEquals(1, saved.size());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.get(0).toPath()));
        View view = dialogView("shareFriend");
        assertNotNull(((ImageView) view.findViewById(R.id.animPreview)).getDrawable());
        GridView grid = view.findViewById(R.id.share_grid);
        // This grid differs from the GIF share's, and the Bluetooth app is again left out.
        assertEquals("[WhatsApp, More, Messenger, Gallery, Notes]", labels(grid).toString());

        choose(grid, "WhatsApp");
        idleFor(1);
        // The send waits for the short link, so it is polled for.
        StartAppTest.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(124, sent.requestCode);
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals("image/*", sent.intent.getType());
        assertEquals("content://com.welvatix.xpresso.provider/xpresso_pictures/.temp/" + saved.get(0).getName(),
                stream(sent.intent).toString());
        String link = sent.intent.getStringExtra(Intent.EXTRA_TEXT);
        // Redirects are not followed, so the Location header is read. getHeaderField sends the
        // request.
        java.net.HttpURLConnection open = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
        open.setInstanceFollowRedirects(false);
        assertEquals("http://share.example/app?name=ABCD&code=test", open.getHeaderField("Location"));
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog closes after the send, with no result from the chosen app.
        assertNull(activity.getFragmentManager().findFragmentByTag("shareFriend"));

        command(invite);
        shadowOf(Looper.getMainLooper()).idle();
        choose((GridView) dialogView("shareFriend").findViewById(R.id.share_grid), "Notes");
        idleFor(1);
        StartAppTest.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.example.notes", sent.intent.getPackage());
        assertEquals("text/plain", sent.intent.getType());
        // A text-only target gets the link but no stream.
        assertNull(stream(sent.intent));
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.getBaseUrl() + "/s/"));

        command(invite);
        shadowOf(Looper.getMainLooper()).idle();
        choose((GridView) dialogView("shareFriend").findViewById(R.id.share_grid), "Gallery");
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(files(gallery(), ".png").get(0).toPath()));
    }

    @Test
    public void gifShareWithoutUrlClosesWithAToastAndFailedVideoSavesLiftTheOverlay() throws Exception {
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        launch(StartAppTest.launchIntent());
        // A share without url closes with a toast.
        command("{\"method\":\"share\",\"ext\":\"gif\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.recived_invalid_gif_url), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));

        // Save as video: online the video's download can't connect, offline it doesn't start.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The first pass keeps the current network and the second sets none.
        for (NetworkInfo network : new NetworkInfo[] {cm.getActiveNetworkInfo(), null}) {
            command(share("/files/hello.gif", "{\"preRendered\":true,\"high_url\":\"" + refused() + "\"}"));
            idleFor(5);
            StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".gif").size() == 1);
            shadowOf(Looper.getMainLooper()).idle();
            // The network changes only after the download, just before the video save.
            shadowOf(cm).setActiveNetworkInfo(network);
            choose((GridView) dialogView("share").findViewById(R.id.shareAppGrid), "Save as video");
            StartAppTest.runUntil(this::touchable);
        }
    }

    @Test
    public void fromMessengerTheGifGoesBackToMessenger() throws Exception {
        // An ACTION_PICK start returns the GIF as the activity's result instead of showing the
        // share grid.
        launch(new Intent(Intent.ACTION_PICK).setClass(app, SplashScreenActivity.class));
        // A download that keeps answering 404 or can't connect closes the loading dialog.
        command(share("/files/hello.gif", "{}"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof GifLoadingDialog && loading.isShowing());
        TypedValue background = new TypedValue();
        loading.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(android.R.color.transparent, background.resourceId);
        // hello.gif is never written here, so the retries give up and the dialog closes.
        StartAppTest.runUntil(() -> !loading.isShowing());
        command("{\"method\":\"share\",\"url\":\"" + refused() + "\"}");
        // The dialog is shown again as soon as the command comes in.
        assertTrue(loading.isShowing());
        StartAppTest.runUntil(() -> !loading.isShowing());
        // So do a share without network and a GIF that can't be saved, the latter with a toast.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        command(share("/files/hello.gif", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        File temp = new File(gallery(), ".temp");
        gallery().mkdirs();
        // A plain file named .temp stands where the download folder goes, so the GIF can't be
        // saved.
        assertTrue(temp.createNewFile());
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        command(share("/files/hello.gif", "{}"));
        StartAppTest.runUntil(() -> !loading.isShowing());
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // Both are removed so the next share starts with a 404 and can save.
        assertTrue(temp.delete() && new File(folder.getRoot(), "hello.gif").delete());
        // The next share retries its own 404: the GIF is there once the first answer is in (the
        // server answers under its lock, so not while the looper sends the request).
        command(share("/files/hello.gif", "{}"));
        // Holding the server's monitor while the looper runs keeps the server from answering
        // before the request is fully sent.
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This waits up to 500 × 10 ms = 5 s of real time for the first 404 answer to post work to
        // the looper. The GIF is written only after that, so only the retry finds it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        Files.write(new File(folder.getRoot(), "hello.gif").toPath(), GIF);
        StartAppTest.runUntil(() -> activity.isFinishing());
        assertFalse(loading.isShowing());
        File saved = files(new File(gallery(), ".temp"), ".gif").get(0);
        assertArrayEquals(GIF, Files.readAllBytes(saved.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("image/gif", result.getType());
        // The uri comes as the result's data, not as EXTRA_STREAM.
        assertEquals("content://com.welvatix.xpresso.provider/xpresso_pictures/.temp/" + saved.getName(), result.getData().toString());

        // A download still queued when the screen is destroyed is dropped.
        assertTrue(new File(folder.getRoot(), "hello.gif").delete());
        command(share("/files/hello.gif", "{}"));
        // The screen is destroyed with the download still queued. The rounds after it, about 2 s
        // of real time, let any late answer arrive.
        controller.destroy();
        for (int i = 0; i < 4; i++) letServerAnswer();
    }

    @Test
    public void mp4ShareSendsAVideo() throws Exception {
        Files.write(new File(folder.getRoot(), "hello.mp4").toPath(), MP4);
        // WhatsApp and Messenger take videos too.
        for (String target : new String[] {"com.whatsapp", "com.facebook.orca"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(target, target + ".Share"), filter);
        }
        launch(StartAppTest.launchIntent());
        // The download is kept with the ext's extension, .mp4, though the url ends in .gif.
        command("{\"method\":\"share\",\"url\":\"" + server.getBaseUrl() + "/files/hello.gif\",\"ext\":\"mp4\",\"payload\":{}}");
        idleFor(5);
        StartAppTest.runUntil(() -> files(new File(gallery(), ".temp"), ".mp4").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dialogView("share").findViewById(R.id.shareAppGrid);
        for (String label : new String[] {"WhatsApp", "Messenger"}) {
            choose(grid, label);
            assertEquals("video/mp4", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        }
    }

    @Test
    @Config(shadows = LateMediaScanner.class)
    public void inviteFriendLinkKeepsItsByteCodeAndALateScanOrAnEmptyAnswerDoNotCrash() throws Exception {
        LateMediaScanner.listeners.clear();
        launch(StartAppTest.launchIntent());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String invite = "{\"method\":\"invite_friend_avatar\",\"dataUrl\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\",\"avByteCode\":\"a+b/c= &d\"}";
        command(invite);
        shadowOf(Looper.getMainLooper()).idle();
        choose((GridView) dialogView("shareFriend").findViewById(R.id.share_grid), "WhatsApp");
        idleFor(1);
        StartAppTest.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String link = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT);
        HttpURLConnection open = (HttpURLConnection) new URL(link).openConnection();
        open.setInstanceFollowRedirects(false);
        assertEquals("http://share.example/app?name=a%2Bb%2Fc%3D+%26d&code=test", open.getHeaderField("Location"));
        // The scan of the saved avatar completes after the dialog has closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("shareFriend"));
        // The dialog is already gone when the scan's callback runs, with no uri.
        LateMediaScanner.listeners.get(0).onScanCompleted(gallery().getPath(), null);

        // A shortener that answers 204 without a body: the dialog closes with a toast.
        try (ServerSocket shortener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The shortener is redirected through a system property, and the finally points the
            // app at the server again.
            System.setProperty("xpresso.shortener", "http://127.0.0.1:" + shortener.getLocalPort() + "/shorten");
            command(invite);
            shadowOf(Looper.getMainLooper()).idle();
            choose((GridView) dialogView("shareFriend").findViewById(R.id.share_grid), "Notes");
            idleFor(1);
            // The 204 has an empty body and a zero Content-Length.
            answerLate(shortener, "204 No Content", new byte[0]);
            StartAppTest.runUntil(() -> activity.getFragmentManager().findFragmentByTag("shareFriend") == null);
            assertEquals(app.getString(R.string.error_message_try_again), ShadowToast.getTextOfLatestToast());
        } finally {
            StartAppTest.pointAppAt(server);
        }
    }
}
