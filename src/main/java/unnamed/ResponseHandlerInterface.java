package unnamed;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Receives the events of a request through the send methods and exposes its state through
 * isFinished and isCancelled.
 */
public interface ResponseHandlerInterface {

    /**
     * Returns the Object stored in this ResponseHandler.
     *
     * @return data stored in object
     */
    Object getResponseData();

    /**
     * Passes the response on to the given handler.
     *
     * @param responseHandlerInterface Response handler interface, which should be invoked on
     *                                 result
     * @param httpResponse             HTTP response with all headers and body
     */
    void sendResponseToHandler(ResponseHandlerInterface responseHandlerInterface, HttpResponse httpResponse);

    /**
     * Records the URI of the request this handler is answering.
     */
    void setRequestUri(URI requestUri);

    /**
     * Sends the received response
     *
     * @param response HTTP response with all headers and body
     */
    void sendResponseMessage(HttpResponse response);

    /**
     * Sets whether the handler works in synchronous mode
     *
     * @param flag boolean value
     */
    void setUseSynchronousMode(boolean flag);

    /**
     * Sets the Request headers
     */
    void setRequestHeaders(Header[] requestHeaders);


    /**
     * Sends message about retry
     *
     * @param retryNo current retry count
     */
    void sendRetryMessage(int retryNo);

    /**
     * Sends failure message with raw binary data included
     *
     * @param statusCode   the status code of the response
     * @param headers      the headers of the HTTP response
     * @param responseBody the body of the HTTP response from the server
     * @param error        the cause of the failure
     */
    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /**
     * Sends information about transfer progress
     *
     * @param bytesWritten bytes transferred so far
     * @param bytesTotal   total bytes
     */
    void sendProgressMessage(long bytesWritten, long bytesTotal);

    /**
     * Handles the response for the given handler.
     */
    void processResponse(ResponseHandlerInterface responseHandlerInterface, HttpResponse httpResponse);

    /**
     * Returns true when request has been finished
     *
     * @return boolean whether request is finished
     */
    boolean isFinished();

    /**
     * Returns true when request has been cancelled
     *
     * @return boolean whether request is cancelled
     */
    boolean isCancelled();

    /**
     * Reports that the request has started.
     */
    void sendStartMessage();

    /**
     * Reports that the request has ended.
     */
    void sendFinishMessage();

    /**
     * Reports that the request was cancelled.
     */
    void sendCancelMessage();
}
