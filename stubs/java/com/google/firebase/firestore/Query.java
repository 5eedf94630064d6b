// Stand-in for the Firestore client that keeps its data in a local JSON file (see stubs/README.md).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A query over one collection: equality filters and an optional ascending order. Without an
 * order, documents come back sorted by id.
 */
public class Query {

    final String collectionId;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final String orderField;

    Query(String collectionId, List<String> filterFields, List<Object> filterValues, String orderField) {
        this.collectionId = collectionId;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderField = orderField;
    }

    /** Keeps documents whose field exists and equals value. */
    public Query whereEqualTo(String field, Object value) {
        List<String> fields = new ArrayList<>(filterFields);
        List<Object> values = new ArrayList<>(filterValues);
        fields.add(field);
        values.add(value);
        return new Query(collectionId, fields, values, orderField);
    }

    /** Sorts ascending by field; documents without the field are left out. */
    public Query orderBy(String field) {
        return new Query(collectionId, filterFields, filterValues, field);
    }

    public Task<QuerySnapshot> get() {
        return LocalJsonStore.run(() -> {
            Map<String, Object> docs = LocalJsonStore.collection(LocalJsonStore.read(), collectionId);
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            for (Map.Entry<String, Object> entry : new TreeMap<>(docs).entrySet()) {
                Map<String, Object> data = LocalJsonStore.asMap(entry.getValue());
                if (data == null) {
                    continue;
                }
                QueryDocumentSnapshot doc = new QueryDocumentSnapshot(entry.getKey(), data);
                if (matches(doc)) {
                    result.add(doc);
                }
            }
            if (orderField != null) {
                // The sort is stable, so equal values keep their id order.
                Collections.sort(result, (a, b) -> LocalJsonStore.compareValues(
                        a.field(orderField), b.field(orderField)));
            }
            return new QuerySnapshot(result);
        });
    }

    private boolean matches(DocumentSnapshot doc) {
        for (int i = 0; i < filterFields.size(); i++) {
            Object value = doc.field(filterFields.get(i));
            if (value == DocumentSnapshot.MISSING
                    || !Objects.equals(value, filterValues.get(i))) {
                return false;
            }
        }
        return orderField == null || doc.field(orderField) != DocumentSnapshot.MISSING;
    }
}
