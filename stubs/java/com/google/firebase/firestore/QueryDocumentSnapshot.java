// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import java.util.Map;

/** A document returned by a query; it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
