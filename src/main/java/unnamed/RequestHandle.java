package unnamed;

import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Small wrapper class around an AsyncRequest, providing
 * cancelling of the request and access to its state
 */
public class RequestHandle {
    /**
     * Held weakly so the handle never keeps the request alive; once the request is gone or
     * cleared, the handle reports it as finished and cancelled.
     */
    private final WeakReference<AsyncRequest> request;


    public RequestHandle(AsyncRequest request) {
        this.request = new WeakReference<AsyncRequest>(request);
    }

    /**
     * Attempts to cancel execution of this task. When called on the main thread,
     * the cancellation runs on a new thread and "true" is returned right away.
     *
     * @param mayInterruptIfRunning "true" if the thread executing this
     *                              task should be interrupted; otherwise, in-progress tasks are allowed
     *                              to complete
     * @return "false" if the task could not be cancelled or is no longer referenced;
     * "true" otherwise
     */
    public boolean cancel(final boolean mayInterruptIfRunning) {
        AsyncRequest _request = request.get();
        boolean result = false;
        if (null != _request) {
            // On the main thread the cancel runs on a new thread, so the true returned here does
            // not say whether the cancel succeeded.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        _request.cancel(mayInterruptIfRunning);
                    }
                }).start();
                result = true;
            } else {
                result = _request.cancel(mayInterruptIfRunning);
            }
        }

        return result;
    }


    /**
     * Returns "true" if this task completed or is no longer referenced.
     *
     * @return "true" if this task completed
     */
    public boolean isFinished() {
        AsyncRequest _request = request.get();
        return _request == null || _request.isFinished();
    }

    /**
     * Returns "true" if this task was cancelled or is no longer referenced.
     *
     * @return "true" if task was cancelled
     */
    public boolean isCancelled() {
        AsyncRequest _request = request.get();
        return _request == null || _request.isCancelled();
    }

    /**
     * Returns "true" if request is either cancelled or finished, otherwise false.
     * Releases the reference to the request when it is done.
     *
     * @return boolean if request can be considered inactive
     */
    public boolean clearIfDone() {
        // A request that is no longer referenced counts as done.
        boolean result = isCancelled() || isFinished();
        if (result) {
            // After this, every state query returns true, cancel returns false and getTag returns
            // null.
            request.clear();
        }
        return result;
    }

    /**
     * Returns the TAG object of the request
     *
     * @return tag associated with AsyncRequest or null
     */
    public Object getTag() {
        AsyncRequest _request = request.get();
        if (_request != null) {
            return _request.getTag();
        } else {
            return null;
        }
    }
}
