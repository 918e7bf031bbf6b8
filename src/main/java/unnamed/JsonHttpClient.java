package unnamed;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Client that runs each request on the calling thread and
 * returns an empty {@link RequestHandle}.
 */
public class JsonHttpClient extends HttpRequestClient {
    public JsonHttpClient() {
        super(false, 80, 443);
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client,
                                        HttpContext httpContext,
                                        HttpUriRequest uriRequest,
                                        String contentType,
                                        ResponseHandlerInterface responseHandler,
                                        Context context) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }

        // Set before running because the response is delivered on the calling thread.
        responseHandler.setUseSynchronousMode(true);

        // Run the request directly on the calling thread
        this.createRequestTask(client, httpContext, uriRequest, contentType,
                responseHandler, context).run();

        // Wraps null, so the handle reports finished and cancelled at once, cancel returns false
        // and getTag returns null.
        return new RequestHandle(null);
    }
}
