// Stand-in for the Play services OnCompleteListener (also named eka in the first commit).
package unnamed;

public interface CompletionListener<T> {
    void onComplete(AsyncResult<T> task);
}
