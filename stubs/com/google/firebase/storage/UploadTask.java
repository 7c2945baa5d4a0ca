package com.google.firebase.storage;

/** Stand-in for Firebase's UploadTask. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    public class TaskSnapshot {
    }
}
