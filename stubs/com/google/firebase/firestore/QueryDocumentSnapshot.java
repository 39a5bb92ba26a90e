// Stand-in for Cloud Firestore's QueryDocumentSnapshot: one document's fields, read from the JSON
// file. A missing field reads as null.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class QueryDocumentSnapshot {
    private final JSONObject data;

    QueryDocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    Object get(String field) {
        return data.isNull(field) ? null : data.opt(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }
}
