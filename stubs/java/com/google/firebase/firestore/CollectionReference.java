// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A top-level collection of the local store. */
public class CollectionReference extends Query {

    CollectionReference(String collectionId) {
        super(collectionId, Collections.<String>emptyList(), Collections.emptyList(), null);
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be empty");
        }
        return new DocumentReference(collectionId, documentPath);
    }

    /**
     * Stores a map or a bean (public getX/isX getters, skipping @Exclude) as a new document with
     * a random 20-character id, and writes the data file back.
     */
    public Task<DocumentReference> add(Object data) {
        Map<String, Object> fields = LocalJsonStore.toFields(data);
        String newId = LocalJsonStore.newDocumentId();
        return LocalJsonStore.run(() -> {
            Map<String, Object> root = LocalJsonStore.read();
            Map<String, Object> docs = LocalJsonStore.asMap(root.get(collectionId));
            if (docs == null) {
                docs = new LinkedHashMap<>();
                root.put(collectionId, docs);
            }
            docs.put(newId, fields);
            LocalJsonStore.write(root);
            return new DocumentReference(collectionId, newId);
        });
    }
}
