// Stand-in for Cloud Firestore's DocumentSnapshot: a document's id and a copy of its data (null
// when there is no such document).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public boolean exists() {
        return data != null;
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{" + id + "=" + data + "}";
    }
}
