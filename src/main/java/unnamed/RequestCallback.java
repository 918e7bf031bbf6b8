package unnamed;

/**
 * Receives the results of a GIF download or an animation generation, on the main thread. The
 * request id returned by the call is the first argument of each method.
 */
public abstract class RequestCallback {

    /** The request failed without an HTTP answer. */
    public void onError(int errorCode, int token) {
    }

    /**
     * url and query are the values given to downloadGif, handed back unchanged.
     */
    public void onDownloadGifSuccess(int token, int statusCode, byte[] gif, String url, String query) {
    }

    public void onDownloadGifFailure(int token, int statusCode, String url) {
    }

    /** response is JSON: {"baseUrl": "...", "animUrls": ["..."]}. */
    public void onGenerateAnimationSuccess(int token, String response) {
    }

    /**
     * statusCode is an HTTP status; a request that got no HTTP answer reports onError instead.
     */
    public void onGenerateAnimationFailure(int token, int statusCode) {
    }
}
