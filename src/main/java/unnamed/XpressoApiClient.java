package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The server client. The server's address is the system property "xpresso.server", by default
 * https://api.service.example. Requests carry the auth token as "Authorization: Bearer ..." and
 * their fields as a form; the server answers JSON or the file's bytes.
 */
public class XpressoApiClient extends HttpRequestClient implements AssetConfig {
    private static final String TAG = "XpressoApiClient";
    /**
     * Enables the per-request log line in send, which includes the full request URI.
     */
    private static final boolean debugEnabled = false;
    public static final String DEFAULT_SERVER = "https://api.service.example";
    /** Returned when nothing was sent. */
    public static final int NOT_SENT = -100;

    /**
     * Static, so ids are distinct across all client instances. They start at 1 and never equal
     * NOT_SENT.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Handles of requests in flight, keyed by id. Every access holds this map's monitor. Both a
     * Reply and cancelRequest remove the entry before acting, so only one of them acts on a
     * request.
     */
    private static final Map<Integer, RequestHandle> requests = new HashMap<Integer, RequestHandle>();

    /**
     * Selects which success and failure pair call() reports to.
     */
    private enum Job {RENEW, COUNTRY, VERSION, PUSH, INVITE, FIREBASE, UPGRADE, DEVICE}

    public XpressoApiClient() {
        super(false, 80, 443);
    }

    public static String getBaseUrl() {
        // Read on every call, so a change to the property affects only requests built after it.
        return System.getProperty("xpresso.server", DEFAULT_SERVER);
    }

    public static String getBaseHost() {
        // Throws IllegalArgumentException when the address is not a valid URI. Returns null when
        // the address has no host part.
        return URI.create(getBaseUrl()).getHost();
    }

    /** Cancels the request in flight; a finished or unknown id does nothing. */
    public static void cancelRequest(int requestId) {
        RequestHandle handle;
        synchronized (requests) {
            // The entry is removed before cancelling, so the Reply's take() then fails and nothing
            // is reported, even when the answer has already arrived.
            handle = requests.remove(requestId);
        }
        if (handle != null) {
            handle.cancel(true);
        }
    }

    @Override
    public boolean isOnline(Context context) {
        // Offline only when NetworkUtils reports exactly "NONE".
        return !"NONE".equals(NetworkUtils.getConnectedNetwork(context));
    }

    @Override
    public int renewToken(Context context, DownloadCallback callback, String jwt) {
        // Sent with no Authorization header, since authToken is null.
        return call(context, callback, Job.RENEW, form("/token/renew", null, "jwt", jwt));
    }

    @Override
    public int updateCountryCode(Context context, DownloadCallback callback, String countryCode, String authToken) {
        return call(context, callback, Job.COUNTRY, form("/users/me/country", authToken, "countryCode", countryCode));
    }

    @Override
    public int updateAppVersion(Context context, DownloadCallback callback, String versionName, String authToken) {
        return call(context, callback, Job.VERSION, form("/users/me/version", authToken, "version", versionName));
    }

    @Override
    public int savePushNotification(Context context, DownloadCallback callback, String pushToken, String authToken) {
        return call(context, callback, Job.PUSH, form("/users/me/push", authToken, "pushToken", pushToken));
    }

    @Override
    public int getInviteCode(Context context, DownloadCallback callback, String userSecret, String uuid, String authToken) {
        return call(context, callback, Job.INVITE, form("/users/me/invite", authToken, "userSecret", userSecret, "uuid", uuid));
    }

    @Override
    public int renewFirebaseToken(Context context, DownloadCallback callback, String firebaseToken, String appId, String uuid) {
        return call(context, callback, Job.FIREBASE, form("/token/firebase", null, "firebaseToken", firebaseToken, "appId", appId, "uuid", uuid));
    }

    @Override
    public int registerUpgrade(Context context, DownloadCallback callback, String deviceToken, String authToken, String firebaseToken) {
        return call(context, callback, Job.UPGRADE, form("/users/upgrade", authToken, "deviceToken", deviceToken, "firebaseToken", firebaseToken));
    }

    @Override
    public int registerDevice(Context context, DownloadCallback callback, String deviceToken, String versionName, String deviceId, String countryCode) {
        return call(context, callback, Job.DEVICE, form("/devices", null, "deviceToken", deviceToken, "version", versionName, "deviceId", deviceId, "countryCode", countryCode));
    }

    @Override
    public int requestLowResGifs(Context context, final DownloadCallback callback, String searchText, String authToken) {
        // The search text is percent-encoded into the query string.
        return send(context, get(getBaseUrl() + "/gifs/lowres?text=" + Uri.encode(searchText), authToken), new HighResReply(callback) {
            @Override
            void success(int status, byte[] body) {
                callback.onLowResGifsListed(id, status, text(body));
            }
        });
    }

    @Override
    public int requestHighResGif(Context context, final DownloadCallback callback, String animId, final String customText, String quality, String authToken) {
        // Null fields are left out of the form; for example, a null customText sends no "text"
        // field.
        return send(context, form("/gifs/highres", authToken, "animId", animId, "text", customText, "quality", quality), new HighResReply(callback) {
            @Override
            void success(int status, byte[] body) {
                try {
                    JSONObject json = new JSONObject(text(body));
                    // Not JSON, or a missing "tag" or "id", lands in the catch below and is
                    // reported as onGifLoadFailed with the exception message.
                    callback.onDownloadHighResRequested(id, status, json.getString("tag"), id, json.getString("id"), customText);
                } catch (Exception e) {
                    callback.onGifLoadFailed(id, status, e.getMessage());
                }
            }
        });
    }

    @Override
    public int downloadHighResGif(Context context, final DownloadCallback callback, final String url, String authToken, final String query) {
        // url is used exactly as given, not joined to getBaseUrl.
        return send(context, get(url, authToken), new HighResReply(callback) {
            @Override
            void success(int status, byte[] body) {
                callback.onHighResDownloaded(id, status, body, url, query);
            }
        });
    }

    @Override
    public int downloadLowResGif(Context context, final DownloadCallback callback, String url, String authToken, final RecyclerView.ViewHolder holder) {
        // Uses plain Reply, so failures go to onDownloadGifFailure and onError with the holder
        // rather than through HighResReply.
        return send(context, get(url, authToken), new Reply() {
            @Override
            void success(int status, byte[] body) {
                callback.onDownloadGifSuccess(id, status, body, holder);
            }

            @Override
            void failure(int status, byte[] body) {
                callback.onDownloadGifFailure(id, status, holder);
            }

            @Override
            void error(Throwable e) {
                // The errorCode passed to onError is always 0 in this client.
                callback.onError(0, id);
            }
        });
    }

    @Override
    public int downloadGif(Context context, final RequestCallback callback, final String url, String authToken, final String query) {
        return send(context, get(url, authToken), new Reply() {
            @Override
            void success(int status, byte[] body) {
                callback.onDownloadGifSuccess(id, status, body, url, query);
            }

            @Override
            void failure(int status, byte[] body) {
                callback.onDownloadGifFailure(id, status, url);
            }

            @Override
            void error(Throwable e) {
                callback.onError(0, id);
            }
        });
    }

    @Override
    public int generateAnimation(Context context, final RequestCallback callback, JSONObject payload, String language) {
        HttpPost post = new HttpPost(getBaseUrl() + "/animations");
        // The payload is the whole body, encoded as UTF-8. No Authorization header is added to
        // this request.
        post.setEntity(new StringEntity(payload.toString(), "UTF-8"));
        post.addHeader("Content-Type", "application/json");
        if (language != null) {
            post.addHeader("Accept-Language", language);
        }
        return send(context, post, new Reply() {
            @Override
            void success(int status, byte[] body) {
                callback.onGenerateAnimationSuccess(id, text(body));
            }

            @Override
            void failure(int status, byte[] body) {
                callback.onGenerateAnimationFailure(id, status);
            }

            @Override
            void error(Throwable e) {
                callback.onError(0, id);
            }
        });
    }

    @Override
    public int downloadAnimation(final DownloadCallback callback, final String animId, final String url) {
        // A null context skips the online check, so this is refused only when the connection limit
        // is reached. No auth header is sent.
        return send(null, get(url, null), new Reply() {
            @Override
            public void onProgress(long bytesWritten, long bytesTotal) {
                // An unknown length (zero or less) reports no progress. The sum is done in long:
                // 512 of 2048 bytes gives 25.
                if (bytesTotal > 0) {
                    callback.onDownloadProgress((int) (bytesWritten * 100 / bytesTotal), id);
                }
            }

            @Override
            void success(int status, byte[] body) {
                callback.onAnimationDownloadSuccess(id, url, animId, body);
            }

            @Override
            void failure(int status, byte[] body) {
                // The status is passed on as text, for example "HTTP 404".
                callback.onDownloadError(0, id, "HTTP " + status);
            }

            @Override
            void error(Throwable e) {
                callback.onDownloadError(0, id, String.valueOf(e));
            }
        });
    }

    /** Sends a JSON call and reports it to the job's success or failure method. */
    private int call(Context context, final DownloadCallback callback, final Job job, HttpUriRequest request) {
        // A Job without a case in these switches would report nothing on success or on failure.
        return send(context, request, new Reply() {
            @Override
            void success(int status, byte[] bytes) {
                String body = text(bytes);
                switch (job) {
                    case RENEW: callback.onRenewSuccess(id, status, body); break;
                    case COUNTRY: callback.onCountryCodeSuccess(id, status, body); break;
                    case VERSION: callback.onAppVersionSuccess(id, status, body); break;
                    case PUSH: callback.onSavePushNotificationSuccess(id, status, body); break;
                    case INVITE: callback.onInviteCodeSuccess(id, status, body); break;
                    case FIREBASE: callback.onRenewFirebaseSuccess(id, status, body); break;
                    case UPGRADE: callback.onUpgradeRegistrationSuccess(id, status, body); break;
                    case DEVICE: callback.onDeviceRegistrationSuccess(id, status, body); break;
                }
            }

            @Override
            void failure(int status, byte[] body) {
                switch (job) {
                    case RENEW: callback.onRenewFailure(id, status); break;
                    case COUNTRY: callback.onCountryCodeFailure(id, status); break;
                    case VERSION: callback.onAppVersionFailure(id, status); break;
                    case PUSH: callback.onSavePushNotificationFailure(id, status); break;
                    case INVITE: callback.onInviteCodeFailure(id, status); break;
                    case FIREBASE: callback.onRenewFirebaseFailure(id, status); break;
                    case UPGRADE: callback.onUpgradeRegistrationFailure(id, status); break;
                    case DEVICE: callback.onDeviceRegistrationFailure(id, status); break;
                }
            }

            @Override
            void error(Throwable e) {
                callback.onError(0, id);
            }
        });
    }

    /**
     * Starts the request unless there is no network (a null context is not checked) or
     * DEFAULT_MAX_CONNECTIONS are in flight, and returns its id.
     */
    private int send(Context context, HttpUriRequest request, Reply reply) {
        synchronized (requests) {
            // && binds tighter than ||. A request is refused when a context is given and the
            // device is offline, or when the limit is reached. The check and the put share one
            // lock, so concurrent sends cannot exceed the limit.
            if (context != null && !isOnline(context) || requests.size() >= DEFAULT_MAX_CONNECTIONS) {
                return NOT_SENT;
            }
            // The id is set before sendRequest, so the reply carries it before any answer can
            // arrive.
            reply.id = nextId.getAndIncrement();
            requests.put(reply.id, sendRequest(httpClient, httpContext, request, null, reply, null));
        }
        if (debugEnabled) Log.d(TAG, "request " + reply.id + " " + request.getURI());
        return reply.id;
    }

    private static HttpPost form(String path, String authToken, String... fields) {
        HttpPost post = new HttpPost(getBaseUrl() + path);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // fields are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            // A null value drops the whole pair, so the server sees the field as absent.
            if (fields[i + 1] != null) {
                pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return authorize(post, authToken);
    }

    private static HttpGet get(String url, String authToken) {
        return authorize(new HttpGet(url), authToken);
    }

    private static <T extends HttpUriRequest> T authorize(T request, String authToken) {
        if (authToken != null) {
            request.addHeader("Authorization", "Bearer " + authToken);
        }
        return request;
    }

    /**
     * Reports one request on the main thread: success below status 300, failure for other
     * statuses, error when no answer came. A request that cancelRequest took out of the requests
     * in flight reports nothing, even when its answer had already come.
     */
    private abstract static class Reply extends BinaryResponseHandler {
        /**
         * Set by send before the request starts.
         */
        int id;

        abstract void success(int status, byte[] body);

        abstract void failure(int status, byte[] body);

        abstract void error(Throwable e);

        /** Takes the request out of the requests in flight, once its send has put it there. */
        boolean take() {
            synchronized (requests) {
                return requests.remove(id) != null;
            }
        }

        String text(byte[] body) {
            return TextResponseHandler.decodeBytes(body, getCharset());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (take()) {
                success(statusCode, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (!take()) {
                return;
            }
            // Status 0 is taken to mean no HTTP answer arrived.
            if (statusCode == 0) {
                error(error);
            } else {
                failure(statusCode, responseBody);
            }
        }
    }

    /** The high-res and preview-list calls report an HTTP failure as onGifLoadFailed, no answer as onNetworkError. */
    private abstract static class HighResReply extends Reply {
        private final DownloadCallback callback;

        HighResReply(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        void failure(int status, byte[] body) {
            // The response body is passed on as the failure message.
            callback.onGifLoadFailed(id, status, text(body));
        }

        @Override
        void error(Throwable e) {
            // The second argument is always 0.
            callback.onNetworkError(id, 0);
        }
    }
}
