// Stand-in for Cloud Firestore's FirebaseFirestoreException (the in-memory store never fails).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
