package com.welvatix.xpresso;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationInfo;
import unnamed.AssetConfig;
import unnamed.BuildFlags;
import unnamed.DownloadCallback;
import unnamed.DownloaderFactory;
import unnamed.GifListAdapter;

/**
 * Shows the GIF strip over the app the user is typing in. The accessibility service starts it with
 * the typed text, and a share from the strip closes it.
 */
public class FloatingPopUpService extends Service {

    private static final String TAG = FloatingPopUpService.class.getSimpleName();
    private static final boolean debugEnabled = BuildFlags.isDebug();
    private WindowManager windowManager;
    private RecyclerView gifList;
    private GifListAdapter adapter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no text to search, so nothing is shown.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String searchText = intent.getStringExtra("search_text");
        String packageName = intent.getStringExtra("packageName");
        if (debugEnabled)
            Log.d(TAG, "onStartCommand searchText " + searchText + " packageName " + packageName
                    + " isWord " + intent.getBooleanExtra("isWord", false));
        // Only the first start adds the window. Later starts reuse the strip and only fetch a new
        // list, so repeated typing never stacks overlays.
        if (gifList == null) {
            showPopup(packageName);
        }
        DownloaderFactory.create(this, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ).requestLowResGifs(this,
                new AnimationListCallback(packageName, searchText), searchText, ((MainApplication) getApplication()).getAuthToken());
        // Not sticky: if the process is killed, the strip does not come back until new text
        // arrives.
        return START_NOT_STICKY;
    }

    /** Puts the animations listed for the typed text in the strip, each with its preview url. */
    private class AnimationListCallback extends DownloadCallback {
        private final String packageName, searchText;

        AnimationListCallback(String packageName, String searchText) {
            this.packageName = packageName;
            this.searchText = searchText;
        }

        @Override
        public void onLowResGifsListed(int token, int statusCode, String response) {
            // If parsing fails, the entries read before the error are still passed on, possibly
            // none.
            List<AnimationInfo> animations = new ArrayList<>();
            try {
                JSONArray list = new JSONObject(response).getJSONArray("animations");
                for (int i = 0; i < list.length(); i++) {
                    AnimationInfo animation = new AnimationInfo();
                    animation.setAnimId(list.getJSONObject(i).getString("id"));
                    animation.setUrl(list.getJSONObject(i).getString("url"));
                    animations.add(animation);
                }
            } catch (JSONException e) {
                if (debugEnabled) Log.e(TAG, "onLowResGifsListed " + e);
            }
            if (adapter != null) {
                adapter.updateAnimations(animations, packageName, searchText, searchText);
            }
        }
    }

    private void showPopup(String packageName) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        adapter = new GifListAdapter(new ArrayList<AnimationInfo>(), this, packageName);
        gifList = new RecyclerView(this);
        gifList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gifList.setAdapter(adapter);
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // addView throws if the overlay permission has not been granted.
        windowManager.addView(gifList, params);
    }

    private void removePopup() {
        // The null check lets removal run twice: close() followed by onDestroy removes the view
        // only once.
        if (gifList != null) {
            windowManager.removeView(gifList);
            gifList = null;
        }
    }

    public void close() {
        removePopup();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        removePopup();
        super.onDestroy();
    }
}
