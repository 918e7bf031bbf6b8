/*
 * Shows a RecyclerView of animated GIF tiles. Each tile gets a low-resolution preview, and tapping
 * a loaded tile fetches a high-resolution copy that is saved to disk and shared to the target app.
 * Each AnimationInfo holds a GifState ordinal that bindAnimation reads to choose the placeholder,
 * the saved preview or the error icon. Download results come back through GifDownloadCallback,
 * which saves bytes with saveGifFile and then either updates the tile or hands the file to
 * shareGif. Failed previews are re-posted through DownloadMessageHandler, and one downloading flag
 * shared by all tiles allows only one high-resolution request at a time.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.xpresso.FloatingPopUpService;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GifListAdapter extends RecyclerView.Adapter{

    private static final String TAG = GifListAdapter.class.getSimpleName();
    /**
     * Held weakly; shareGif casts it to FloatingPopUpService, so the adapter must be built with
     * that service as its context.
     */
    private WeakReference<Context> contextRef;
    private List<AnimationInfo> animations;
    private DownloadMessageHandler handler;
    /**
     * Built once with the LOOPJ client type and used for both preview and high-resolution
     * requests.
     */
    private AssetConfig downloader;
    private GifDownloadCallback downloadCallback;
    private String applicationName;
    private String searchQuery;
    /**
     * Sent along with each high-resolution request.
     */
    private String customText;
    /**
     * Asset path for the placeholder GIF, passed to the image loader the same way as a saved file
     * path.
     */
    private String loadingPath;
    /**
     * Set by a tap on a loaded tile and cleared by shareGif, by a failed save without a holder,
     * and by the error and not-sent paths. While it is set, further taps only show a please-wait
     * toast.
     */
    private boolean downloading = false;


    public GifListAdapter(List<AnimationInfo> animations, Context context , String appName) {
        contextRef = new WeakReference<>(context);
        this.applicationName = appName;
        this.animations = animations;
        downloader = DownloaderFactory.create(contextRef.get(),AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
        if (downloadCallback == null) {
            this.downloadCallback = new GifDownloadCallback(this);
        }
        loadingPath = "/android_asset/popup_loading.gif";
        handler = new DownloadMessageHandler(this);
    }

    /**
     * Non-static inner class, so it changes adapter fields such as downloading and contextRef
     * directly as well as calling the adapter through owner.
     */
    class GifDownloadCallback extends DownloadCallback {
        private WeakReference<GifListAdapter> owner;

        GifDownloadCallback(GifListAdapter adapter) {
            owner  = new WeakReference<>(adapter);
        }


        @Override
        public void onError(int errorCode, int token) {
            // Only clears the high-resolution flag; no tile state changes here.
            downloading =false;
            Log.e(TAG, " onError errorCode = " + errorCode + " Token = " + token);
        }

        @Override
        public void onDownloadGifFailure(int token, int errorCode, RecyclerView.ViewHolder holder) {
            Log.e(TAG, " onDownloadGifFailure errorCode = " + errorCode + " Token = " + token);
            if (holder != null) {
                GifViewHolder gifHolder = (GifViewHolder) holder;
                int retry = gifHolder.retryCount;
                Log.e(TAG, " onDownloadGifFailure errorCode retry = " + retry);
                if (retry < 3) {
                    gifHolder.retryCount = gifHolder.retryCount + 1;
                    // The retry is posted after a fixed 200 ms; the count passed as delayMillis
                    // only appears in the log.
                    scheduleDownloadRetry(retry, gifHolder);
                } else {
                    gifHolder.retryCount = 0;
                    gifHolder.gif.setPath(null);
                    // The tile keeps showing the placeholder until it is bound again, when RETRY
                    // falls through to the error icon in bindAnimation.
                    gifHolder.gif.setState(GifState.RETRY.ordinal());
                    owner.get().resetHolderForRetry(holder);

                }
            }else{

                owner.get().resetHolderForRetry(holder);
            }
        }

        @Override
        public void onDownloadHighResRequested(int token, int statusCode, String tagName, int subToken ,String tokenId, String query) {
            // The first high-resolution reply carries a tag name and token id instead of bytes;
            // these are used to build the media URL for the actual download.
            downloadHighResGif(tagName,tokenId,query);
        }

        @Override
        public void onDownloadGifSuccess(int token, int errorCode, byte[] decBytes, RecyclerView.ViewHolder holder) {
            Log.e(TAG, " onDownloadGifSuccess statusCode = " + errorCode + " response = " + decBytes);
            try {
                // A non-null holder sends the bytes down the preview branch of saveGifFile.
                owner.get().saveGifFile(decBytes, holder,null,null);
            } catch (ResourceException re) {
                re.printStackTrace();
            }
        }

        @Override
        public void onHighResDownloaded(int token, int errorCode, byte[] decBytes, String id, String query) {
            String id_name=null;
            try {
                // The last segment of the id, with ".gif" removed, becomes the animation id for
                // the share report; for example ".../cats/abc.gif" gives "abc". The length check
                // matters because "/".split("/") returns an empty array.
                String[] arr = id.split("/");
                if(arr.length > 0) {
                    int len = arr.length;
                    Log.d(TAG, "anim_id " + arr[len -1] + " url "+id);
                    id_name=arr[len -1];
                    if(id_name!=null && id_name.contains(".gif")){
                        id_name=id_name.replace(".gif","");
                    }

                }
                // A null holder makes saveGifFile share the file instead of updating a tile.
                saveGifFile(decBytes, null,id_name,query);

            } catch (ResourceException re) {
                re.printStackTrace();
            }
        }

        @Override
        public void onGifLoadFailed(int token, int errorCode, String expMsg) {
            // Clearing the flag lets the next tap start a new high-resolution request.
            downloading =false;
            if (contextRef != null && contextRef.get() != null) {
                Toast.makeText(contextRef.get().getApplicationContext(), contextRef.get().getResources().getString(R.string.unknown_error_occured), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNetworkError(int token, int errorCode) {
            downloading =false;
            if (contextRef != null && contextRef.get() != null) {
                Toast.makeText(contextRef.get().getApplicationContext(), contextRef.get().getResources().getString(R.string.unknown_error_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Packs the MessageType ordinal into arg1 and the holder into obj. The handler then calls
     * startLowResDownload on the looper of the thread that built the adapter.
     */
    private void scheduleDownloadRetry(long delayMillis, GifViewHolder holder) {
        Log.d(TAG, "postMessageToDownloadLow retry " + delayMillis);
        Message message = Message.obtain();
        message.arg1 = MessageType.DOWNLOAD_LOW_RES.ordinal();
        message.obj = holder;
        handler.sendMessageDelayed(message,200);
    }


    /**
     * Zeroing retryCount gives a later manual retry from the RETRY tile a fresh set of three
     * automatic retries.
     */
    private void resetHolderForRetry(RecyclerView.ViewHolder holder ){
        GifViewHolder uiHolder = (GifViewHolder) holder;
        uiHolder.retryCount = 0;
        uiHolder.gif.setPath(null);
        uiHolder.gif.setState(GifState.RETRY.ordinal());

    }




    /**
     * The downloader is handed the holder and returns it in the callback, which is how the result
     * finds its tile. The returned status is stored as requestId so that the next bind can cancel
     * it.
     */
    private void startLowResDownload(GifViewHolder holder) {
        MainApplication app = (MainApplication) contextRef.get().getApplicationContext();
        int status = downloader.downloadLowResGif(contextRef.get(), downloadCallback ,
                holder.gif.getUrl(), app.getAuthToken(),holder);
        holder.requestId = status;
        // -100 signals that there is no network connection
        if (contextRef.get() != null && status == XpressoApiClient.NOT_SENT) {
            Toast.makeText(contextRef.get(), " Internet not connected. Please Retry ", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks for the "high" quality with customText; the reply arrives in
     * onDownloadHighResRequested. On NOT_SENT the flag is cleared so the user can tap again.
     */
    private void startHighResDownload( String id) {
        Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.download_high_res), Toast.LENGTH_LONG).show();
        MainApplication app = (MainApplication) contextRef.get().getApplicationContext();
        int status = downloader.requestHighResGif(contextRef.get(), downloadCallback , id,
                customText,"high", app.getAuthToken());
        if (contextRef.get() != null && status == XpressoApiClient.NOT_SENT) {
            downloading = false;
            Toast.makeText(contextRef.get(), " Internet not connected. Please Retry ", Toast.LENGTH_SHORT).show();
        }

    }




    /**
     * Does nothing when the context has been collected, so the tile keeps its current image.
     */
    private void loadImage( String url ,ImageView imageView) {
        if (contextRef.get() != null) {
            ImageLoaderRegistry.getApplicationImageLoader(contextRef.get()).display(imageView, url);
        }
    }

    /**
     * Clears the high-resolution flag first, then only shares when both path and applicationName
     * are set; an empty or null search text is reported as "default". The intent is aimed at the
     * applicationName package. On Android N and later the file goes out as a FileProvider content
     * URI under the authority package name plus ".provider", with a read grant; older versions use
     * a file URI.
     */
    private void shareGif(String path, String id ,String searchCustomText) {
        downloading =false;
        String text=null;
        Log.d(TAG, "shareGif path "+path);
        Log.d(TAG, "shareGif applicationName "+applicationName);
        Log.d(TAG, "shareGif animId "+id);
        Log.d(TAG, "shareGif searchCustomText "+searchCustomText);
        if(searchCustomText!=null && !searchCustomText.isEmpty()){
            text=searchCustomText;
        }else{
            text="default";
        }
        Log.d(TAG, "shareGif searchCustomText "+text);
        if (path != null) {
            try {
                if (applicationName != null) {
                    EventReporter.reportAccessibilityPopupShareChosen((MainApplication) contextRef.get().getApplicationContext(),id,text,applicationName);
                    File destinationFile = new File(path);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(applicationName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    Uri uri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(contextRef.get().getApplicationContext(), contextRef.get().getPackageName() + ".provider", destinationFile);
                    } else {
                        uri = Uri.fromFile(destinationFile);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TITLE, contextRef.get().getResources().getString(R.string.message_image_title));
                    PackageManager pm = contextRef.get().getPackageManager();
                    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Checking for a matching activity first means a missing target app normally
                    // produces a toast rather than an ActivityNotFoundException.
                    boolean isIntentSafe = (activityList != null && activityList.size() > 0);
                    if (isIntentSafe) {
                        contextRef.get().startActivity(intent);
                    } else {
                        Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.app_not_installed_message), Toast.LENGTH_SHORT).show();
                    }
                    ((FloatingPopUpService)contextRef.get()).close();
                }
            } catch (ActivityNotFoundException ex) {
                Log.d(TAG, "ActivityNotFoundException " + ex);
                Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.app_not_installed_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void downloadHighResGif(String tagName,String tokenId,String query) {
        // The base comes from the "xpresso.media" system property, falling back to the default
        // shown; for example tag "cats" and token "t1" give base + "cats/t1.gif".
        String url= System.getProperty("xpresso.media", "https://media.example/")+tagName+"/"+tokenId+".gif";
        Log.d(TAG, "downloadHighResGif url is" + url);
        MainApplication app = (MainApplication) contextRef.get().getApplicationContext();
        int status = downloader.downloadHighResGif(contextRef.get(), downloadCallback, url, app.getAuthToken(),query);
        if (contextRef.get() != null && status == XpressoApiClient.NOT_SENT) {
            downloading = false;
            Toast.makeText(contextRef.get(), " Internet not connected. Please Retry ", Toast.LENGTH_SHORT).show();
        }

    }

    public GifViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gif_text_item, parent, false);
        return new GifViewHolder(view);
    }

    /**
     * The click listener is replaced on every bind and reads holder.gif when tapped, so a tap acts
     * on the item currently bound. A URL that is null or contains the text "null" leaves the
     * placeholder showing without starting a request.
     */
    public void bindAnimation(final GifViewHolder holder, final int position) {
        // The preview still on its way for the holder's previous item would land on this one.
        XpressoApiClient.cancelRequest(holder.requestId);
        holder.gif = animations.get(position);
        Log.d(TAG, "onBindViewHolder holder.animation id " + holder.gif.getAnimId());
        Log.d(TAG, "onBindViewHolder holder.animation path " + holder.gif.getPath());
        Log.d(TAG, "onBindViewHolder holder.animation state " + holder.gif.getState());

        if (holder.gif.getState() == GifState.NOT_DOWNLOADED.ordinal()) {
            loadImage(loadingPath,holder.imageView);
            if (holder.gif.getUrl() != null && !holder.gif.getUrl().contains("null")) {
                startLowResDownload(holder);
            }
        } else if (holder.gif.getState() == GifState.DOWNLOADED.ordinal()) {
            loadImage( holder.gif.getPath() ,holder.imageView);
        } else if (holder.gif.getState() == GifState.LOADING.ordinal()) {
            loadImage(loadingPath, holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.error_icon);
        }



        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick animation ");
                // Only a tile whose preview is saved can start a high-resolution download, and
                // only when none is already in flight.
                if (holder.gif.getState() == GifState.DOWNLOADED.ordinal()) {
                    if (!downloading) {
                            downloading = true;
                            startHighResDownload(holder.gif.getAnimId());
                    }else{
                        Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    }
                } else if (holder.gif.getState() == GifState.RETRY.ordinal()) {
                    MainApplication instance = (MainApplication) contextRef.get().getApplicationContext();
                    EventReporter.reportAccessibilityPopupRetry(instance, applicationName, holder.gif.getAnimId());
                    loadImage(loadingPath, holder.imageView);
                    startLowResDownload(holder);

                }

            }
        });

    }


    /**
     * Static with a weak owner, so messages that are still pending do not keep the adapter alive;
     * a message that arrives after the adapter is collected is dropped.
     */
    static class DownloadMessageHandler extends Handler {

        private final WeakReference<GifListAdapter> owner;

        public DownloadMessageHandler(GifListAdapter adapter) {
            owner = new WeakReference<GifListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 indexes MessageType.values(), so it must hold an ordinal written by
            // scheduleDownloadRetry.
            MessageType messageType = MessageType.values()[msg.arg1];
            if (owner != null && owner.get() != null) {
                switch (messageType) {
                    case DOWNLOAD_LOW_RES:
                        owner.get().startLowResDownload((GifViewHolder) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    enum MessageType {
        DOWNLOAD_LOW_RES
    }





    /**
     * Keeps the caller's list itself rather than a copy. notifyDataSetChanged rebinds the visible
     * tiles, and each bind cancels the preview request its holder had in flight.
     */
    public void updateAnimations(List<AnimationInfo> animations, String applicationName, String searchQuery, String customText) {
        this.animations = new ArrayList<>();
        this.animations = animations;
        this.applicationName = applicationName;
        this.searchQuery = searchQuery;
        this.customText = customText;
        notifyDataSetChanged();

    }

    /**
     * Null or empty bytes do nothing, so no flag is cleared and no tile changes. The file name is
     * the hash code of "xpresso_" plus the current milliseconds, so it may be negative, such as
     * "-123.gif", and two saves in the same millisecond write to the same file.
     */
    public void saveGifFile(byte[] decBytes, RecyclerView.ViewHolder holder ,String id , String searchCustomText) throws ResourceException {
        Log.v(TAG, " saveGifFile decBytes = " + decBytes);
        if (decBytes != null && decBytes.length!= 0) {
            String fileName = "xpresso_" + System.currentTimeMillis();
            int hashedFileName = fileName.hashCode();
            String filename =  hashedFileName + ".gif";
            Log.v(TAG, " saveGifFile filename = " + filename);
            File destinationFile = null;
            try {
                String path = ResourceManagerFactory.getResourceManager(contextRef.get()).getFilePathToDefaultPictureDownload();
                Log.v(TAG, " saveGifFile path = " + path);
                // mkdirs returns false when the directory already exists, so its result is only
                // logged.
                boolean dirCreationStatus = new File(path).mkdirs();
                Log.d(TAG, "save file is directory created " + dirCreationStatus);
                destinationFile = new File(path + File.separator + filename);
                // If write throws, the stream is left open and the file may be partial. A preview's
                // tile keeps its previous state; a high-res failure lets the next tap through.
                FileOutputStream outputStream = new FileOutputStream(destinationFile, false);
                outputStream.write(decBytes);
                outputStream.close();
                Log.d(TAG, "saveGifFile done destinationFile :" + destinationFile.getAbsolutePath());

                if (holder != null) {
                    GifViewHolder uiHolder = (GifViewHolder) holder;
                    uiHolder.gif.setPath(destinationFile.getAbsolutePath() );
                    uiHolder.gif.setState(GifState.DOWNLOADED.ordinal());
                    loadImage( uiHolder.gif.getPath(),uiHolder.imageView);
                }else{
                    shareGif(destinationFile.getAbsolutePath(),id,searchCustomText);
                }



            } catch (Exception ex) {
                if (destinationFile != null) {
                    Log.e(TAG, "saveGifFile file not fpound :" + destinationFile.getAbsolutePath());
                }
                Log.e(TAG, "Exception " + ex);
                // Only the share path gives feedback; a failed preview save leaves its tile as it
                // was.
                if (holder == null) {
                    downloading = false;
                    Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.unknown_error_occured), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }



    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return animations != null ? animations.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnimation((GifViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * retryCount and requestId belong to the view holder, not the item, so they move with the view
     * when it is recycled to another position.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public AnimationInfo gif;
        public int retryCount = 0;
        /** The id of the preview request in flight for the bound item. */
        int requestId = 0;

        public GifViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gifText);

        }
    }

      /**
       * Items store these ordinals as ints, so reordering the constants changes the meaning of
       * states already stored.
       */
      public enum GifState {
          NOT_DOWNLOADED,
          DOWNLOADED,
          RETRY,
          LOADING

      }
}
