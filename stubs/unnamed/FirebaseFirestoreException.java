// Stand-in for Cloud Firestore's FirebaseFirestoreException (the in-memory store never fails).
package unnamed;

public class FirebaseFirestoreException extends Exception {
}
