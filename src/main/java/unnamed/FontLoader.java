package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads an asset font through TypefaceCache, so each font file is read once per process.
 */
public class FontLoader {

    /**
     * Adds nothing to TypefaceCache, so callers may use either.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        return TypefaceCache.getTypeface(context, assetPath);
    }
}
