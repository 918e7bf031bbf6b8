// Stand-in for the Play services Task that Firebase Auth and Google sign-in hand back (also
// named eke and PendingTask in the code). The stand-ins finish their work at once, so a listener
// is called as soon as it is added.
package unnamed;

import android.app.Activity;

public class AsyncResult<T> {

    private final T result;
    private final Exception exception;

    public AsyncResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    /** Throws the failure if it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public AsyncResult<T> addOnCompleteListener(CompletionListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public AsyncResult<T> addOnCompleteListener(Activity activity, CompletionListener<T> listener) {
        return addOnCompleteListener(listener);
    }
}
