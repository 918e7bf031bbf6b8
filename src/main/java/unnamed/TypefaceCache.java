package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each typeface from the app's assets once and hands the same instance back afterwards.
 */
public class TypefaceCache {

    /**
     * Keyed by asset path. Only the synchronized getTypeface reads or writes the map, and entries
     * are never removed.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    /**
     * @param assetPath path inside assets, such as "fonts/toonish.ttf"
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = CACHE.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            CACHE.put(assetPath, typeface);
        }
        return typeface;
    }
}
