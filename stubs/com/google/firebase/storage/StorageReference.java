package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;

/** Stand-in for Firebase's StorageReference: a path in the in-memory storage. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    public String getPath() {
        return path;
    }

    public UploadTask putBytes(byte[] bytes) {
        synchronized (storage) {
            storage.files.put(path, bytes.clone());
        }
        UploadTask task = new UploadTask();
        task.source.setResult(task.new TaskSnapshot());
        return task;
    }

    public StreamDownloadTask getStream() {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        StreamDownloadTask task = new StreamDownloadTask();
        // A missing file fails with FileNotFoundException; Firebase reports a StorageException
        // with its object-not-found code.
        if (bytes == null)
            task.source.setException(new FileNotFoundException("Object does not exist at location " + path));
        else
            task.source.setResult(task.new TaskSnapshot(new ByteArrayInputStream(bytes)));
        return task;
    }
}
