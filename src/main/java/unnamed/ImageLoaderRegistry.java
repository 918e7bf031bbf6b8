/*
 * Hands out one AnimationParams per Context, cached in a WeakHashMap so an entry can go once its
 * Context is no longer strongly reachable; a missing entry is filled with a new AssetManagerImpl.
 */
package unnamed;

import android.content.Context;

import java.util.WeakHashMap;

public class ImageLoaderRegistry {
    private static AnimationParams sharedImageLoader = null;
    private static WeakHashMap<Context, AnimationParams> imageLoaderCache =
            new WeakHashMap<Context, AnimationParams>();

    private static Object cacheLock = new Object();

    public static AnimationParams getImageLoader(Context context) {
        AnimationParams imageLoaderImpl = null;
        if (null != context) {
            synchronized (cacheLock) {
                imageLoaderImpl = imageLoaderCache.get(context);
            }
        }
        if (null == imageLoaderImpl) {
            imageLoaderImpl = new AssetManagerImpl(context);
            imageLoaderCache.put(context, imageLoaderImpl);
        }

        return imageLoaderImpl;
    }

    public static AnimationParams getApplicationImageLoader(Context context) {
        // Keys by the application context, so callers from different components of one app share
        // one instance.
        return getImageLoader(context.getApplicationContext());
    }
}
