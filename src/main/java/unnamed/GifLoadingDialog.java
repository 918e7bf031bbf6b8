/*
 * Progress dialog that shows an animated GIF loaded by Glide from a fixed remote folder, using
 * either a compact or a full layout. The Glide signature is a timestamp stored on MainApplication.
 * That timestamp is renewed only when TimeUtils.isOneWeekPassed accepts it, so cached copies are
 * reused until it changes and the animation is then fetched again.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.welvatix.xpresso.MainApplication;

import java.lang.ref.WeakReference;

public class GifLoadingDialog extends ProgressDialog {

    private static final String TAG = GifLoadingDialog.class.getSimpleName();
    ImageView gifView;
    RelativeLayout container;
    String animationName;
    WeakReference<Context> contextRef;
    boolean compact = false;

    public GifLoadingDialog(Context context, String animationName, boolean compact, int theme) {
        super(context, theme);
        this.contextRef = new WeakReference<Context>(context);
        this.animationName = animationName;
        this.compact = compact;
    }

    /**
     * Returns the stored timestamp. When TimeUtils.isOneWeekPassed accepts the stored and current
     * values, the stored value is first replaced with the current time and persisted.
     */
    private long getThrottledTimestamp() {
        long timeStamp = 0;
        if (contextRef != null) {
            MainApplication application = (MainApplication) contextRef.get().getApplicationContext();
            timeStamp = application.getGifExpireTime();
            long cTimeStamp = System.currentTimeMillis();

            if (TimeUtils.isOneWeekPassed(timeStamp, cTimeStamp)) {
                application.setGifExpireTime(cTimeStamp);
                timeStamp = cTimeStamp;
            }
        }
        return timeStamp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // compact selects the smaller layout. Both layouts must provide gifView and gifContainer,
        // which are looked up next.
        if (compact) {
            setContentView(R.layout.gif_loading_compact);
        } else {
            setContentView(R.layout.gif_loading);
        }
        gifView = (ImageView) findViewById(R.id.gifView);
        container = (RelativeLayout) findViewById(R.id.gifContainer);
        long timeStamp = getThrottledTimestamp();
        Log.d(TAG, "timeStamp " + timeStamp);
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(gifView);
        String url_path = "https://web-prod.host.example/app/app_resources/animations/brew/" + animationName;
        Log.d(TAG, "mContext " + contextRef);
        Log.d(TAG, "url_path " + url_path);
        if (contextRef != null) {
            // MediaStoreSignature combines mime type, timestamp and orientation into the cache
            // key, and only the timestamp varies here.
            Glide.with(contextRef.get())
                    .load(url_path)
                    .signature(new MediaStoreSignature("image/GIF", timeStamp, 0))
                    .into(target);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        // Switching to horizontal style whenever indeterminate is turned on makes the dialog draw
        // an indeterminate horizontal bar instead of a spinner.
        if (indeterminate) {
            setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        }
    }

    @Override
    public void setProgressStyle(int style) {
        super.setProgressStyle(style);
        switch (style) {
            case STYLE_SPINNER:
                break;
            default:
                break;
        }
    }
}
