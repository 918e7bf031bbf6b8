// Stand-in for Cloud Firestore's CollectionReference, over the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    public Task<QuerySnapshot> get() {
        return new Task<>(new QuerySnapshot(firestore.query(path), new ArrayList<DocumentChange>()), null);
    }

    /** The listener hears at once of every document already there, then of each change. */
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        List<DocumentSnapshot> documents = firestore.query(path);
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        // Unlike Firebase, no ListenerRegistration comes back, so a listener can't be removed.
        firestore.listenersOf(path).add(listener);
        listener.onEvent(new QuerySnapshot(documents, changes), null);
    }
}
