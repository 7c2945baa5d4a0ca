package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage, which is not served here: files kept in memory for the process,
 * by path.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    /** "gs://bucket/path" gives the reference to /path. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(this, fullUrl.substring(fullUrl.indexOf('/', "gs://".length())));
    }
}
