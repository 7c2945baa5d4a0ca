package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase's DataSnapshot: a node of the in-memory tree as it was when read. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }

    /** Builds an object of the class from its stored fields, through its no-argument constructor. */
    public <T> T getValue(Class<T> valueType) {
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
