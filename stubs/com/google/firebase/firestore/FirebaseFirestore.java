// Stand-in for Cloud Firestore's FirebaseFirestore: a small working store in memory. Documents
// are kept by path ("users/u1/posts/p9"); writes tell the snapshot listeners of the document's
// collection at once.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final Map<String, List<EventListener<QuerySnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Firestore throws for an even-segment path; none is checked here.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, Object> read(String documentPath) {
        Map<String, Object> data = documents.get(documentPath);
        return data == null ? null : new HashMap<>(data);
    }

    /** Writes a document, or removes it when data is null, and tells the listeners. */
    void write(String documentPath, Map<String, Object> data, boolean merge) {
        Map<String, Object> old = documents.get(documentPath);
        DocumentChange.Type type = data == null ? DocumentChange.Type.REMOVED
                : old == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
        if (data == null) {
            documents.remove(documentPath);
        } else {
            Map<String, Object> stored = merge && old != null ? new HashMap<>(old) : new HashMap<String, Object>();
            stored.putAll(data);
            documents.put(documentPath, stored);
        }
        if (type == DocumentChange.Type.REMOVED && old == null) {
            return;
        }
        String collectionPath = documentPath.substring(0, documentPath.lastIndexOf('/'));
        List<DocumentChange> changes = new ArrayList<>();
        changes.add(new DocumentChange(type, snapshot(documentPath, data == null ? old : read(documentPath))));
        // Listeners run at once on the writer's thread, within set; Firestore calls them later, on
        // the main thread.
        for (EventListener<QuerySnapshot> listener : new ArrayList<>(listenersOf(collectionPath))) {
            listener.onEvent(new QuerySnapshot(query(collectionPath), changes), null);
        }
    }

    /** The documents directly in a collection. */
    List<DocumentSnapshot> query(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (path.startsWith(collectionPath + "/") && path.indexOf('/', collectionPath.length() + 1) < 0) {
                result.add(snapshot(path, read(path)));
            }
        }
        return result;
    }

    List<EventListener<QuerySnapshot>> listenersOf(String collectionPath) {
        if (!listeners.containsKey(collectionPath)) {
            listeners.put(collectionPath, new ArrayList<EventListener<QuerySnapshot>>());
        }
        return listeners.get(collectionPath);
    }

    private static DocumentSnapshot snapshot(String path, Map<String, Object> data) {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), data);
    }
}
