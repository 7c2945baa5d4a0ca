package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's Realtime Database, which is not served here: one tree in memory for the
 * process. Objects are stored as maps of their fields, lists as lists, and read back as copies.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Object root;
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<ValueEventListener, String>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    DataSnapshot read(String path) {
        Object node = root;
        for (String key : keys(path))
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        Object tree = toTree(value);
        String[] keys = keys(path);
        if (keys.length == 0) {
            root = tree;
        } else {
            if (!(root instanceof Map))
                root = new LinkedHashMap<String, Object>();
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map))
                    node.put(keys[i], new LinkedHashMap<String, Object>());
                node = (Map<String, Object>) node.get(keys[i]);
            }
            // Emptied parent maps stay, so they read back as empty maps; Firebase drops empty
            // nodes, which read as null.
            if (tree == null)
                node.remove(keys[keys.length - 1]);
            else
                node.put(keys[keys.length - 1], tree);
        }
        // Listeners are called at once on the writing thread; Firebase calls them later on the
        // main thread.
        for (Map.Entry<ValueEventListener, String> e : new ArrayList<Map.Entry<ValueEventListener, String>>(listeners.entrySet())) {
            String at = e.getValue();
            if ((path + "/").startsWith(at + "/") || at.startsWith(path + "/"))
                e.getKey().onDataChange(read(at));
        }
    }

    void listen(String path, ValueEventListener listener) {
        // One path per listener: adding it again at another path moves it, where Firebase would
        // keep both.
        listeners.put(listener, path);
        listener.onDataChange(read(path));
    }

    void stopListening(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.substring(1).split("/");
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value)
                list.add(toTree(item));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try {
            for (Field field : fields(value.getClass()))
                map.put(field.getName(), toTree(field.get(value)));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
