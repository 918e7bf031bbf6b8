// Stand-in for the Play services OnSuccessListener.
package unnamed;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
