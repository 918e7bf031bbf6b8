// Stand-in for Cloud Firestore's DocumentReference, over the in-memory FirebaseFirestore.
// delete() is for a run or a test: nothing in the app removes a document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(firestore, path + "/" + id);
    }

    public Task<DocumentSnapshot> get() {
        return new Task<>(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), firestore.read(path)), null);
    }

    public Task<Void> set(Map<String, Object> data) {
        return set(data, new SetOptions(false));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        firestore.write(path, data, options.merge);
        return new Task<>(null, null);
    }

    public Task<Void> delete() {
        firestore.write(path, null, false);
        return new Task<>(null, null);
    }

    @Override
    public String toString() {
        return "DocumentReference{" + path + "}";
    }
}
