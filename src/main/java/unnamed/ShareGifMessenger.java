/*
 * Downloads a GIF named in a JSON argument, saves it to the device's picture download folder and
 * hands it to Messenger. start stores the JSON and share mode, then init builds the downloader,
 * listener and handler and parses the URL. A DOWNLOAD message on the handler starts the request,
 * and results come back through GifDownloadListener. On success the bytes are written to a file,
 * and on the main looper the loading dialog is closed and the file is shared. Callbacks reach the
 * enclosing instance through weak references, so a discarded fragment or sharer ends the flow
 * quietly.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.messenger.ShareToMessengerParams;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.resources.utils.StorageUtils;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.fragments.HomeScreenFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class fetches gif and calls messenger using intent
 */
public class ShareGifMessenger {
    private static final String TAG = "ShareGifMessenger";
    private GifDownloadListener listener;
    /**
     * Only a 404 is retried. With 3, a URL gets one first try plus up to three retries before the
     * failure toast.
     */
    private static int maxRetries = 3;
    private String gifPath = null;
    private int retryCount = 0;
    /**
     * Set true after a share is started or on a final 404 or other failure, and reset each time a
     * download begins.
     */
    private boolean downloadFinished = false;
    private boolean isProcessing = false;
    /**
     * Last URL path segment with ".gif" removed, e.g. ".../abc.gif" gives "abc". The share step
     * only checks whether it is non-null.
     */
    private String animId = null;
    private MessageHandler handler;
    private WeakReference<HomeScreenFragment> fragmentRef = null;
    private GifLoadingDialog progressDialog;
    private String jsonArgs;
    /**
     * When true, the share finishes a flow that Messenger opened. Otherwise a new share to
     * Messenger is launched.
     */
    private boolean fromMessenger = false;
    private AssetConfig downloader;
    int downloadResult;
    MainApplication application;

    // Prevent handler from leaking memory
    static class MessageHandler extends Handler {
        private final WeakReference<ShareGifMessenger> outerRef;

        public MessageHandler(ShareGifMessenger outerRef) {
            this.outerRef = new WeakReference<ShareGifMessenger>(outerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            // The lookup runs before the reference check, so arg1 must be a valid ordinal.
            // DOWNLOAD, ordinal 0, is the only one.
            MessageType type = MessageType.values()[msg.arg1];
            if (outerRef == null || outerRef.get() == null) {
                return;
            }
            switch (type) {
                case DOWNLOAD:
                    outerRef.get().downloadGif((String) msg.obj);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * As an inner class it reads the enclosing instance's fragmentRef and retryCount directly,
     * alongside its own weak reference.
     */
    class GifDownloadListener extends DownloadCallback {
        private WeakReference<ShareGifMessenger> outerRef;

        GifDownloadListener(ShareGifMessenger outer) {
            this.outerRef = new WeakReference<ShareGifMessenger>(outer);
        }

        @Override
        public void onError(int errorCode, int token) {
            Log.e(TAG, " onError errorCode = " + errorCode + " Token = " + token);
            // Unlike the failure path, onError leaves downloadFinished unchanged.
            outerRef.get().dismissGifDialog();

            if (fragmentRef.get() != null) {
                Toast.makeText(fragmentRef.get().getActivity().getApplicationContext(), fragmentRef.get()
                        .getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDownloadGifSuccess(int token, int code, byte[] bytes, String url, String query) {
            Log.e(TAG, " onDownloadGifSuccess statusCode = " + code + " response = " + bytes);

            try {
                // The file is saved only while both the sharer and its fragment are still
                // reachable. Otherwise the user just sees the failure toast.
                if (outerRef != null && outerRef.get() != null && outerRef.get().fragmentRef.get() != null) {
                    outerRef.get().saveGifFile(bytes);
                } else {
                    if (fragmentRef.get() != null) {
                        Toast.makeText(fragmentRef.get().getActivity().getApplicationContext(), fragmentRef.get().getResources()
                                .getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ResourceException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDownloadGifFailure(int token, int code,String url) {
            Log.e(TAG, " onDownloadGifFailure errorCode = " + code + " Token = " + token);
            if (code == 404) {
                // Trace: retryCount goes 0→1, 1→2 and 2→3 on three 404s. The fourth 404 finds 3 <
                // 3 false and gives up.
                if (retryCount < maxRetries) {
                    retryCount++;
                    sendDownloadDelayed(MessageType.DOWNLOAD.ordinal(), url);
                } else {
                    outerRef.get().downloadFinished = true;
                    outerRef.get().dismissGifDialog();
                    if (fragmentRef.get() != null) {
                        Toast.makeText(fragmentRef.get().getActivity().getApplicationContext(), fragmentRef.get().getResources()
                                .getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                outerRef.get().downloadFinished = true;
                outerRef.get().dismissGifDialog();
                if (fragmentRef.get() != null) {
                    Toast.makeText(fragmentRef.get().getActivity().getApplicationContext(), fragmentRef.get().getResources()
                            .getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    enum MessageType {
        DOWNLOAD
    }

    /**
     * delaySeconds is multiplied by 1000 ms. Callers pass DOWNLOAD.ordinal(), which is 0, so the
     * message is queued with no delay.
     */
    private void sendDownloadDelayed(long delaySeconds, String getUrl) {
        Message message = Message.obtain();
        message.arg1 = MessageType.DOWNLOAD.ordinal();
        message.obj = getUrl;
        handler.sendMessageDelayed(message, delaySeconds * DateUtils.SECOND_IN_MILLIS);
    }

    private void downloadGif(String getUrl) {
        downloadFinished = false;
        // Nothing is downloaded once the fragment is gone or detached. Any result from the
        // downloader is stored in downloadResult. Only -100 is given meaning here: it closes the
        // loading dialog and shows the no-internet toast.
        if(fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
            // Sends the application's auth token with the request. The result arrives later
            // through listener.
            downloadResult = downloader.downloadGif(fragmentRef.get().getActivity(), listener,getUrl,application.getAuthToken(),null);
            if (downloadResult == XpressoApiClient.NOT_SENT) {
                dismissGifDialog();
                Toast.makeText(fragmentRef.get().getActivity(), " Internet not connected. Please Retry ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public ShareGifMessenger(HomeScreenFragment fragment) {
        this.fragmentRef = new WeakReference<HomeScreenFragment>(fragment);
        // The fragment must be attached to an activity here, or getActivity() returns null and
        // this line throws.
        MainApplication applicationContext = (MainApplication) fragmentRef.get().getActivity().getApplicationContext();
    }

    /**
     * Must run before any download, because init creates the downloader, listener and handler that
     * later steps use.
     */
    public void start(String jsonArgs,boolean isMessengerShare) {
        this.jsonArgs = jsonArgs;
        this.fromMessenger = isMessengerShare;

        init();
    }


    private void downloadFromJson(JSONObject jsonObj) {
        try {

            // getString throws JSONException when "url" is missing. The catch only prints it, and
            // no dialog is shown.
            String getUrl = jsonObj.getString("url");
            Log.d(TAG, "getUrl url " + getUrl);
            if (getUrl == null || getUrl.isEmpty()) {
                Log.e(TAG, "url is not set please check it!! " + getUrl);
                Toast.makeText(fragmentRef.get().getActivity(), R.string.error_while_completing_action, Toast.LENGTH_SHORT).show();
                return;
            }

            String[] parts = getUrl.split("/");
            if (parts.length > 0)
                animId = parts[parts.length - 1];

            if (animId != null) {
                animId = animId.replace(".gif", "");
            }
            Log.d(TAG, "anim_id " + animId);

            // The dialog opens before the request, so every success or failure path has to dismiss
            // it.
            showGifProgressDialog();
            // Reset for each new URL, so retries are counted per download.
            retryCount = 0;
            sendDownloadDelayed(MessageType.DOWNLOAD.ordinal(), getUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // A new downloader is made on each start, while the listener is created once and reused.
        downloader = DownloaderFactory.create(fragmentRef.get().getActivity(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        if(listener == null) {
            listener = new GifDownloadListener(this);
        }
        application = (MainApplication) fragmentRef.get().getActivity().getApplicationContext();
        // The no-argument Handler binds to the looper of the calling thread, so init must run on a
        // thread that has one.
        handler = new MessageHandler(this);

        Log.d(TAG, "jsonObjStr " + jsonArgs);

        // With null arguments nothing is downloaded and no dialog appears.
        if (jsonArgs != null) {
            try {

                final JSONObject jsonObj = new JSONObject(jsonArgs);
                downloadFromJson(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the media scanner to index the new file so it shows up in galleries. The completion
     * callback does nothing.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(fragmentRef.get().getActivity(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    private void checkStorage() {
        // Only warns. saveGifFile goes on writing regardless, and any write failure is handled by
        // its catch block.
        if (!StorageUtils.checkExternalStorageValid()) {

            Toast.makeText(fragmentRef.get().getActivity(), fragmentRef.get().getResources().getString(R.string.sorage_unavailable), Toast.LENGTH_SHORT).show();

        }
    }

    public void saveGifFile(byte[] bytes) throws ResourceException {

        if (bytes == null || bytes.length == 0) {
            return;
        }
        checkStorage();

        // Hashing the timestamped string gives a numeric name, e.g. "-123456789.gif", since
        // hashCode can be negative. Saves in the same millisecond share a name.
        String filename = "xpresso_" + System.currentTimeMillis();
        filename = filename.hashCode() + ".gif";
        Log.v(TAG, " saveGifFile filename = " + filename);
        File destinationFile = null;
        String path = "";
        try {
            path = ResourceManagerFactory.getResourceManager(fragmentRef.get().getActivity()).getFilePathToDefaultPictureDownload();
            Log.v(TAG, " saveGifFile path = " + path);
            File filePath = new File(path);
            filePath.mkdirs();
            destinationFile = new File(path + File.separator + filename);
            // false opens the file for overwrite rather than append.
            FileOutputStream fileOutputStream = new FileOutputStream(destinationFile, false);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
            Log.d(TAG, "saveGifFile done destinationFile :" + destinationFile.getAbsolutePath());
            // The share is posted to the main looper, so it runs after this method returns, and
            // after the scan request below is made.
            runShareOnMain(destinationFile.getAbsolutePath());
            scanMediaFile(destinationFile.getAbsolutePath());

        } catch (Exception e) {
            // destinationFile is still null if the failure happened before the path was built. In
            // that case only the exception itself is logged. The loading dialog closes with a
            // failure toast.
            if (destinationFile != null) {
                Log.e(TAG, "saveGifFile file not fpound :" + destinationFile.getAbsolutePath());
            }
            Log.e(TAG, "Exception " + e);
            e.printStackTrace();
            dismissGifDialog();
            Toast.makeText(application, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void runShareOnMain(final String sFinalPath) {
        // Posting to the main looper keeps dialog dismissal and the Messenger launch on the UI
        // thread, whatever thread delivered the download callback.
        Handler shareOnMain = new Handler(fragmentRef.get().getActivity().getMainLooper());
        shareOnMain.post(new Runnable() {
            @Override
            public void run() {
                dismissGifDialog();
                setGifPathAndShare(sFinalPath);
            }
        });
    }

    private void showGifProgressDialog() {
        Log.e(TAG, "showGifProgressDialog");
        if (progressDialog == null) {
            // Created once and then reused on later starts of this instance.
            progressDialog = new GifLoadingDialog(fragmentRef.get().getActivity(), "fbload.gif", false, R.style.transparent_bg);

        }
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    private void setGifPathAndShare(String sFinalPath) {
        // Records the saved path and marks the download finished just before sharing.
        gifPath = sFinalPath;
        downloadFinished = true;
        shareThroughMessenger(sFinalPath);
    }


    private void dismissGifDialog() {
        Log.e(TAG, "dismissGifDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }

    private void shareThroughMessenger(String gifPath) {
        MainApplication application = (MainApplication) fragmentRef.get().getActivity().getApplicationContext();
        if (animId != null) {
            EventReporter.reportShareAppChosen(application, "Messenger");
        }
        Log.d(TAG, "shareThroughMessenger anim_id " + animId);
        File outFile = new File(gifPath);
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(fragmentRef.get().getContext(),
                    fragmentRef.get().getActivity().getPackageName() + ".provider", outFile);
        } else {
            uriForFile = Uri.fromFile(outFile);
        }

        // Messenger receives the content with the "image/gif" MIME type.
        ShareToMessengerParams share = ShareToMessengerParams.newBuilder(uriForFile, "image/gif").build();
        Log.d(TAG, "isFromMessenger " + fromMessenger);
        // finishShareToMessenger returns the content to the Messenger flow that opened this app.
        // shareToMessenger starts a new share with the given request code.
        if (fromMessenger) {
            com.facebook.messenger.MessengerUtils.finishShareToMessenger(fragmentRef.get().getActivity(), share);
        } else {
            com.facebook.messenger.MessengerUtils.shareToMessenger(fragmentRef.get().getActivity(), 93, share);

        }


    }
}
