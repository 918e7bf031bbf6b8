package unnamed;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Executes one request and reports it to its {@link ResponseHandlerInterface}: start, then the
 * response or the failure, then finish. A cancelled request reports only the cancel.
 */
public class AsyncRequest implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandlerInterface responseHandler;
    private volatile boolean cancelled;
    private volatile boolean finished;

    public AsyncRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
                        ResponseHandlerInterface responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        // A request cancelled before it starts reports nothing, not even start or finish.
        if (isCancelled()) {
            return;
        }
        responseHandler.sendStartMessage();
        try {
            HttpResponse response = client.execute(request, context);
            // cancel() may run on another thread while execute blocks, so each report checks the
            // flag first.
            if (!isCancelled()) {
                // These three run in this order. BinaryResponseHandler reads and reports the body
                // in sendResponseMessage; the other two do nothing there.
                responseHandler.sendResponseToHandler(responseHandler, response);
                responseHandler.sendResponseMessage(response);
                responseHandler.processResponse(responseHandler, response);
            }
        } catch (IOException e) {
            if (!isCancelled()) {
                responseHandler.sendFailureMessage(0, null, null, e);
            }
        }
        if (!isCancelled()) {
            responseHandler.sendFinishMessage();
        }
        // Set even after a cancel.
        finished = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return cancelled || finished;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // A finished or already cancelled request is left alone and returns false.
        if (isFinished()) {
            return false;
        }
        cancelled = true;
        responseHandler.sendCancelMessage();
        if (mayInterruptIfRunning) {
            // abort() makes a blocking execute throw IOException, and the cancelled flag keeps
            // that failure from being reported.
            request.abort();
        }
        return true;
    }

    public Object getTag() {
        return request.getURI();
    }
}
