/*
 * Turns an Android Uri into a Glide data fetcher according to its scheme. Subclasses build the
 * fetchers for local resources, and an optional url loader handles web addresses. Any scheme that
 * is not routed yields a null fetcher.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Converts local URIs (file://, content:// and android.resource://) into data fetchers, and
 * http(s) URIs through the url loader when one is set.
 *
 * @param <T> the type of data that will be returned.
 */
public abstract class UriLoader<T> implements ModelLoader<Uri, T> {
  private final Context context;
  private final ModelLoader<GlideUrl, T> urlLoader;

  public UriLoader(Context context, ModelLoader<GlideUrl, T> urlLoader) {
    this.context = context;
    this.urlLoader = urlLoader;
  }

  @Override
  public final DataFetcher<T> getResourceFetcher(Uri model, int width, int height) {
    // A null scheme matches none of the constant comparisons, so it also yields null rather than
    // throwing.
    String scheme = model.getScheme();

    DataFetcher<T> result = null;
    if (isLocalScheme(scheme)) {
      if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
        final String resourcePath = model.getPath();
        result = getResourceFetcher(context, resourcePath);
      } else {
        result = getLocalUriFetcher(context, model);
      }
    } else if (urlLoader != null) {
      // Web URIs are routed only when a url loader was supplied. Without one, an https URI also
      // yields null.
      if ("http".equals(scheme) || "https".equals(scheme)) {
        GlideUrl model1 = new GlideUrl(model.toString());
        result = urlLoader.getResourceFetcher(model1, width, height);
      }
    }

    return result;
  }

  private static boolean isLocalScheme(String scheme) {
    return ContentResolver.SCHEME_FILE.equals(scheme)
        || ContentResolver.SCHEME_CONTENT.equals(scheme)
        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
  }

  protected abstract DataFetcher<T> getResourceFetcher(Context context, String resourcePath);

  protected abstract DataFetcher<T> getLocalUriFetcher(Context context, Uri uri);
}
