// Stand-in for the Play services Task as Cloud Firestore hands it back; the in-memory store
// finishes at once, so each listener is called as soon as it is added.
package unnamed;

public class Task<T> extends AsyncResult<T> {

    public Task(T result, Exception exception) {
        super(result, exception);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(getResult());
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(getException());
        }
        return this;
    }
}
