package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Receives the results of the server calls of {@link AssetConfig}, on the main thread; each
 * subclass overrides the ones it asks for. The first int of a result is the id that the call
 * returned, the second the HTTP status. A failure without an HTTP answer goes to onError.
 */
public abstract class DownloadCallback extends RequestCallback implements RegistrationListener {

    /** response is JSON: {"token": "new auth token"}. */
    public void onRenewSuccess(int token, int statusCode, String response) {
    }

    /**
     * Empty by default, like every method here, so a result that is not overridden is dropped
     * silently.
     */
    public void onRenewFailure(int token, int statusCode) {
    }

    public void onCountryCodeSuccess(int token, int statusCode, String response) {
    }

    public void onCountryCodeFailure(int token, int statusCode) {
    }

    public void onAppVersionSuccess(int token, int statusCode, String response) {
    }

    public void onAppVersionFailure(int token, int statusCode) {
    }

    public void onSavePushNotificationSuccess(int token, int statusCode, String response) {
    }

    public void onSavePushNotificationFailure(int token, int statusCode) {
    }

    /** response is JSON: {"inviteCode": "..."}. */
    public void onInviteCodeSuccess(int token, int statusCode, String response) {
    }

    public void onInviteCodeFailure(int token, int statusCode) {
    }

    /** response is JSON: {"authToken": "..."}. */
    public void onRenewFirebaseSuccess(int token, int statusCode, String response) {
    }

    public void onRenewFirebaseFailure(int token, int statusCode) {
    }

    /** response is JSON: {"userId", "userSecret", "authToken"}. */
    @Override
    public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
    }

    /**
     * Empty overrides of RegistrationListener, so a subclass overrides only the results it wants.
     */
    @Override
    public void onDeviceRegistrationFailure(int token, int statusCode) {
    }

    /** response is JSON: {"userId", "userSecret", "authToken", "extraData": {}}. */
    @Override
    public void onUpgradeRegistrationSuccess(int token, int statusCode, String response) {
    }

    @Override
    public void onUpgradeRegistrationFailure(int token, int statusCode) {
    }

    /**
     * A RecyclerView holder may already be bound to another item by the time this runs.
     */
    public void onDownloadGifSuccess(int token, int statusCode, byte[] gif, RecyclerView.ViewHolder holder) {
    }

    public void onDownloadGifFailure(int token, int statusCode, RecyclerView.ViewHolder holder) {
    }

    /** response is JSON: {"animations": [{"id", "url" of the low-res preview}]}. */
    public void onLowResGifsListed(int token, int statusCode, String response) {
    }

    /** The high-res GIF is served at the media host under tagName/tokenId.gif. */
    public void onDownloadHighResRequested(int token, int statusCode, String tagName, int subToken, String tokenId, String query) {
    }

    public void onHighResDownloaded(int token, int statusCode, byte[] gif, String url, String query) {
    }

    public void onGifLoadFailed(int token, int statusCode, String message) {
    }

    public void onNetworkError(int token, int statusCode) {
    }

    /**
     * Takes progress first and token second, the reverse of the other methods.
     */
    public void onDownloadProgress(int progress, int token) {
    }

    /**
     * Same order as onDownloadProgress: progress, then token.
     */
    public void onDownloadError(int progress, int token, String message) {
    }

    /**
     * The one result without a status code.
     */
    public void onAnimationDownloadSuccess(int token, String url, String animId, byte[] zip) {
    }
}
