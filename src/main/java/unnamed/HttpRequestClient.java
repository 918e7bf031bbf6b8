package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs requests on a thread pool, each through one {@link AsyncRequest}, and hands back a
 * {@link RequestHandle} to cancel it. Responses reach the {@link ResponseHandlerInterface}.
 */
public class HttpRequestClient {

    /**
     * Caps both the whole pool and each host. An eleventh concurrent request waits for a free
     * connection.
     */
    public static final int DEFAULT_MAX_CONNECTIONS = 10;
    public static final int DEFAULT_MAX_RETRIES = 2;
    public static final int DEFAULT_RETRY_SLEEP_TIME_MILLIS = 1500;

    /** Logs through android.util.Log. */
    public static final LogInterface log = new LogInterface();

    protected final DefaultHttpClient httpClient;
    /**
     * One context shared by every request, so attributes set on it are seen by all of them.
     */
    protected final HttpContext httpContext = new BasicHttpContext();
    /**
     * Cached pool: one thread per request in flight, reused when idle. Threads beyond the ten
     * connections wait for one.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * @param fixNoHttpResponseException accepted for the callers' shape; certificates are always
     *                                   checked
     * @param httpPort                   port of plain http URLs without one
     * @param httpsPort                  port of https URLs without one
     */
    public HttpRequestClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(schemeRegistry);
        connectionManager.setMaxTotal(DEFAULT_MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS);
        httpClient = new DefaultHttpClient(connectionManager);
        httpClient.setHttpRequestRetryHandler(new RetryHandler(DEFAULT_MAX_RETRIES, DEFAULT_RETRY_SLEEP_TIME_MILLIS));
    }

    /**
     * Starts the request on the thread pool.
     */
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                                        HttpUriRequest uriRequest, String contentType,
                                        ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            // Added before the headers are handed on, so the handler sees Content-Type among them.
            uriRequest.addHeader("Content-Type", contentType);
        }
        responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
        responseHandler.setRequestUri(uriRequest.getURI());
        AsyncRequest request = createRequestTask(client, httpContext, uriRequest, contentType,
                responseHandler, context);
        // Returns at once. The handle can cancel before or during the run.
        threadPool.submit(request);
        return new RequestHandle(request);
    }

    protected AsyncRequest createRequestTask(DefaultHttpClient client, HttpContext httpContext,
                                             HttpUriRequest uriRequest, String contentType,
                                             ResponseHandlerInterface responseHandler, Context context) {
        // Override point for a subclass that needs its own task. The returned handle wraps
        // whatever this returns.
        return new AsyncRequest(client, httpContext, uriRequest, responseHandler);
    }

    public static class LogInterface {
        public void e(String tag, String msg, Throwable t) {
            // t may be null, as it is for the retry logs.
            Log.e(tag, msg, t);
        }
    }
}
