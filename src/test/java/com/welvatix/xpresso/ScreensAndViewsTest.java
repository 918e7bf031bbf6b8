package com.welvatix.xpresso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.resources.oModelClient.Avatar;
import com.welvatix.resources.oModelClient.CustomizedAvatar;
import com.welvatix.xpresso.CountryCode.CountryCodeActivity;
import com.welvatix.xpresso.Settings.PreferencesActivity;
import com.welvatix.xpresso.share.CustomVideoView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.AnimationCacheImageLoadTask;
import unnamed.AnimationImageLoadTask;
import unnamed.AssetTask;
import unnamed.BitmapCache;
import unnamed.DownloadCallback;
import unnamed.ProgressListener;
import unnamed.StringSplitter;
import unnamed.TaskPool;
import unnamed.XpressoApiClient;

/** The country picker, the settings screen, the views that layouts use and the sticker tasks that fill image views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensAndViewsTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countryPickerListsSearchesAndSetsTheTestingCountry() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CountryCodeActivity activity = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listCountry);

        String xml;
        try (InputStream in = app.getAssets().open("ego_country_codes.xml")) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Counts the Country entries in the asset; the list must hold exactly one row per entry.
        Matcher country = Pattern.compile("<Country shortname=\"(\\w+)\"").matcher(xml);
        int countries = 0;
        while (country.find()) {
            countries++;
        }
        assertEquals(countries, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Afghanistan", text(first, R.id.country_list_item_text1));
        assertEquals("+93", text(first, R.id.country_list_item_text2));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("Ind", false);
        // Filtering runs asynchronously. Poll for up to 5 s, idling the main looper, until only
        // the two matches for "Ind" remain.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View india = list.getAdapter().getView(0, null, list);
        assertEquals("India", text(india, R.id.country_list_item_text1));
        assertEquals("+91", text(india, R.id.country_list_item_text2));
        assertEquals("Indonesia", text(list.getAdapter().getView(1, null, list), R.id.country_list_item_text1));

        // Picking a row stores its short name as the testing country and closes the picker.
        shadowOf(list).performItemClick(0);
        assertEquals("IN", app.getTestingCountryCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsItemsOpenWhatTheyNameAndShareStartsOneChooser() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listMenu);
        // Row 0 is the version line taken from the package info, not a link.
        assertEquals("Version " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                list.getAdapter().getItem(0));

        // Each pair holds a list position and the string resource of the URL that position must
        // open.
        int[] pages = {1, R.string.pref_tos_url, 2, R.string.pref_about_url, 4, R.string.pref_faqs_url};
        for (int i = 0; i < pages.length; i += 2) {
            shadowOf(list).performItemClick(pages[i]);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(activity.getString(pages[i + 1]), page.getDataString());
        }
        // Position 3 opens a mail intent addressed to the support address.
        shadowOf(list).performItemClick(3);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.pref_support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Only the app itself takes text: the plain chooser.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        // The app's own text receiver is registered so a text/plain query finds only the app
        // itself.
        ComponentName own = new ComponentName(activity, "com.welvatix.xpresso.ShareText");
        pm.addActivityIfNotPresent(own);
        pm.addIntentFilterForActivity(own, text);
        shadowOf(list).performItemClick(5);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, plain.getAction());
        // The plain chooser's inner intent names no component, and exactly one activity is
        // started.
        assertNull(((Intent) plain.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A chat app takes it too: its own chooser alone.
        ComponentName chat = new ComponentName("com.chat.app", "com.chat.app.Share");
        pm.addActivityIfNotPresent(chat);
        pm.addIntentFilterForActivity(chat, text);
        shadowOf(list).performItemClick(5);
        Intent filtered = shadowOf(activity).getNextStartedActivity();
        // Once another app can take text, the chooser's inner intent targets that app and carries
        // the share message.
        assertEquals(chat, ((Intent) filtered.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());
        assertEquals(activity.getString(R.string.pref_share_message),
                ((Intent) filtered.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.activityBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Always 200x200, so the fixed pixel coordinates below and count() apply.
     */
    private static Bitmap draw(View view) {
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans a fixed 200x200 area, so it fits only bitmaps made by draw().
     */
    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void circularProgressBarDrawsItsValueKnobAndTextAndKeepsThemInItsState() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "200").addAttribute(R.attr.initPosition, "50")
                .addAttribute(R.attr.arcWidth, "10px").addAttribute(R.attr.thumbRadius, "12px")
                .addAttribute(R.attr.textSize, "40px").addAttribute(R.attr.progressColor, "#FF0000")
                .addAttribute(R.attr.arcColor, "#00FF00").addAttribute(R.attr.thumbColor, "#0000FF")
                .addAttribute(R.attr.innerColor, "#0000FF").addAttribute(R.attr.textColor, "#FFFF00").build();
        CircularProgressBar bar = new CircularProgressBar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(200, bar.getMaxValue());
        assertEquals(50, bar.getValue());
        // The arc's radius is 100 - 12; 0 degrees is at the top and 50 of 200 a quarter turn.
        Bitmap bitmap = draw(bar);
        // The centre is at 100 and the radius is 100 - 12 = 88. The point at 45 degrees, 100 +
        // 88·0.707 ≈ 162 across and 100 - 62 ≈ 38 down, lies on the progress. The point at 225
        // degrees, (38,162), is still arc, and the thumb sits at (188,100).
        assertEquals(Color.RED, bitmap.getPixel(162, 38));
        assertEquals(Color.GREEN, bitmap.getPixel(38, 162));
        assertEquals(Color.BLUE, bitmap.getPixel(188, 100));
        // The text colour must cover more than 20 pixels.
        assertTrue(count(bitmap, Color.YELLOW) > 20);

        bar.setValue(100);
        assertEquals(100, bar.getValue());
        bitmap = draw(bar);
        // 100 of 200 is half a turn, so the thumb moves to the bottom and the right side is now
        // progress.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 188));
        assertEquals(Color.RED, bitmap.getPixel(188, 100));

        Parcelable state = bar.onSaveInstanceState();
        CircularProgressBar restored = new CircularProgressBar(RuntimeEnvironment.getApplication(), attrs);
        restored.onRestoreInstanceState(state);
        // The value survives being saved and restored into a new view built from the same
        // attributes.
        assertEquals(100, restored.getValue());
        assertEquals(Color.BLUE, draw(restored).getPixel(100, 188));
        restored.setMax(400);
        // Changing the max keeps the proportion: 100 of 200 becomes 200 of 400.
        assertEquals(200, restored.getValue());

        // A bar at its max draws the whole arc.
        CircularProgressBar full = new CircularProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "200").addAttribute(R.attr.initPosition, "200").addAttribute(R.attr.arcWidth, "10px")
                .addAttribute(R.attr.thumbRadius, "12px").addAttribute(R.attr.progressColor, "#FF0000").build());
        assertEquals(200, full.getValue());
        // At max, the point at 225 degrees is progress colour as well.
        assertEquals(Color.RED, draw(full).getPixel(38, 162));
    }

    @Test
    public void circularProgressBarSpreadsItsValueOverItsStartToEndAngles() {
        // 90..360 degrees with max 135: two degrees a step, from the right side round to the top.
        CircularProgressBar bar = new CircularProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "135").addAttribute(R.attr.initPosition, "25")
                .addAttribute(R.attr.startAngle, "90").addAttribute(R.attr.endAngle, "360")
                .addAttribute(R.attr.arcWidth, "10px").addAttribute(R.attr.thumbRadius, "12px")
                .addAttribute(R.attr.progressColor, "#FF0000").addAttribute(R.attr.thumbColor, "#0000FF")
                .addAttribute(R.attr.innerColor, "#0000FF").build());
        assertEquals(25, bar.getValue());
        bar.setValue(45);
        assertEquals(45, bar.getValue());
        // Value 45 sits at 90 + 45 × 2 = 180 degrees, the bottom, where the thumb is drawn. The
        // point at 135 degrees, (162,162), lies inside the progress.
        Bitmap bitmap = draw(bar);
        assertEquals(Color.BLUE, bitmap.getPixel(100, 188));
        assertEquals(Color.RED, bitmap.getPixel(162, 162));

        // Built without attributes, the view must still take and return a value.
        CircularProgressBar plain = new CircularProgressBar(RuntimeEnvironment.getApplication());
        plain.setValue(34);
        assertEquals(34, plain.getValue());
    }

    @Test
    public void customVideoViewFitsInsideItsVideoSize() {
        CustomVideoView video = new CustomVideoView(RuntimeEnvironment.getApplication());
        video.setVideoSize(160, 120);
        int offered = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        video.measure(offered, offered);
        // Offered 200x200, the view measures to the video's 160x120 and does not fill the space.
        assertEquals(160, video.getMeasuredWidth());
        assertEquals(120, video.getMeasuredHeight());
    }

    @Test
    public void textSplitsIntoItsLevelsAndKeepsEveryWord() {
        // A leading space must not produce an empty word.
        assertArrayEquals(new String[]{"hello", "world"}, StringSplitter.splitText(" hello world", 2));
        // No two of these words fit one level's share of the budget.
        String text = "aaaaaaaaaa bbbbbbbbbb cccccccccc dddddddddd eeeeeeeeee ffffffffff";
        String[] levels = StringSplitter.splitText(text, 3);
        // Even when the words overflow, exactly three levels come back. Joining them with single
        // spaces gives the input back, so no word is lost or split.
        assertEquals(3, levels.length);
        assertEquals(text, String.join(" ", levels));
    }

    /** A sticker task on a fresh view, which carries no tag; it notes its end, its errors and its download. */
    static class StickerTask extends AnimationImageLoadTask {
        /**
         * Holds "ended" and "error" in the order the task reports them.
         */
        final List<String> seen = new ArrayList<>();
        DownloadCallback download;

        StickerTask() {
            Context app = RuntimeEnvironment.getApplication();
            resourceManager = ResourceManagerFactory.getResourceManager(app);
            // No download is started. The callback is kept so the test can drive progress and
            // errors itself.
            assetConfig = new XpressoApiClient() {
                @Override
                public int downloadAnimation(DownloadCallback callback, String animId, String url) {
                    download = callback;
                    return 1;
                }
            };
            params = new AssetTask.AssetParams();
            params.avatarHash = "avatar";
            params.animId = "anim";
            params.view = new ImageView(app);
            // A customized avatar built from an empty Avatar.
            avatar = new CustomizedAvatar(new Avatar());
            taskListener = task -> seen.add("ended");
            progressListener = new ProgressListener() {
                @Override public void onProgress(long taskId, int percent, int total) { }
                @Override public void onContentLength(long length) { }
                @Override public void onError(long taskId, int code, int type) { seen.add("error"); }
                @Override public void onFinished(long taskId) { }
            };
        }
    }

    @Test
    public void stickerTasksEndOnceWhateverTheirStepsAnswer() throws Exception {
        // The sticker step fails without an image id: the task ends, once.
        StickerTask sticker = new StickerTask() {{ generateSticker(); }};
        // The step finishes off the test thread, so wait for the end, then check it was reported
        // once.
        StartAppTest.runUntil(() -> !sticker.seen.isEmpty());
        assertEquals("[ended]", sticker.seen.toString());

        // Old resources are deleted first and the task goes on after; its download reports to it.
        StickerTask update = new StickerTask() {{
            params.animationVersionStatus = 1;
            // Version status 1 makes the task delete the old resources first, so nothing has ended
            // right after this call.
            onExecutionComplete(0, TaskType.UNZIP_ANIMATION_BYTES.ordinal(), null, TaskResult.SUCCESS.ordinal());
        }};
        assertTrue(update.seen.isEmpty());
        StartAppTest.runUntil(() -> update.download != null);
        for (int percent = 0; percent <= 100; percent++) {
            update.download.onDownloadProgress(percent, 1);
        }
        // A download error must report the error and then end the task, in that order.
        update.download.onDownloadError(0, 1, "HTTP 500");
        assertEquals("[error, ended]", update.seen.toString());

        // Text without a folder for its images ends the task.
        StickerTask text = new StickerTask();
        // Ends at once on this thread; no wait is needed.
        text.generateTextImages(null, true, false, 0, null);
        assertEquals("[ended]", text.seen.toString());

        // A cached sticker's view shows another item by the time its old resources are deleted.
        List<String> seen = new ArrayList<>();
        new AnimationCacheImageLoadTask() {{
            Context app = RuntimeEnvironment.getApplication();
            resourceManager = ResourceManagerFactory.getResourceManager(app);
            params = new AssetTask.AssetParams();
            params.avatarHash = "avatar";
            params.animId = "anim";
            params.loadImageType = TaskPool.PoolKind.CACHE_IMAGE.ordinal();
            params.view = new ImageView(app);
            // The view's tag names another item. The task must still end.
            params.view.setTag("another item");
            taskListener = task -> seen.add("ended");
            executeOnWorkerThread(0, null, TaskType.DELETE_ANIMATION_RESOURCES.ordinal(), params);
        }};
        StartAppTest.runUntil(() -> !seen.isEmpty());

        // A bitmap cache without its caches set takes and answers every call.
        BitmapCache cache = new BitmapCache();
        cache.put("anim", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Without its caches, put keeps nothing, get answers null and remove does not throw.
        assertNull(cache.get("anim"));
        cache.remove("anim");
    }
}
