// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

/**
 * Entry point of the local document store. The data file is named by the Java system property
 * {@code firestore.data} and is read again on every request.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be empty");
        }
        return new CollectionReference(collectionPath);
    }
}
