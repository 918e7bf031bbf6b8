/*
 * Supports serving web requests from bundled assets. A URL containing /libs/ is reduced to a
 * relative path, its extension is checked against a fixed list and mapped to a MIME type, and the
 * matching file under src/app/libs/ is opened as a WebResourceResponse. The lazily created
 * singleton holds no per-instance state, and debugEnabled controls logging.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WebAssetHelper {
    private static WebAssetHelper instance;
    private static final String TAG = WebAssetHelper.class.getSimpleName();
    private static boolean debugEnabled = true;

    private WebAssetHelper() {

    }

    public static WebAssetHelper getInstance() {
        if (instance == null) {
            instance = new WebAssetHelper();
        }

        return instance;
    }


    /**
     * The returned response holds the open stream. A missing asset makes AssetManager.open throw
     * an IOException to the caller.
     */
    public WebResourceResponse getAssetResponse(Context context, String assetName, String mimeType, String encoding) throws IOException {
        String path = "src/app/libs/" + assetName;
        if (debugEnabled)
            Log.d(TAG, "getWebResourceResponseFromAsset uri " + path);
        InputStream stream = context.getApplicationContext().getAssets().open(path);
        return new WebResourceResponse(mimeType, encoding, stream);
    }

    public String getFileExtension(String resourceUrl) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(resourceUrl);
        if (debugEnabled)
            Log.d(TAG, "getFileExt " + extension);
        return extension;
    }

    public String getLocalAssetPath(String resourceUrl) {
        if (debugEnabled)
            Log.d(TAG, "getLocalAssetPath resourceUrl " + resourceUrl);
        String[] tokens = null;
        String assetPath = null;
        // Example: "/app/libs/a/b.js" splits into ["/app", "a/b.js"], giving "a/b.js". A URL
        // without /libs/, or one ending in it, leaves fewer than two tokens and yields null.
        if (resourceUrl != null && resourceUrl.contains("/libs/")) {
            tokens = resourceUrl.split("\\/libs\\/");
        }

        if (tokens != null && tokens.length > 1) {
            if (debugEnabled)
                Log.d(TAG, "getLocalAssetPath assestUrl " + tokens[1]);
            assetPath = tokens[1];
        }

        return assetPath;
    }

    public ArrayList<String> getSupportedExtensions() {
        ArrayList<String> adopted = new ArrayList<>();
        adopted.add("css");
        adopted.add("js");
        adopted.add("html");
        adopted.add("eot");
        adopted.add("ttf");
        adopted.add("woff");
        adopted.add("woff2");
        return adopted;
    }

    public String getMimeType(String filExt) {

        String mimeType = null;
        if (filExt != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filExt);
        }
        // MimeTypeMap may not know js, so it gets an explicit value here; other unknown extensions
        // return null.
        if (mimeType == null && "js".equals(filExt)) {
            mimeType = "application/javascript";
        }
        if (debugEnabled)
            Log.d(TAG, "getMimeType " + mimeType + "\n" + "fileExtension " + filExt);
        return mimeType;
    }
}
