package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Reads the whole response body and reports it on the main thread: onSuccess for a status below
 * 300, onFailure otherwise or when no response came. In synchronous mode it reports on the
 * calling thread instead. Nothing is reported after a cancel.
 */
public abstract class BinaryResponseHandler implements ResponseHandlerInterface {
    private static final int BUFFER_SIZE = 4096;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean useSynchronousMode;
    private String charset = "UTF-8";
    private URI requestUri;
    /**
     * Written on the pool thread and read from others.
     */
    private volatile byte[] responseData;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public BinaryResponseHandler() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /** Called on the main thread with the share of the body read so far. */
    public void onProgress(long bytesWritten, long bytesTotal) {
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        // Falls back to UTF-8 after setCharset(null).
        return charset == null ? "UTF-8" : charset;
    }

    @Override
    public Object getResponseData() {
        return responseData;
    }

    @Override
    public void sendResponseToHandler(ResponseHandlerInterface responseHandlerInterface, HttpResponse httpResponse) {
    }

    @Override
    public void processResponse(ResponseHandlerInterface responseHandlerInterface, HttpResponse httpResponse) {
    }

    @Override
    public void setRequestUri(URI requestUri) {
        this.requestUri = requestUri;
    }

    @Override
    public void setRequestHeaders(Header[] requestHeaders) {
    }

    @Override
    public void setUseSynchronousMode(boolean flag) {
        useSynchronousMode = flag;
    }

    @Override
    public void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        byte[] body;
        try {
            // A read error after the status arrived is reported with that status and no body.
            body = readBody(response.getEntity());
        } catch (IOException e) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null, e);
            return;
        }
        // Stored before the status check, so getResponseData holds the body even for a failure
        // status.
        responseData = body;
        final int code = status.getStatusCode();
        final Header[] headers = response.getAllHeaders();
        // 3xx counts as a failure, as do 4xx and 5xx. The body goes along to onFailure.
        if (code >= 300) {
            sendFailureMessage(code, headers, body, new HttpResponseException(code, status.getReasonPhrase()));
        } else {
            final byte[] bytes = body;
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, headers, bytes);
                }
            });
        }
    }

    private byte[] readBody(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        // Negative when the length is unknown, and onProgress then gets that negative total.
        long total = entity.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = entity.getContent()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // A cancel stops reading. The part read so far is still returned, but posted callbacks
            // are then dropped.
            while ((read = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, read);
                // Sent once per read of up to 4096 bytes. A 10000-byte body gives at least three
                // calls, the last with 10000 of 10000.
                sendProgressMessage(out.size(), total);
            }
        }
        return out.toByteArray();
    }

    @Override
    public void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    @Override
    public void sendProgressMessage(final long bytesWritten, final long bytesTotal) {
        post(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesWritten, bytesTotal);
            }
        });
    }

    @Override
    public void sendRetryMessage(int retryNo) {
        // Retries are only logged; no callback hears of them.
        HttpRequestClient.log.e("BinaryResponseHandler", "retry " + retryNo + " of " + requestUri, null);
    }

    @Override
    public void sendStartMessage() {
    }

    @Override
    public void sendFinishMessage() {
        finished = true;
    }

    @Override
    public void sendCancelMessage() {
        cancelled = true;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    private void post(final Runnable message) {
        // Synchronous mode runs the callback at once on the calling thread.
        if (useSynchronousMode) {
            message.run();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the message runs, not when it is posted, so a cancel also drops
                // callbacks already queued.
                if (!cancelled) {
                    message.run();
                }
            }
        });
    }
}
