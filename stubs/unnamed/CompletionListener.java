// Stand-in for the Play services OnCompleteListener (also named eka in the code).
package unnamed;

public interface CompletionListener<T> {
    void onComplete(AsyncResult<T> task);
}
