package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the active network.
 */
public class NetworkUtils {

    /** "WIFI", "MOBILE" and so on, or "NONE" when no network is connected. */
    public static String getConnectedNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network still connecting also gives NONE.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
