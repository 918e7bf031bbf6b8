package com.welvatix.xpresso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.service.chooser.ChooserTarget;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.welvatix.xpresso.service.XpressoAccessibilityService;
import com.welvatix.xpresso.service.XpressoChooserTargetService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.XpressoServer;
import unnamed.AnimationInfo;
import unnamed.AssetConfig;
import unnamed.DownloadCallback;
import unnamed.DownloaderFactory;
import unnamed.GifListAdapter;
import unnamed.XpressoApiClientTest;

/** The typing popup, from the accessibility service's events to the GIF shared into the app, and direct share. */
@RunWith(RobolectricTestRunner.class)
public class TypingPopupTest {
    /**
     * Package of the app being typed in; the popup is started for it and the chosen GIF is shared
     * to it.
     */
    private static final String CHAT = "com.chat.app";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XpressoServer server;
    private MainApplication app;
    private ShadowApplication shadowApp;

    /** FileProvider keeps the storage roots of its first use, while each test has storage of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        // A private static field of FileProvider, cleared in place; setUp and tearDown both do
        // this so no test resolves files against another test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        // Runs before this test's server starts, so requests left over from an earlier test are
        // cancelled first.
        XpressoApiClientTest.cancelRequestsInFlight();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // cat.gif holds real GIF bytes, copied from the app's own loading animation.
        try (InputStream in = app.getAssets().open("popup_loading.gif")) {
            byte[] gif = in.readAllBytes();
            Files.write(new File(folder.getRoot(), "cat.gif").toPath(), gif);
            // dog.gif is a directory, so it can't be served as a GIF until the test puts a copy of
            // cat.gif in its place.
            assertTrue(new File(folder.getRoot(), "dog.gif").mkdir());
        }
        server = XpressoServer.start(0, folder.getRoot());
        // Both properties carry this server's base URL, so they are set after start and cleared in
        // tearDown before the server stops.
        System.setProperty("xpresso.server", server.getBaseUrl());
        System.setProperty("xpresso.media", server.getBaseUrl() + "/media/");
        app.setAvatarHash("avatar-1");
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderRoots();
        System.clearProperty("xpresso.server");
        System.clearProperty("xpresso.media");
        server.stop();
    }

    private static AccessibilityEvent event(int type, String packageName, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        if (text != null) {
            // The text is kept as given and, trimmed, as the before-text: "cats " gives the
            // before-text "cats".
            event.getText().add(text);
            event.setBeforeText(text.trim());
        }
        return event;
    }

    /** Runs the main looper, its clock going on, until done says so. */
    private static void await(Callable<Boolean> done) throws Exception {
        // A wall-clock limit of 15 s; the check after the loop fails the test if done never held.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // The sleep lets background threads answer; idleFor then moves the looper clock 50 ms
            // so that delayed retries run too.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    private static List<View> windowViews(WindowManager windowManager) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void assertPopupStopped() {
        // Each call takes one stop off the queue, so a new stop must come for each event.
        assertEquals(FloatingPopUpService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void typingAsksForTheOverlayOnceThenStartsThePopupAndLeavingClosesIt() {
        XpressoAccessibilityService service = Robolectric.setupService(XpressoAccessibilityService.class);
        // Overlays are not granted, so the first text change asks for them.
        ShadowSettings.setCanDrawOverlays(false);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, CHAT, "cats "));
        Intent dialog = shadowApp.getNextStartedActivity();
        assertEquals(XpressoPermissionDialog.class.getName(), dialog.getComponent().getClassName());
        // The dialog is started from a service, so it needs a new task.
        assertNotEquals(0, dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        XpressoPermissionDialog asking = Robolectric.buildActivity(XpressoPermissionDialog.class, dialog).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent setting = shadowOf(asking).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals("package:" + app.getPackageName(), setting.getDataString());
        // Still no overlay: another text change neither asks again nor starts the popup.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, CHAT, "cats and "));
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, CHAT, "cats and dogs "));
        Intent popup = shadowApp.getNextStartedService();
        assertEquals(FloatingPopUpService.class.getName(), popup.getComponent().getClassName());
        // The text goes to the popup as typed, trailing space included.
        assertEquals("cats and dogs ", popup.getStringExtra("search_text"));
        assertEquals(CHAT, popup.getStringExtra("packageName"));
        assertTrue(popup.getBooleanExtra("isWord", false));
        assertTrue(popup.hasExtra("hint"));
        // One text change starts the popup once.
        assertNull(shadowApp.getNextStartedService());

        // Focus moving or a window change in the chat app closes the popup.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, CHAT, null));
        assertPopupStopped();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, CHAT, null));
        assertPopupStopped();
        // Scrolling inside the chat app leaves the popup up; scrolling in another package closes
        // it.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, CHAT, null));
        assertNull(shadowApp.getNextStoppedService());
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.facebook.orca", null));
        assertPopupStopped();
        // The home and back keys close it as well.
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertPopupStopped();
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertPopupStopped();
    }

    @Test
    public void typingOnlyBracketsStartsNoPopup() {
        XpressoAccessibilityService service = Robolectric.setupService(XpressoAccessibilityService.class);
        ShadowSettings.setCanDrawOverlays(true);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, CHAT, "[]"));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void popupShowsThePreviewsAndSharesTheChosenHighResGifIntoTheApp() throws Exception {
        // A one-slot array, so that the callback, a nested class, can hand back the response.
        final JSONObject[] user = new JSONObject[1];
        DownloaderFactory.create(app, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ).registerDevice(app, new DownloadCallback() {
            @Override
            public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
                try {
                    user[0] = new JSONObject(response);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, "device-token", "1.0", "device-1", "IN");
        await(() -> user[0] != null);
        // The high-res requests below are made with the token this registration returned.
        app.setAuthToken(user[0].getString("authToken"));
        // Shared storage as on a device: Pictures under the storage root that the FileProvider serves.
        File storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ComponentName chat = new ComponentName(CHAT, CHAT + ".Share");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The chat app must accept ACTION_SEND of image/gif for the share to be aimed at it.
        pm.addActivityIfNotPresent(chat);
        IntentFilter gifs = new IntentFilter(Intent.ACTION_SEND);
        gifs.addCategory(Intent.CATEGORY_DEFAULT);
        gifs.addDataType("image/gif");
        pm.addIntentFilterForActivity(chat, gifs);

        // The same extras the accessibility service puts on its start intent.
        Intent start = new Intent(app, FloatingPopUpService.class).putExtra("search_text", "cats ")
                .putExtra("hint", "Message").putExtra("packageName", CHAT).putExtra("isWord", true);
        ServiceController<FloatingPopUpService> popup = Robolectric.buildService(FloatingPopUpService.class, start).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) popup.get().getSystemService(Context.WINDOW_SERVICE);
        // The popup adds one window: its strip of GIF tiles.
        final RecyclerView strip = (RecyclerView) windowViews(windowManager).get(0);
        // The dog's preview can't be had yet: retried, then a retry tile; a tap on it fetches it again.
        await(() -> strip.findViewHolderForAdapterPosition(1) != null);
        final GifListAdapter.GifViewHolder catTile = (GifListAdapter.GifViewHolder) strip.findViewHolderForAdapterPosition(0);
        final GifListAdapter.GifViewHolder dogTile = (GifListAdapter.GifViewHolder) strip.findViewHolderForAdapterPosition(1);
        assertEquals("cat", catTile.gif.getAnimId());
        // getState returns an int, so states are compared by ordinal.
        await(() -> catTile.gif.getState() == GifListAdapter.GifState.DOWNLOADED.ordinal()
                && dogTile.gif.getState() == GifListAdapter.GifState.RETRY.ordinal());
        assertTrue(new File(catTile.gif.getPath()).isFile());
        File dog = new File(folder.getRoot(), "dog.gif");
        assertTrue(dog.delete());
        // With a real file in place, a tap on the retry tile succeeds.
        Files.copy(new File(folder.getRoot(), "cat.gif").toPath(), dog.toPath());
        dogTile.imageView.performClick();
        await(() -> dogTile.gif.getState() == GifListAdapter.GifState.DOWNLOADED.ordinal());

        // Without network neither the high-res request nor its GIF is sent; the next tap is taken all the same.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        String highRes = app.getString(R.string.download_high_res);
        // This tap finds no network and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        catTile.imageView.performClick();
        shadowOf(cm).setActiveNetworkInfo(network);
        catTile.imageView.performClick();
        assertEquals(highRes, ShadowToast.getTextOfLatestToast());
        // The network goes away after the request is made, so the GIF itself is not fetched.
        shadowOf(cm).setActiveNetworkInfo(null);
        await(() -> " Internet not connected. Please Retry ".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(network);
        // A high-res GIF that can't be saved shows an error, and the next tap is taken.
        File saves = new File(storage, "Pictures/Xpresso/.temp");
        File away = new File(storage, "away");
        // Both renames are asserted, so the save directory exists by now; it is kept aside and put
        // back after the failed tap.
        assertTrue(saves.renameTo(away) && saves.createNewFile());
        catTile.imageView.performClick();
        await(() -> app.getString(R.string.unknown_error_occured).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saves.delete() && away.renameTo(saves));
        catTile.imageView.performClick();
        assertEquals(highRes, ShadowToast.getTextOfLatestToast());
        // The share starts only after the GIF is saved, so the test waits for it; peek leaves it
        // in the queue.
        await(() -> shadowApp.peekNextStartedActivity() != null);
        Intent share = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(CHAT, share.getPackage());
        assertEquals("image/gif", share.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // The read grant lets the chat app open the content URI; a new task is needed because a
        // service starts it.
        assertEquals(flags, share.getFlags() & flags);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        // The provider path maps back onto the storage root: "/xpresso_pictures/a.gif" is
        // storage/Pictures/Xpresso/a.gif.
        File shared = new File(storage, stream.getPath().replace("/xpresso_pictures/", "Pictures/Xpresso/"));
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "cat.gif").toPath()), Files.readAllBytes(shared.toPath()));
        // Three: the tap that lost the network, the one whose save failed and the one shared; the
        // offline tap sent none.
        assertEquals(3, new File(folder.getRoot(), "media/high").list().length); // one per request the server had
        assertTrue(app.getTracker().hits.stream().anyMatch(hit -> "ACCESSIBILITY_POPUP_SHARE_SCREEN_APP_CHOOSEN"
                .equals(hit.get("&ea")) && hit.get("&el").endsWith(":" + CHAT)));
        // After sharing, the popup stops itself and takes its window away.
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
        assertTrue(windowViews(windowManager).isEmpty());
    }

    @Test
    public void aPreviewLandsOnlyOnItsOwnItem() throws Exception {
        File storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        AnimationInfo cat = new AnimationInfo();
        cat.setUrl(server.getBaseUrl() + "/files/cat.gif");
        AnimationInfo dog = new AnimationInfo();
        dog.setUrl("null");
        GifListAdapter adapter = new GifListAdapter(Arrays.asList(cat, dog), app, CHAT);
        // One holder is bound to both positions, like a tile recycled while scrolling.
        GifListAdapter.GifViewHolder tile = adapter.inflateViewHolder(new FrameLayout(app), 0);
        // The tile is scrolled on to the dog, which has no preview to fetch, before the cat's comes.
        adapter.bindAnimation(tile, 0);
        adapter.bindAnimation(tile, 1);
        // About 1 s of real time for the cat's answer to come back; idle() does not move the
        // clock.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cat's preview did not land on the dog, which is still not downloaded.
        assertNull(dog.getPath());
        assertEquals(GifListAdapter.GifState.NOT_DOWNLOADED.ordinal(), dog.getState());
        // Rebinding the cat fetches its preview again, and this time it lands.
        adapter.bindAnimation(tile, 0);
        await(() -> cat.getState() == GifListAdapter.GifState.DOWNLOADED.ordinal());
    }

    @Test
    public void directShareTargetsOpenTheLauncherActivity() throws Exception {
        XpressoChooserTargetService service = Robolectric.setupService(XpressoChooserTargetService.class);
        List<ChooserTarget> targets = service.onGetChooserTargets(
                new ComponentName(app, SplashScreenActivity.class), new IntentFilter(Intent.ACTION_SEND));
        assertEquals(6, targets.size());
        for (int i = 0; i < 6; i++) {
            ChooserTarget target = targets.get(i);
            assertEquals(i + 1, target.getIntentExtras().getInt("targetId"));
            assertEquals("Title " + (i + 1), target.getTitle());
            // Scores fall by 1/40 per target: target 1 scores 0.975 and target 6 scores 0.85.
            assertEquals(1f - (i + 1) / 40f, target.getScore(), 1e-6);
            // A target names an activity that the manifest holds, so it can be launched.
            assertEquals(SplashScreenActivity.class.getName(),
                    app.getPackageManager().getActivityInfo(target.getComponentName(), 0).name);
        }
    }
}
