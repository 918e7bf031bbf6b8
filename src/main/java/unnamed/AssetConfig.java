package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

/**
 * The app's calls to its server. Each call sends one request and returns its id, which is the
 * first argument of the callback that reports it; -100 means that nothing was sent (no network,
 * or too many requests at once) and that no callback follows.
 */
public interface AssetConfig {

    /**
     * The only client type; DownloaderFactory.create returns the same client whatever type it is
     * given.
     */
    enum HttpClientType {
        HTTP_CLIENT_LOOPJ
    }

    /** Gives a new auth token for a JWT that MainApplication.createJwt signed. */
    int renewToken(Context context, DownloadCallback callback, String jwt);

    int updateCountryCode(Context context, DownloadCallback callback, String countryCode, String authToken);

    int updateAppVersion(Context context, DownloadCallback callback, String versionName, String authToken);

    int savePushNotification(Context context, DownloadCallback callback, String pushToken, String authToken);

    int getInviteCode(Context context, DownloadCallback callback, String userSecret, String uuid, String authToken);

    /** Exchanges the Firebase token of an upgraded user for an auth token. */
    int renewFirebaseToken(Context context, DownloadCallback callback, String firebaseToken, String appId, String uuid);

    /** Registers the user again with new credentials, bound to userId (the Firebase token). */
    int registerUpgrade(Context context, DownloadCallback callback, String deviceToken, String authToken, String firebaseToken);

    /** Answers 409 when deviceId is already registered. */
    int registerDevice(Context context, DownloadCallback callback, String deviceToken, String versionName, String deviceId, String countryCode);

    /**
     * Checked before sending: while offline, calls return -100 and no callback follows.
     */
    boolean isOnline(Context context);

    /**
     * The holder is the row that asked for the GIF. It comes back in the DownloadCallback methods
     * that take a ViewHolder.
     */
    int downloadLowResGif(Context context, DownloadCallback callback, String url, String authToken, RecyclerView.ViewHolder holder);

    /** Lists the animations for the typed text: onLowResGifsListed, {"animations": [{"id", "url"}]}. */
    int requestLowResGifs(Context context, DownloadCallback callback, String searchText, String authToken);

    int requestHighResGif(Context context, DownloadCallback callback, String animId, String customText, String quality, String authToken);

    int downloadHighResGif(Context context, DownloadCallback callback, String url, String authToken, String query);

    /**
     * Reports to a RequestCallback, so the DownloadCallback methods are not the ones to hear of
     * it.
     */
    int downloadGif(Context context, RequestCallback callback, String url, String authToken, String query);

    int generateAnimation(Context context, RequestCallback callback, JSONObject payload, String language);

    /**
     * Takes no Context and no auth token, unlike the other calls.
     */
    int downloadAnimation(DownloadCallback callback, String animId, String url);
}
