// Stand-in for Cloud Firestore's SetOptions: whether a write merges into the document.
package com.google.firebase.firestore;

public class SetOptions {

    final boolean merge;

    SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
