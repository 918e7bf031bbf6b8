package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.FileNotFoundException;

/**
 * Shows a local image file in a view and tells the listener whether it loaded. The listener gets
 * the uri; the resource and target it is handed are null, since the view holds the image.
 */
public class UriQueue<T> {

    private Uri uri;
    private RequestListener<Uri, GlideDrawable> listener;

    public UriQueue<T> load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public UriQueue<T> listener(RequestListener<Uri, GlideDrawable> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Decodes on the calling thread at full size. Only the uri's path is read, so it must point to
     * a local file.
     */
    public void into(ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            // A missing file and a file that is not an image both give a null bitmap; the view is
            // then left unchanged.
            if (listener != null) listener.onException(new FileNotFoundException(uri.toString()), uri, null, true);
            return;
        }
        view.setImageBitmap(bitmap);
        // Reported as not from a memory cache and as the first resource.
        if (listener != null) listener.onResourceReady(null, uri, null, false, true);
    }
}
