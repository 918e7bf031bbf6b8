// Stand-in for the Play services OnCompleteListener as Cloud Firestore's callers use it.
package unnamed;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
