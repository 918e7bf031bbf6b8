// Stand-in for the Play services OnFailureListener.
package unnamed;

public interface OnFailureListener {
    void onFailure(Exception e);
}
