package com.google.firebase.storage;

import java.io.InputStream;

/** Stand-in for Firebase's StreamDownloadTask: its snapshot gives the stored bytes as a stream. */
public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {
    public class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
