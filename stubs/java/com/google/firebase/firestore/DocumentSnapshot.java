// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import java.util.Map;

/**
 * The fields of one document as read from the JSON file. Integral numbers are Long, other numbers
 * Double, objects Map&lt;String, Object&gt; and arrays List&lt;Object&gt;.
 */
public class DocumentSnapshot {

    static final Object MISSING = new Object();

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field's value, or null when the field or the document is missing. */
    public Object get(String field) {
        Object value = field(field);
        return value == MISSING ? null : value;
    }

    public String getString(String field) {
        Object value = get(field);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
    }

    public Long getLong(String field) {
        Object value = get(field);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
    }

    /** The field's value, or MISSING. */
    Object field(String name) {
        return data != null && data.containsKey(name) ? data.get(name) : MISSING;
    }
}
