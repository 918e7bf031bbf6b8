/*
 * Decides whether an Apache HTTP client request that failed with an IOException should run again,
 * based on the attempt count and the exception's class, and waits a fixed delay before each
 * allowed retry. Exceptions in neither class set default to a retry while attempts remain.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

class RetryHandler implements HttpRequestRetryHandler {

    private final int maxRetries;
    private final int retryDelayMillis;

    public RetryHandler(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    /**
     * The retryable set is checked first, so a class matching both sets would retry.
     */
    private static final HashSet<Class<?>> retryableExceptions = new HashSet<Class<?>>();
    private static final HashSet<Class<?>> nonRetryableExceptions = new HashSet<Class<?>>();

    static {
        // retry on these

        retryableExceptions.add(NoHttpResponseException.class);
        retryableExceptions.add(UnknownHostException.class);
        retryableExceptions.add(SocketException.class);

        // don't retry on these
        nonRetryableExceptions.add(InterruptedIOException.class);
        nonRetryableExceptions.add(SSLException.class);
    }

    /**
     * Matches by isInstance, so subclasses count too; any SocketException subtype is retryable.
     */
    protected boolean isInstanceOfAny(HashSet<Class<?>> set, Throwable t) {
        for (Class<?> c : set) {

            if (c.isInstance(t)) {

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean sent = false;
        Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        if (b != null && b.booleanValue()) {
            sent = true;
        }
        boolean retry = true;

        // The count limit is checked first and beats both sets: with maxRetries 5, executionCount
        // 6 stops even for a NoHttpResponseException.
        if (executionCount > maxRetries) {
            retry = false;
        } else if (isInstanceOfAny(retryableExceptions, exception)) {
            retry = true;
        } else if (isInstanceOfAny(nonRetryableExceptions, exception)) {
            retry = false;
        }

        if (retry) {
            // A retry also needs the current request in the context; without it the method returns
            // false.
            HttpUriRequest currentReq = (HttpUriRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            if (currentReq == null) {
                return false;
            }
        }

        if (retry) {
            // Sleeps on the thread running the request, so each retry blocks it for
            // retryDelayMillis.
            SystemClock.sleep(retryDelayMillis);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }
}
