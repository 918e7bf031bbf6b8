package unnamed;

import android.content.Context;

/**
 * Gives the client for the server calls; all callers share one.
 */
public class DownloaderFactory {
    private static AssetConfig client;

    /**
     * context and type are ignored; every call returns the one shared client.
     */
    public static synchronized AssetConfig create(Context context, AssetConfig.HttpClientType type) {
        if (client == null) {
            client = new XpressoApiClient();
        }
        return client;
    }
}
