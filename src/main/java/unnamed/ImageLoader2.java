package unnamed;

import android.content.Context;

public class ImageLoader2 {
    public static AnimationParams getImageLoader(Context context) {
        // Uses the application context, so every caller shares one cached instance.
        return ImageLoaderRegistry.getImageLoader(context.getApplicationContext());
    }
}
