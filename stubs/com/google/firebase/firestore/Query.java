// Stand-in for Cloud Firestore's Query: get() reads the collection's documents from a JSON file
// that maps collection names to arrays of documents (path from the system property
// "firestore.data", default stubs/firestore.json) and orders them by the query's field. As in
// Firestore, a query ordered by a field returns only the documents that have it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private final String collectionPath;
    private final String field;
    private final Direction direction;

    Query(String collectionPath, String field, Direction direction) {
        this.collectionPath = collectionPath;
        this.field = field;
        this.direction = direction;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(collectionPath, field, direction);
    }

    public Task<QuerySnapshot> get() {
        try {
            String path = System.getProperty("firestore.data", "stubs/firestore.json");
            String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            JSONArray documents = new JSONObject(json).optJSONArray(collectionPath);
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            for (int i = 0; documents != null && i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                // Also drops fields set to null; Firestore keeps those, sorted first.
                if (field == null || !document.isNull(field)) result.add(new QueryDocumentSnapshot(document));
            }
            if (field != null) {
                Comparator<QueryDocumentSnapshot> order = new Comparator<QueryDocumentSnapshot>() {
                    @Override
                    public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                        Object x = a.get(field);
                        Object y = b.get(field);
                        if (x instanceof Number && y instanceof Number) {
                            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                        }
                        // Mixed types compare as text; Firestore orders by type first, numbers
                        // before strings.
                        return x.toString().compareTo(y.toString());
                    }
                };
                Collections.sort(result, direction == Direction.DESCENDING ? Collections.reverseOrder(order) : order);
            }
            return new Task<>(new QuerySnapshot(result), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
