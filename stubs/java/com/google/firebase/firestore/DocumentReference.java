// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** One document of a top-level collection. */
public class DocumentReference {

    private final String collectionId;
    private final String id;

    DocumentReference(String collectionId, String id) {
        this.collectionId = collectionId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Reads the document; a missing document gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        return LocalJsonStore.run(() -> {
            Object data = LocalJsonStore.collection(LocalJsonStore.read(), collectionId).get(id);
            return new DocumentSnapshot(id, LocalJsonStore.asMap(data));
        });
    }
}
