// Stand-in for Cloud Firestore, a server that can't be had here: a small working replacement that
// reads each collection from a JSON file (see Query).
package com.google.firebase.firestore;

public class FirebaseFirestore {
    public static FirebaseFirestore getInstance() {
        // A new instance each call, unlike Firestore's shared one.
        return new FirebaseFirestore();
    }

    public Query collection(String collectionPath) {
        return new Query(collectionPath, null, Query.Direction.ASCENDING);
    }
}
