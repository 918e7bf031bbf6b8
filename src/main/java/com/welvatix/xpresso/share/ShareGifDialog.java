/*
 * Downloads the rendered animation (GIF or MP4) that an input JSON response points to, previews
 * it, and hands the file to a share target the user picks. onCreateView parses the input and posts
 * a delayed DOWNLOAD message to DialogHandler, which calls startDownload. DownloadCallback
 * receives the bytes, saveGifFile writes them to disk, and showResult shows the preview on the
 * main thread and passes the path to ShareTargetAdapter. onStart builds the share-target grid and
 * banner, and a tap returns through onShareTargetSelected to save, convert to MP4 or send an
 * intent. Flags such as downloaded, sharedToApp and convertTarget are shared by these callbacks
 * and decide what dismiss cancels and reports.
 */
package com.welvatix.xpresso.share;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.resources.utils.StorageUtils;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationParams;
import unnamed.AppInfo;
import unnamed.ApplicationFlags;
import unnamed.AssetConfig;
import unnamed.DownloaderFactory;
import unnamed.EventReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import unnamed.ImageLoaderRegistry;
import unnamed.NetworkUtils;
import unnamed.RequestCallback;
import unnamed.ShareTargetAdapter;
import unnamed.TimeUtils;
import unnamed.XpressoApiClient;

/**
 * Acts as the close button's click listener and as the adapter's listener, so taps on the grid
 * arrive in onShareTargetSelected.
 */
public class ShareGifDialog extends DialogFragment implements OnClickListener,
        ShareTargetAdapter.ShareTargetListener {

    private static final String TAG = "ShareGifDialog";
    /**
     * Number of extra download attempts after a 404 before giving up; with 3, a URL is tried at
     * most four times, each retry five seconds after the previous failure.
     */
    private static int maxRetries = 3;
    MainApplication application;
    int requestId;
    static String saveToGalleryLabel;
    static String convertToVideoLabel;
    static String whatsappBusinessLabel;
    private static String messengerPackage = "com.facebook.orca";
    private String whatsappPackage;
    private GridView appGrid;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private RelativeLayout progressLayout;
    private AnimationParams imageLoader = null;
    private String gifPath = null;
    /**
     * Counts consecutive 404 retries across callbacks; reset to 0 on any successful download or
     * once the limit is reached.
     */
    private int retryCount = 0;
    /**
     * Set through setInputArguments; when true the grid is hidden in onStart and the downloaded
     * file goes straight back through the Messenger SDK instead of waiting for a tap.
     */
    private boolean fromMessenger = false;
    /**
     * Start time in milliseconds of the latest download, read in onDownloadGifSuccess to report
     * how long it took.
     */
    private long downloadStartTime = 0;
    private ImageView gifView, progressView;
    private ShareTargetAdapter adapter;
    private DialogHandler handler;
    /**
     * Packages that answer a plain-text ACTION_SEND but are left out of the grid in
     * loadShareTargets.
     */
    List<String> excludedPackages = new ArrayList<>(
            Arrays.asList("com.android.bluetooth",
                    "com.rhmsoft.fm.hd",
                    "com.samsung.android.app.FileShareClient",
                    "com.android.nfc",
                    "com.samsung.android.app.memo"));
    List<AppInfo> shareAppList = null;
    /**
     * True once a file is ready or a download has definitively failed; while false, dismiss
     * cancels the outstanding request by requestId.
     */
    private boolean downloaded = false;
    /**
     * Set by shareToApp; when still false at dismiss, the dismissal is reported as a cancelled
     * share.
     */
    private boolean sharedToApp = false;
    private String inputJson;
    private DownloadCallback downloadCallback;
    private String animId = null;
    private boolean pendingClick = false;
    /**
     * Number of reserved slots after the ordered packages in loadShareTargets; the one slot is
     * where the save-to-gallery item is inserted.
     */
    private int extraCount = 1;
    /**
     * Set on the first tap of any target; cancelPendingMessages clears the handler queue only
     * after this.
     */
    private boolean appShared = false;
    /**
     * Suffix of the current file, ".gif" or ".mp4"; it picks the saved file name, the preview
     * widget, the loader animation and the MIME type of shares.
     */
    private String extension = ".gif";
    private String gifUrl = null;
    /**
     * Non-null only while a video conversion triggered by the convert item is running; saveGifFile
     * then saves to the gallery instead of replacing the preview.
     */
    private String convertTarget = null;
    private String superHeroName = null;
    RelativeLayout rootView = null;
    /**
     * The parsed input response; its payload is reused to find a pre-rendered MP4 or to request
     * generation of one.
     */
    private JSONObject jsonRequest = null;
    /**
     * Delay before the banner reloads after scrolling stops; 15 seconds becomes 15000 ms in
     * scheduleBannerRefresh.
     */
    private int refreshSeconds = 15;
    /**
     * Maps a package name to its fixed slot at the head of the grid; filled in loadShareTargets.
     */
    private HashMap<String, Integer> packageOrder = new HashMap<String, Integer>();
    private AssetConfig requestClient;

    /**
     * Builds a grid entry that is not a real app; the label doubles as the package name so
     * onShareTargetSelected can recognise it by label.
     */
    private AppInfo createCustomAppInfo(int drawableId, String label, String packageName) {
        AppInfo appInfo = new AppInfo();
        Drawable icon = ContextCompat.getDrawable(getActivity(), drawableId);
        appInfo.setIcon(icon);
        appInfo.setLabel(label);
        appInfo.setPackageName(packageName);
        return appInfo;
    }

    /**
     * Wraps a resolved activity's application icon, label and package name into an AppInfo for the
     * grid.
     */
    private AppInfo createAppInfo(ResolveInfo resolveInfo) {
        AppInfo appInfo = new AppInfo();

        Drawable icon = getActivity().getPackageManager().getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
        String packageName = resolveInfo.activityInfo.applicationInfo.packageName.toString();
        String title = resolveInfo != null ? (String) getActivity().getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo) : "???";
        appInfo.setIcon(icon);
        appInfo.setPackageName(packageName);
        appInfo.setLabel(title);
        return appInfo;
    }

    private void showToast(int id) {
        Toast.makeText(getActivity(), this.getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets downloaded so a later dismiss cancels this request, stamps the start time, and sends
     * the request with downloadCallback as receiver. If the client reports NOT_SENT because too
     * many requests are in flight, the user is told and the touch-blocking overlay is lifted,
     * since no callback will arrive to do it.
     */
    private void startDownload(String gifUrl) {
        downloaded = false;
        downloadStartTime = System.currentTimeMillis();
        requestId = requestClient.downloadGif(getActivity(),
                downloadCallback, gifUrl, application.getSupportedLanguageCode(), null);
        if (getActivity() != null && requestId == XpressoApiClient.NOT_SENT) {
            Toast.makeText(getActivity(), getActivity().getResources().
                    getString(R.string.reached_maximum_concurrent_request_error), Toast.LENGTH_SHORT).show();
            hideOverlay();
        }
    }

    /**
     * Queues a DOWNLOAD message that DialogHandler turns into startDownload(url) five seconds
     * later; the URL rides in obj and the action ordinal in arg1, which is what the handler
     * switches on.
     */
    private void scheduleDownloadMessage(long delay, String url) {
        Message downloadMesage = Message.obtain();
        downloadMesage.arg1 = Action.DOWNLOAD.ordinal();
        downloadMesage.obj = url;
        handler.sendMessageDelayed(downloadMesage, 5 * 1000);
    }

    /**
     * Reads the required "url" and "ext" fields and the optional "superHero" field, derives the
     * animation id, and schedules the download. A missing "url" or "ext" throws JSONException,
     * which lands in the outer catch and closes the dialog with a toast; a missing superHero only
     * logs.
     */
    private void handleGifResponse(JSONObject responseJson) {

        Log.d("ShareGifDialog", "getUrl retryCount " + retryCount);
        try {
            String gifUrl = responseJson.getString("url");
            String ext = responseJson.getString("ext");
            jsonRequest = responseJson;

            try {
                superHeroName = responseJson.getString("superHero");
                Log.d(TAG, "getUrl superHeroName " + superHeroName);
            } catch (Exception e) {
                Log.e(TAG, "getUrl superHeroName Exception " + e);
            }
            Log.d(TAG, "getUrl url " + gifUrl);
            if (gifUrl != null && !gifUrl.isEmpty()) {

                // The animation id is the last path segment without ".gif": for "a/b/123.gif" the
                // split gives ["a","b","123.gif"] and animId becomes "123".
                String[] array = gifUrl.split("/");
                if (array.length > 0) {
                    animId = array[array.length - 1];
                }
                if (animId != null) {
                    animId = animId.replace(".gif", "");
                }

                Log.d(TAG, "anim_id " + animId);
                // The field keeps the URL as received, while the local copy may be rewritten to
                // the .mp4 form below for the actual download.
                this.gifUrl = gifUrl;
                // A fresh response starts a normal preview download, so any earlier conversion
                // target is cleared.
                convertTarget = null;
                // When the server says the file is an MP4, the same path with ".mp4" is fetched,
                // so "a/123.gif" is downloaded as "a/123.mp4" and saved with that extension.
                if (ext != null && ext.equals("mp4")) {
                    gifUrl = gifUrl.replace(".gif", ".mp4");
                    extension = ".mp4";
                } else {
                    extension = ".gif";
                }

                // Shows the loader animation while the five-second wait and the download run.
                showProgressDialog();
                Log.d(TAG, "geturl url " + gifUrl);
                scheduleDownloadMessage(Action.DOWNLOAD.ordinal(), gifUrl);
            } else {
                Log.e(TAG, "url is not set please check it!! " + gifUrl);
                Toast.makeText(getActivity(), R.string.recived_invalid_gif_url, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "getUrl exception " + e);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.recived_invalid_gif_url, Toast.LENGTH_SHORT).show();
            }
            // dismiss can throw IllegalStateException after the activity saved its state; falling
            // back to dismissAllowingStateLoss still closes the dialog.
            try {
                dismiss();
            } catch (final IllegalStateException ex) {
                dismissSafely();
            }
        }

    }

    /**
     * Puts the save-to-gallery item at the given index, shifting later entries right;
     * loadShareTargets passes the first reserved slot after the ordered packages.
     */
    private void insertCustomApp(int customPostion) {
        AppInfo appInfo = createCustomAppInfo(R.drawable.save_to_gallery, saveToGalleryLabel, saveToGalleryLabel);
        shareAppList.add(customPostion, appInfo);
        Log.d(TAG, "customPackageList " + shareAppList.size());
    }

    /**
     * Copies the downloaded file into the picture folder given by the ResourceManager;
     * copyToFolder also rescans the copy and then dismisses the dialog.
     */
    private void saveToGallery(String sourcePath) {
        boolean success = false;
        ResourceManager obDefaultFilePathManager = ResourceManagerFactory.getResourceManager(
                getActivity());
        String destinationPath = obDefaultFilePathManager.getFilePathToDefaultPicture();
        success = copyToFolder(sourcePath, destinationPath);
        Log.d(TAG, "saved to gallery " + success);
    }

    /**
     * Reports analytics for the choice, then either hands off to Messenger or builds an
     * ACTION_SEND intent aimed at the chosen package. After a successful or failed launch attempt
     * a DISMISS message closes the dialog 100 ms later.
     */
    private void shareToApp(String applicationName, String path) {
        sharedToApp = true;
        Log.d(TAG, "shareToApp applicationName  " + applicationName);
        Log.d(TAG, "shareToApp anim_id  " + animId + " extension=" + extension + " superHero " + superHeroName);
        // The app-chosen event is only sent once an animation id was parsed from the response.
        if (animId != null) {
            try {
                EventReporter.reportShareAppChosen((MainApplication) getActivity().getApplication(), applicationName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MainApplication application = (MainApplication) getActivity().getApplication();
        EventReporter.reportShareAnimationChosen(application, animId, extension);
        EventReporter.reportShareExtensionChosen(application, extension);
        EventReporter.reportShareLocaleChosen(application,application.getLanguageCode());
        if (superHeroName != null) {
            EventReporter.reportShareSuperheroChosen(application, superHeroName,
                    applicationName);
        }

        if (null != applicationName && applicationName.equals(messengerPackage)) {
            shareThroughMessenger(path);
        } else {
            try {
                File f = new File(path);
                Intent shareIntent = new Intent();
                // Shares to the detected package get an accompanying text: the app's short URL
                // when the application has one, otherwise the invite string resource.
                if (applicationName.equalsIgnoreCase(whatsappPackage)) {
                    String inviteMessage = application.getAppShortenUrl();
                    if (inviteMessage == null)
                        inviteMessage = getResources().getString(R.string.whatsapp_invite_message);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                    Log.d("ShareGifDialog", "shareToApp inviteMessage " + inviteMessage);
                }
                // The business item is a synthetic entry whose package name is its label, so it is
                // replaced by the package found in loadShareTargets before the intent is targeted.
                if (applicationName.equalsIgnoreCase(whatsappBusinessLabel)) {
                    applicationName = whatsappPackage;
                }
                shareIntent.setPackage(applicationName);
                shareIntent.setAction(Intent.ACTION_SEND);
                // The MIME type follows the file suffix: paths ending in ".mp4" go as "video/mp4",
                // anything else as "image/gif".
                shareIntent.setType(path.endsWith(".mp4") ? "video/mp4" : "image/gif");

                Uri bmpUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    bmpUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getPackageName() + ".provider", f);
                } else {
                    bmpUri = Uri.fromFile(f);
                }


                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.xpresso_share_title));

                Log.d("ShareGifDialog", "shareToApp applicationName " + applicationName +
                        " whatsapp_package_name " + whatsappPackage);
                // Resolving the intent first means a package that cannot receive this MIME type
                // shows an error toast instead of throwing on launch.
                List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isAppInstalled = resInfos != null ? resInfos.size() > 0 : false;
                if (isAppInstalled) {
                    // Started from the activity rather than the fragment, so the result with
                    // request code 123 is delivered to the activity.
                    getActivity().startActivityForResult(shareIntent, 123);
                } else {
                    Toast.makeText(getActivity(), this.getResources().getString(R.string.error_public_library), Toast.LENGTH_SHORT).show();
                }
                sendDismissMessage();
            } catch (Exception ex) {
                Log.d(TAG, "ActivityNotFoundException " + ex);
                Toast.makeText(getActivity(), this.getResources().getString(R.string.error_public_library), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the media scanner to index the path so the file shows in gallery apps. The scan
     * callback runs off the main thread, so dismissal, when requested, is posted to the main
     * looper.
     */
    private void refreshMedia(String path, final boolean dismiss) {
        Log.d(TAG, "refreshMedia folderPath " + path);
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null,
                new OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        new Handler(ShareGifDialog.this.getActivity().getMainLooper()).post(new
                                                                                                    Runnable() {
                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            if (dismiss) {
                                                                                                                try {
                                                                                                                    dismiss();
                                                                                                                } catch (final java.lang.IllegalStateException ex) {
                                                                                                                    dismissSafely();
                                                                                                                }
                                                                                                            }

                                                                                                        }
                                                                                                    });
                    }
                });
    }

    /**
     * Called from the download callback path, so the UI updates are posted to the main looper; the
     * loader is swapped for the banner, then the file is played and its path passed on for
     * sharing.
     */
    private void showResult(final String path) {
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showGifPlay(path);
                showGifPreview(path);
            }
        });
    }

    /**
     * Names the copy from the hash code of "xpresso_" plus the current time in milliseconds,
     * followed by the current extension; the hash may be negative, giving a leading minus sign.
     * Returns true unless the copy throws, in which case a toast is shown and the dialog closes.
     */
    private boolean copyToFolder(String sourcePath, String destination) {
        boolean success = true;
        long time = System.currentTimeMillis();
        String filename = "xpresso_" + time;
        int filenameHash = filename.hashCode();
        filename = filenameHash + extension;
        Log.d(TAG, "sourcePath " + sourcePath);
        Log.d(TAG, "destinationPath " + destination);
        File folder = new File(destination);
        // mkdirs is harmless when the folder already exists, and the copy fails with IOException
        // if it could not be created.
        folder.mkdirs();
        File destinationFile = new File(destination + File.separator + filename);
        File source = new File(sourcePath);
        try {
            FileUtils.copyFile(source, destinationFile);
            // Passing true dismisses the dialog once the scanner has indexed the new file.
            refreshMedia(destinationFile.getAbsolutePath(), true);
        } catch (IOException e) {
            Log.e(TAG, "onAppClick savetogallery exception " + e);
            success = false;
            showToast(R.string.error_public_library);
            try {
                dismiss();
            } catch (final IllegalStateException ex) {
                dismissSafely();
            }
        }

        return success;
    }

    /**
     * Besides showing the overlay, makes the whole activity window ignore touches until
     * hideOverlay clears the flag, so no other target can be tapped during a conversion.
     */
    private void showOverlay() {
        if (getActivity() != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.bringToFront();
            getActivity().getWindow().
                    setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Records the ready file and marks the download done so dismiss no longer cancels it. In the
     * Messenger flow the file is returned at once; otherwise the adapter receives the path, which
     * its items use when tapped.
     */
    private void showGifPreview(String path) {
        gifPath = path;
        downloaded = true;
        if (fromMessenger) {
            shareThroughMessenger(path);
        } else {
            adapter.setPath(path);
        }
    }

    /**
     * Reverses showOverlay, including clearing FLAG_NOT_TOUCHABLE; without it the activity stays
     * unresponsive to touches.
     */
    private void hideOverlay() {
        if (getActivity() != null) {
            progressLayout.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Builds a content or file URI as in shareToApp and wraps it in Messenger SDK share parameters
     * with a MIME type from the suffix. A dialog opened from Messenger completes that reply flow;
     * otherwise a new share starts with request code 93, which onActivityResult treats as a reason
     * to dismiss.
     */
    private void shareThroughMessenger(String path) {
        Log.d(TAG, "shareThroughMessenger anim_id " + animId);
        File localFile = new File(path);
        Uri localUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localUri = FileProvider.getUriForFile(getContext(),
                    getActivity().getPackageName() + ".provider", localFile);
        } else {
            localUri = Uri.fromFile(localFile);
        }
        ShareToMessengerParams sendImageIntent = ShareToMessengerParams.newBuilder(localUri,
                path.endsWith(".mp4") ? "video/mp4" : "image/gif").build();
        Log.d(TAG, "isFromMessenger " + fromMessenger);
        if (fromMessenger) {
            MessengerUtils.finishShareToMessenger(getActivity(), sendImageIntent);
        } else {
            MessengerUtils.shareToMessenger(getActivity(), 93, sendImageIntent);
        }

        sendDismissMessage();
    }

    /**
     * Drops every queued DOWNLOAD, DISMISS and banner message, but only after a target has been
     * tapped.
     */
    public void cancelPendingMessages() {
        Log.d(TAG, "isAppShared " + appShared + " handler " + handler);

        if (handler != null && appShared) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Blocks touches, then tries a pre-rendered MP4 from the payload before asking the server to
     * generate one.
     */
    private void startGifGeneration() {
        showOverlay();
        Log.d(TAG, "generateGif jsonRequest " + jsonRequest);
        startDownloadFromPayload();
    }

    private void showGifPlay(String path) {
        Log.d(TAG, "showGifPlay " + path + " Ext " + extension);
        // Reference comparison: only the ".gif" literal assigned in this class matches, so an
        // extension set to ".mp4" takes the video branch.
        if (extension == ".gif") {
            gifView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            if (getActivity() != null) {
                ImageLoaderRegistry.getApplicationImageLoader(getActivity()).display(gifView, path);
            }
        } else {
            gifView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            Uri videoUri = Uri.parse(path);
            videoView.setVideoURI(videoUri);
            // Putting the video surface on top keeps it from being hidden behind the dialog
            // window.
            videoView.setZOrderOnTop(true);
            videoView.start();
            // Looping and the container height can only be set once the player knows the video
            // size, which onPrepared supplies.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.
                            getLayoutParams();
                    Log.d(TAG, "showGifPlay before " + width + " x " + height + " , params " +
                            params.width + " x " + params.height);
                    // Height in dp from the video's pixel height: 400 or more gives 300, 201 to
                    // 399 gives 250, 200 or less gives 200. A 480-pixel video gets 300 dp, which
                    // is 600 px on a screen with density 2.
                    int calcHeight = 200;
                    if (height >= 400) {
                        calcHeight = 300;
                    } else if (height > 200 && height < 400) {
                        calcHeight = 250;
                    }
                    params.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            calcHeight,
                            getResources().getDisplayMetrics()));

                    videoLayout.setLayoutParams(params);

                    Log.d(TAG, "showGifPlay " + width + " x " + height + " , params " +
                            params.width + " x " + params.height + " , calcHeight= " + calcHeight +
                            " px=" + params.height);
                }
            });
        }
    }

    /**
     * Uses payload.high_url when the payload carries the preRendered flag, rewriting "gif" to
     * "mp4" in the URL, so "a/123.gif" becomes "a/123.mp4". A missing payload, flag or high_url
     * throws JSONException and falls back to generating the MP4.
     */
    private void startDownloadFromPayload() {
        JSONObject requestParams = jsonRequest;

        try {
            JSONObject payload = requestParams.getJSONObject("payload");
            // throws when the flag is missing, which falls back to requesting generation
            payload.getBoolean("preRendered");
            String url = payload.getString("high_url");
            url = url.replace("gif", "mp4");
            startDownload(url);
        } catch (JSONException e) {
            Log.e(TAG, "generateGif exception " + e);
            requestMp4Generation();
        }
    }

    /**
     * Linear scan that skips the still-empty null slots; it stops a package with several share
     * activities from appearing twice.
     */
    private boolean isAppInList(String packageName) {
        boolean isInList = false;
        for (int i = 0; i < shareAppList.size(); i++) {
            AppInfo tmp = shareAppList.get(i);
            if (tmp != null && tmp.getPackageName().equals(packageName)) {
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    /**
     * Adds format "mp4" to the stored payload in place and sends it for generation; the result
     * arrives in onGenerateAnimationSuccess or onGenerateAnimationFailure. The overlay is lifted
     * here only when the request was not sent or the payload is missing.
     */
    private void requestMp4Generation() {
        Log.d(TAG, "generateGif jsonRequest " + jsonRequest);
        JSONObject requestParams = jsonRequest;
        try {
            JSONObject payload = requestParams.getJSONObject("payload");
            payload.put("format", "mp4");
            requestId = requestClient.generateAnimation(getActivity(), downloadCallback, payload, application.getSupportedLanguageCode());
            if (getActivity() != null && requestId == XpressoApiClient.NOT_SENT) {
                Toast.makeText(getActivity(), getActivity().getResources().
                        getString(R.string.reached_maximum_concurrent_request_error), Toast.LENGTH_SHORT).show();
                hideOverlay();
            }

        } catch (JSONException e) {
            Log.e(TAG, "generateGif exception " + e);
            hideOverlay();
        }
    }

    /**
     * Deletes the whole download folder so files from earlier sessions do not pile up; it runs
     * before the new download starts.
     */
    private void clearDownloadDir() {
        Log.d(TAG, "deleteFromDisk");
        ResourceManager mFileMgr = ResourceManagerFactory.getResourceManager(getActivity());
        String mStrFilePathToExternalCardSubFolder =
                mFileMgr.getFilePathToDefaultPictureDownload();
        boolean isDeleted =
                mFileMgr.deleteDirectory(mStrFilePathToExternalCardSubFolder);
        Log.d(TAG, "isdeleted " + isDeleted + " path " + mStrFilePathToExternalCardSubFolder);
    }

    /**
     * Only warns when external storage is not usable; saveGifFile goes on writing and any failure
     * ends up in its catch block.
     */
    private void checkStorage() {
        if (!StorageUtils.checkExternalStorageValid()) {
            Toast.makeText(getActivity(), getActivity().getResources().
                    getString(R.string.dialog_delete_on_error), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The 100 ms delay lets the share or Messenger activity launch before the dialog is torn down.
     */
    private void sendDismissMessage() {
        Message sendMessage = Message.obtain();
        sendMessage.arg1 = Action.DISMISS.ordinal();
        handler.sendMessageDelayed(sendMessage, 100);
    }

    /**
     * what and arg1 both carry the action: what lets removeMessages drop an earlier queued refresh
     * so only the latest one fires, and arg1 is what DialogHandler reads.
     */
    private void scheduleBannerRefresh() {
        Message showBannerMessage = Message.obtain();
        showBannerMessage.what = Action.RERESH_BANNER.ordinal();
        showBannerMessage.arg1 = Action.RERESH_BANNER.ordinal();
        handler.removeMessages(showBannerMessage.what);
        handler.sendMessageDelayed(showBannerMessage, refreshSeconds * 1000);
    }

    /**
     * Appends the convert-to-video item as the last grid entry; it reuses the gallery icon.
     */
    private void addConvertItem() {
        AppInfo appInfo = createCustomAppInfo(R.drawable.save_to_gallery, convertToVideoLabel,
                convertToVideoLabel);
        int index = shareAppList.size();
        shareAppList.add(index, appInfo);
    }

    /**
     * Builds the grid from every activity that accepts a plain-text ACTION_SEND. The 16 known
     * packages go to fixed slots 0–15 and slot 16 is reserved, so list positions 0–16 start as
     * nulls and other apps are appended from index 17 on. Save-to-gallery is inserted at 16, the
     * nulls of missing apps are removed, the business item goes after the last package containing
     * "com.whatsapp", and the convert item is appended last.
     */
    private void loadShareTargets() {
        packageOrder.put("com.whatsapp", 0);
        packageOrder.put("com.facebook.orca", 1);
        packageOrder.put("com.facebook.katana", 2);
        packageOrder.put("com.facebook.lite", 3);
        packageOrder.put("com.snapchat.android", 4);
        packageOrder.put("org.telegram.messenger", 5);
        packageOrder.put("com.bsb.hike", 6);
        packageOrder.put("com.tencent.mm", 7);
        packageOrder.put("jp.naver.line.android", 8);
        packageOrder.put("com.google.android.apps.fireball", 9);
        packageOrder.put("com.viber.voip", 10);
        packageOrder.put("kik.android", 11);
        packageOrder.put("com.twitter.android", 12);
        packageOrder.put("com.skype.raider", 13);
        packageOrder.put("com.google.android.talk", 14);
        packageOrder.put("com.google.android.gm", 15);

        Intent msgShareIntent = new Intent(Intent.ACTION_SEND);
        msgShareIntent.setType("text/plain");

        List<ResolveInfo> pkgAppsList = getActivity().
                getPackageManager().queryIntentActivities(msgShareIntent, 0);
        Log.d(TAG, "pkgAppsList " + pkgAppsList);
        // Only a capacity hint; the list still grows as items are added.
        int size = pkgAppsList.size() + packageOrder.size() + extraCount;
        shareAppList = new ArrayList<AppInfo>(size);
        int sortPosition = packageOrder.size();
        int index = sortPosition + extraCount;
        // Pre-filling with nulls is what makes set() at the fixed positions valid; slots of apps
        // that are not installed are removed further down.
        for (int i = 0; i < packageOrder.size() + extraCount; i++) {
            shareAppList.add(null);
        }

        Log.d(TAG, "sortMap " + packageOrder.size());
        for (ResolveInfo ri : pkgAppsList) {

            getActivity().getBaseContext().getPackageManager()
                    .getApplicationIcon(ri.activityInfo.applicationInfo);
            String appAPK = ri.activityInfo.applicationInfo.publicSourceDir.toString();
            String packageName = ri.activityInfo.applicationInfo.packageName.toString();
            String title = ri != null ? (String) getActivity().
                    getBaseContext().getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo) : "???";

            Log.d(TAG, "strAppName " + appAPK + " *** strPackageName " + packageName + " *** title " + title);

            // A known package fills its fixed slot; any other package that is not excluded and not
            // yet listed is appended after the reserved slots, keeping the order the package
            // manager returned.
            if (packageOrder.containsKey(packageName) && !isAppInList(packageName)) {
                AppInfo appInfo = createAppInfo(ri);
                shareAppList.set(packageOrder.get(packageName), appInfo);
            } else if (!excludedPackages.contains(packageName) && !isAppInList(packageName)) {
                AppInfo appInfo = createAppInfo(ri);
                shareAppList.add(index, appInfo);
                index++;
            }
        }

        // Inserting at 16 shifts the reserved null to 17, so after the nulls are removed the
        // gallery item sits right after whichever known apps were found.
        insertCustomApp(packageOrder.size());
        if (shareAppList != null) {
            Log.d(TAG, "packinfo size before null " + shareAppList.size());
            // Removes every null left by known apps that are not installed, compacting the fixed
            // part of the list.
            shareAppList.removeAll(Collections.singleton(null));
            int whatsAppPos = -1;
            for (int i = 0; i < shareAppList.size(); i++) {
                AppInfo tmp = shareAppList.get(i);
                // Substring match, so any package whose name contains "com.whatsapp" counts; the
                // last match wins and sets both the package used for shares and the insert
                // position.
                if (tmp.getPackageName().contains("com.whatsapp")) {
                    whatsappPackage = tmp.getPackageName();
                    whatsAppPos = i;
                }
            }

            if (whatsAppPos != -1) {
                AppInfo appInfo = createCustomAppInfo(R.drawable.whatsapp_business,
                        whatsappBusinessLabel, whatsappBusinessLabel);
                shareAppList.add(whatsAppPos + 1, appInfo);
            }
            addConvertItem();
            Log.d(TAG, "packinfo size after null " + shareAppList.size());
        }
    }

    /**
     * Returns the stored cache time, resetting it to now when TimeUtils reports a week has passed
     * since it. The value is used as the Glide cache signature for the loader, so the cached
     * loader animation is fetched again at most once a week; returns 0 with no activity.
     */
    private long getAdjustedTime() {
        long cacheTimeToExpire = 0;
        Activity activity = getActivity();
        if (activity != null) {
            long currentTime = System.currentTimeMillis();
            MainApplication application = ((MainApplication) activity.getApplication());

            cacheTimeToExpire = application.getGifExpireTime();
            currentTime = System.currentTimeMillis();
            if (TimeUtils.isOneWeekPassed(cacheTimeToExpire, currentTime)) {
                cacheTimeToExpire = currentTime;
                application.setGifExpireTime(cacheTimeToExpire);
            }
        }

        return cacheTimeToExpire;
    }

    /**
     * INVISIBLE rather than GONE keeps the banner's space, so the grid does not shift while
     * scrolling.
     */
    private void hideBanner() {
        rootView.findViewById(R.id.bannerLL).setVisibility(View.INVISIBLE);
    }

    private void showBanner() {
        // The banner is shown and loaded only when the share banner flag equals 8; otherwise it
        // stays as it is.
        if (getActivity() != null && ApplicationFlags.getShareBannerFlag(getActivity()) == 8) {
            AdView mBannerLL = (AdView) rootView.findViewById(R.id.bannerLL);
            mBannerLL.setVisibility(View.VISIBLE);
            // Each ad lifecycle callback is forwarded as a named event under the same placement
            // name, as long as the fragment still has an activity.
            mBannerLL.setAdListener(new AdListener() {

                private void sendBannerEvent(String event) {
                    if (getActivity() != null) {
                        MainApplication application = (MainApplication) getActivity().getApplication();
                        if (application != null) {
                            EventReporter.reportAdEvent(application, "BANNER_SHARE_SCREEN", event);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    sendBannerEvent("BANNER_AD_LOAD_FALIED");
                }

                @Override
                public void onAdLoaded() {
                    sendBannerEvent("BANNER_AD_LOADED");
                }

                @Override
                public void onAdLeftApplication() {
                    sendBannerEvent("BANNER_AD_LEFT_APPLICATION");
                }

                @Override
                public void onAdOpened() {
                    sendBannerEvent("BANNER_AD_OPENED");
                }

                @Override
                public void onAdClosed() {
                    sendBannerEvent("BANNER_AD_CLOSED");
                }
            });

            mBannerLL.loadAd(new AdRequest.Builder().
                    build());
        }
    }

    /**
     * Loads the animated loader into progressView through Glide. A GIF download uses a loader from
     * the folder named by the language code, while any other extension uses the common loader.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            Log.e(TAG, "showProgressDialog");
            long cacheTimeToExpire = getAdjustedTime();

            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(progressView);
            String location = ((MainApplication) getActivity().
                    getApplication()).getSupportedLanguageCode();
            Log.d("ShareGifDialog", "showCustomProgress loc " + location);
            String filename = location + "/load.gif";
            // Reference comparison against the ".gif" literal, as in showGifPlay.
            if (extension != ".gif") {
                filename = "common_loader.gif";
            }
            String url = "https://web-prod.example/app/app_resources/animations/brew/" + filename;
            // The signature built from getAdjustedTime changes only when the weekly reset happens,
            // so Glide reuses its cached copy until then.
            Glide.with(getActivity()).load(url).signature(new MediaStoreSignature("image/GIF", cacheTimeToExpire, 0)).into(imageViewTarget);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loader and loads the banner in the space it frees.
     */
    private void dismissProgress() {
        Log.e(TAG, "dismissDialog");
        progressView.setVisibility(View.GONE);
        showBanner();
    }

    /**
     * Handles a grid tap with the label or package name of the tapped item. The synthetic labels
     * are matched case-insensitively: save-to-gallery copies the current file, convert runs MP4
     * generation when the current file is a GIF or otherwise just saves the MP4, and anything else
     * is shared to the package. Nothing happens once the fragment has no activity.
     */
    @Override
    public void onShareTargetSelected(final String applicationName, final String path) {
        appShared = true;
        Log.d("ShareGifDialog", "onAppClick " + applicationName + "EXTENSION "
                + extension);
        pendingClick = false;
        final Activity activity = getActivity();
        if (activity != null) {
            final MainApplication application = (MainApplication) activity.
                    getApplication();
            if (applicationName.equalsIgnoreCase(saveToGalleryLabel)) {
                saveToGallery(gifPath);
                Toast.makeText(getActivity(), R.string.animation_saved_to_gallery, Toast.LENGTH_SHORT).show();
                EventReporter.reportShareAppChosen(application, applicationName);
            } else if (applicationName.equalsIgnoreCase(convertToVideoLabel)) {
                EventReporter.reportShareAppChosen(application, applicationName);
                // Switching extension before generation makes the saved file end in ".mp4" and the
                // loader use the common animation.
                if (extension == ".gif") {
                    convertTarget = applicationName;
                    extension = ".mp4";
                    startGifGeneration();
                } else {
                    saveToGallery(gifPath);
                    Toast.makeText(getActivity(), R.string.animation_saved_to_gallery, Toast.LENGTH_SHORT).show();
                }
            } else {
                shareToApp(applicationName, gifPath);
            }
        }
    }

    /**
     * Must be called before the dialog is shown: onCreateView and onStart read these values, and
     * with no JSON the dialog closes itself in onStart.
     */
    public void setInputArguments(String jsonObjStr, boolean isFromMessenger) {
        inputJson = jsonObjStr;
        fromMessenger = isFromMessenger;
    }

    /**
     * Writes the downloaded bytes to the download folder under a hash-of-timestamp name with the
     * current extension, then rescans the folder without dismissing. A normal download goes to the
     * preview; a conversion download is saved to the gallery and the overlay lifted. Null or empty
     * bytes and any write error end with a toast and a dismissal.
     */
    public void saveGifFile(byte[] decBytes) throws ResourceException {
        Log.v(TAG, " saveGifFile decBytes = " + decBytes);
        File destinationFile = null;
        if (decBytes != null && decBytes.length != 0) {
            checkStorage();
            long time = System.currentTimeMillis();
            String filename = "xpresso_" + time;
            int filenameHash = filename.hashCode();
            filename = filenameHash + extension;
            Log.v(TAG, " saveGifFile filename = " + filename);

            FileOutputStream fos;
            try {
                ResourceManager obDefaultFilePathManager = ResourceManagerFactory.
                        getResourceManager(getActivity());
                String defaultFilePathToGif = obDefaultFilePathManager.
                        getFilePathToDefaultPictureDownload();
                Log.v(TAG, " saveGifFile path = " + defaultFilePathToGif);
                File folder = new File(defaultFilePathToGif);
                boolean folderCreated = folder.mkdirs();
                Log.d(TAG, "save file is directory created " + folderCreated);
                destinationFile = new File(defaultFilePathToGif +
                        File.separator + filename);
                // false opens the file for overwriting instead of appending.
                fos = new FileOutputStream(destinationFile, false);
                fos.write(decBytes);
                fos.close();
                Log.d(TAG, "saveGifFile done destinationFile :" + destinationFile.getAbsolutePath());
                refreshMedia(defaultFilePathToGif, false);

                if (convertTarget == null) {
                    showResult(destinationFile.getAbsolutePath());
                } else if (convertTarget == convertToVideoLabel) {
                    saveToGallery(destinationFile.getAbsolutePath());
                    Toast.makeText(getActivity(), R.string.animation_saved_to_gallery, Toast.LENGTH_SHORT).show();
                    hideOverlay();
                }
            } catch (Exception e) {
                if (destinationFile != null)
                    Log.e(TAG, "saveGifFile file not fpound :" + destinationFile.getAbsolutePath());
                Log.e(TAG, "Exception " + e);
                showToast(R.string.app_name_error_try_again);
                try {
                    dismiss();
                    hideOverlay();
                } catch (final IllegalStateException ex) {
                    dismissSafely();
                }
            }
        } else {
            showToast(R.string.app_name_error_try_again);
            dismiss();
            hideOverlay();
        }

    }

    /**
     * Closes without the saved-state check; callers use it when dismiss threw
     * IllegalStateException.
     */
    public void dismissSafely() {
        this.dismissAllowingStateLoss();
    }


    /**
     * Below Lollipop it delegates entirely to dismissAllowingStateLoss. Otherwise it closes the
     * dialog, cancels the request if nothing finished, reports a cancelled share when no app was
     * chosen, and drops the target list. Exceptions are only logged, so callers'
     * IllegalStateException fallbacks are not reached from here.
     */
    @Override
    public void dismiss() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.dismissAllowingStateLoss();
                return;
            }
            super.dismiss();
            Log.d("ShareGifDialog", "dismiss " + sharedToApp);
            if (!downloaded) {
                XpressoApiClient.cancelRequest(requestId);
            }
            if (!sharedToApp && getActivity() != null) {
                EventReporter.reportShareCancelled((MainApplication)
                        getActivity().getApplication());
            }

            shareAppList = null;
        } catch (Exception e) {

            Log.d(TAG, "Exception dismiss " + e);
        }
    }

    /**
     * Performs the same cleanup as dismiss: cancel the pending request, report cancellation and
     * drop the target list.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        Log.d("ShareGifDialog", "dismissAllowingStateLoss " + sharedToApp);
        if (!downloaded) {
            XpressoApiClient.cancelRequest(requestId);
        }
        if (!sharedToApp && getActivity() != null) {
            EventReporter.reportShareCancelled((MainApplication)
                    getActivity().getApplication());
        }

        shareAppList = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // A share that failed in onCreateView has dismissed the dialog already: no dialog to set up.
        if (getDialog() == null) {
            // With no dialog, showing is switched off before the superclass runs, since
            // DialogFragment would otherwise try to attach a view to a missing dialog.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);

		/*
         * set dialog parent size ;
		 */
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes the full screen width and 95% of its height: a 1080x1920 screen gives
        // 1080x1824.
        int width = (int) (size.x * 1.0f);
        int height = (int) (size.y * 0.95f);
        // Resets the share state so a reused fragment starts without a previous file.
        downloaded = false;
        gifPath = null;
        sharedToApp = false;
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(width, height);
        }



    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent data) {
        Log.d(TAG, "onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
        // 0 and 93 (the Messenger share code) close the dialog; other codes leave it open.
        if (requestCode == 0 || requestCode == 93) {
            try {
                dismiss();
            } catch (final IllegalStateException ex) {
                dismissSafely();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            try {
                dismiss();
            } catch (final IllegalStateException ex) {
                dismissSafely();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog's window must exist here, because the title feature has to be requested
        // before its content is set.
        rootView = (RelativeLayout) inflater.inflate(R.layout.sharegifview, container,
                false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close the dialog, so the close button is the user's way
        // out.
        setCancelable(false);
        // The three labels are static and rewritten on each creation; share items built from them
        // are matched against these strings in shareToApp and onShareTargetSelected.
        saveToGalleryLabel = getString(R.string.xpresso_save_gallery);
        convertToVideoLabel = getString(R.string.xpresso_save_as_video);
        whatsappBusinessLabel = getString(R.string.whatsapp_business);
        gifView = (ImageView) rootView.findViewById(R.id.imageview_gif);
        videoView = (VideoView) rootView.findViewById(R.id.videoview_gif);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.video_layout);
        imageLoader = ImageLoaderRegistry.getApplicationImageLoader(getActivity());
        progressView = (ImageView) rootView.findViewById(R.id.progress_view);
        appGrid = (GridView) rootView.findViewById(R.id.shareAppGrid);
        ImageView closeBt = (ImageView) rootView.findViewById(R.id.close);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.overlay_layout);
        closeBt.setOnClickListener(this);
        String localeStored = Locale.getDefault().
                getDisplayLanguage();
        Log.d(TAG, "Locale stored " + localeStored);
        if (getActivity() != null) {
            // The request client, callback and handler are created before the input is parsed,
            // because handleGifResponse schedules a message on the handler that leads to a request
            // through the client.
            requestClient = DownloaderFactory.create(getActivity(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
            // The callback is kept across view re-creation so requests already in flight still
            // report to it.
            if (downloadCallback == null) {
                downloadCallback = new DownloadCallback(this);
            }
            application = (MainApplication) getActivity().getApplication();
            handler = new DialogHandler(this);
            Log.d(TAG, "jsonObjStr " + inputJson);

            // Clearing happens before parsing, so the folder is empty before a new file is written
            // to it.
            clearDownloadDir();

            if (inputJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(inputJson);
                    handleGifResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Any menu item closes the dialog before the superclass handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            dismiss();
        } catch (final IllegalStateException ex) {
            dismissSafely();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume appAdapter " + adapter);
        Log.d(TAG, "onResume mGifPath " + gifPath);
        Log.d(TAG, "onResume isDownloaded " + downloaded);
        // Coming back from a share app, the adapter gets the path of the already downloaded file
        // again.
        if (adapter != null && gifPath != null && downloaded) {
            adapter.setPath(gifPath);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart jsonObjStr " + inputJson);
        // Outside the Messenger flow the grid is rebuilt on every start from the installed apps;
        // without input JSON there is nothing to share, so the dialog closes.
        if (!fromMessenger) {
            if (inputJson != null) {
                loadShareTargets();
                adapter = new ShareTargetAdapter(getActivity(), this, shareAppList);
                appGrid.setAdapter(adapter);
                showBanner();
                appGrid.setOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The banner hides while the grid is dragged or flung and a reload is
                        // scheduled once scrolling settles.
                        if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState ||
                                OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                            hideBanner();
                        } else {
                            scheduleBannerRefresh();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                    }
                });
            } else {
                try {
                    dismiss();
                } catch (final IllegalStateException ex) {
                    dismissSafely();
                }
            }
        } else {
            appGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Messages carry the ordinal of one of these in arg1, so DialogHandler depends on the order of
     * the constants.
     */
    enum Action {
        DOWNLOAD, DISMISS, RERESH_BANNER
    }

    /**
     * Holds the dialog weakly so queued delayed messages do not keep a closed dialog alive;
     * messages arriving after it is collected are dropped.
     */
    static class DialogHandler extends Handler {
        private final WeakReference<ShareGifDialog> dialogRef;

        public DialogHandler(ShareGifDialog dlg) {
            dialogRef = new WeakReference<ShareGifDialog>(dlg);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 is read as an ordinal of Action, so every message sent to this handler must set
            // it to one of those values.
            Action action = Action.values()[msg.arg1];
            if (dialogRef != null && dialogRef.get() != null) {
                switch (action) {
                    case DOWNLOAD: {
                        dialogRef.get().startDownload((String) msg.obj);
                        break;
                    }
                    case DISMISS: {

                        dialogRef.get().dismiss();
                        try {
                            dialogRef.get().dismiss();
                        } catch (final IllegalStateException ex) {
                            dialogRef.get().dismissSafely();
                        }
                        break;
                    }

                    case RERESH_BANNER: {
                        dialogRef.get().showBanner();
                        break;
                    }


                }
            }
        }

    }

    /**
     * Reports download and generation results. A successful download is written to disk through
     * saveGifFile. Errors show a toast and lift the overlay; failed downloads and network errors
     * also dismiss.
     */
    class DownloadCallback extends RequestCallback {

        /**
         * Weak, so a request that finishes after the dialog is gone does not keep it alive.
         */
        private WeakReference<ShareGifDialog> dialogRef;

        DownloadCallback(ShareGifDialog dlg) {
            dialogRef = new WeakReference<ShareGifDialog>(dlg);
        }

        @Override
        public void onError(int token, int errorCode) {
            Log.e(TAG, " onError errorCode = " + errorCode + " Token = " + token);
            if (ShareGifDialog.this.getActivity() != null) {
                Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                        dialogRef.get().getResources().getString(R.string.app_name_error_try_again), Toast.LENGTH_SHORT).show();
            }

            try {
                dialogRef.get().dismiss();
                hideOverlay();
            } catch (final IllegalStateException ex) {
                dialogRef.get().dismissSafely();
            }
        }

        @Override
        public void onDownloadGifSuccess(int requestID, int statusCode, byte[] response, String url, String language) {
            Log.e(TAG, " onDownloadGifSuccess statusCode = " + statusCode +
                    " response = " + response + " retryCount " + retryCount);
            // Any success ends the current 404 retry streak.
            retryCount = 0;

            try {
                if (dialogRef == null || dialogRef.get() == null || dialogRef.
                        get().getActivity() == null) {
                    if (ShareGifDialog.this.getActivity() != null) {
                        Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                                dialogRef.get().getResources().getString(R.string.app_name_error_try_again), Toast.LENGTH_SHORT).show();
                    }
                    hideOverlay();
                } else {
                    // Elapsed time in seconds as a double: a 2500 ms download gives 2.5, reported
                    // with the network type as "2.5 : <network>".
                    double downloadTime = (System.currentTimeMillis() -
                            downloadStartTime) / 1000.0;
                    String connectedNetwork = NetworkUtils.getConnectedNetwork(dialogRef.get().
                            getActivity());

                    Log.d(TAG, "connected network = " + connectedNetwork);
                    String dt = downloadTime + " : " + connectedNetwork;
                    Log.d(TAG, "download time " + downloadTime + " dt " + dt + " url " + url);
                    EventReporter.reportShareHighResDownloadTime((MainApplication) ShareGifDialog.
                            this.getActivity().getApplication(), dt);
                    dialogRef.get().saveGifFile(response);
                }
            } catch (ResourceException e) {
                e.printStackTrace();
                hideOverlay();
            }
        }

        @Override
        public void onGenerateAnimationSuccess(int requestId, String response) {
            if (response != null) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String baseUrl = jsonObject.getString("baseUrl");
                    JSONArray animArray = jsonObject.getJSONArray("animUrls");
                    Object firstAnimUrl = animArray.get(0);
                    String url = baseUrl + firstAnimUrl;
                    Log.d(TAG, "onGenerateAnimationSuccess url " + url);

                    scheduleDownloadMessage(Action.DOWNLOAD.ordinal(), url);
                } catch (Exception e) {
                    Log.d(TAG, "onGenerateAnimationSuccess exception " + e);
                    hideOverlay();
                    if (ShareGifDialog.this.getActivity() != null) {
                        Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                                dialogRef.get().getResources().getString(R.string.error_mp4_not_generated), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                hideOverlay();
                if (ShareGifDialog.this.getActivity() != null) {
                    Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                            dialogRef.get().getResources().getString(R.string.error_mp4_not_generated), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onDownloadGifFailure(int requestId, int errorCode, String url) {
            Log.e(TAG, " onDownloadGifFailure errorCode = " + errorCode + " Token = "
                    + requestId + " retryCount " + retryCount);
            // A 404 is retried while retryCount is below maxRetries: counts 0, 1 and 2 each
            // schedule another try, and the fourth 404 gives up.
            if (errorCode == 404) {
                if (retryCount < maxRetries) {
                    retryCount += 1;
                    scheduleDownloadMessage(Action.DOWNLOAD.ordinal(), url);
                } else {
                    retryCount = 0;
                    // Marking the download done stops dismiss from cancelling a request that has
                    // already ended.
                    dialogRef.get().downloaded = true;
                    dialogRef.get().dismissProgress();
                    if (ShareGifDialog.this.getActivity() != null) {
                        Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                                dialogRef.get().getResources().getString(R.string.app_name_error_try_again), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        dialogRef.get().dismiss();
                        hideOverlay();
                    } catch (final IllegalStateException ex) {
                        dialogRef.get().dismissSafely();
                    }
                }
            } else {
                // Any error other than 404 fails at once, with the same cleanup as exhausted
                // retries.
                dialogRef.get().downloaded = true;
                dialogRef.get().dismissProgress();
                if (ShareGifDialog.this.getActivity() != null) {
                    Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                            dialogRef.get().getResources().getString(R.string.app_name_error_try_again), Toast.LENGTH_SHORT).show();
                }

                try {
                    dialogRef.get().dismiss();
                    hideOverlay();
                } catch (final IllegalStateException ex) {
                    dialogRef.get().dismissSafely();
                }
            }

        }

        @Override
        public void onGenerateAnimationFailure(int requestId, int httpResponseCode) {
            Log.d(TAG, "onGenerateAnimationFailure url " + httpResponseCode);
            hideOverlay();
            if (ShareGifDialog.this.getActivity() != null) {
                Toast.makeText(ShareGifDialog.this.getActivity().getApplicationContext(),
                        dialogRef.get().getResources().getString(R.string.error_mp4_not_generated), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
