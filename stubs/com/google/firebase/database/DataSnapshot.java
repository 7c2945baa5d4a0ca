package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase's DataSnapshot: a node of the in-memory tree. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        // Lists give no children here, while Firebase yields a stored list's items by index.
        if (value instanceof Map)
            for (Object child : ((Map<?, ?>) value).values())
                children.add(new DataSnapshot(child));
        return children;
    }

    /** Builds an object of the class from its stored fields, through its no-argument constructor. */
    public <T> T getValue(Class<T> valueType) {
        // Casts the value as stored, with no number conversion like Firebase's.
        if (!(value instanceof Map))
            return valueType.cast(copy(value));
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : FirebaseDatabase.fields(valueType)) {
                Object stored = ((Map<?, ?>) value).get(field.getName());
                if (stored != null)
                    field.set(object, copy(stored));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object stored) {
        return stored instanceof List ? new ArrayList<Object>((List<?>) stored) : stored;
    }
}
