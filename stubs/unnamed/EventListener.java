// Stand-in for Cloud Firestore's EventListener.
package unnamed;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
