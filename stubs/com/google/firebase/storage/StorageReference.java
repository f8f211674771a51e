// Stand-in for Firebase Storage's StorageReference (not served here): one stored file.
package com.google.firebase.storage;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * Reads the file off the main thread; the task fails when the file is missing or larger than
     * maxDownloadSizeBytes. Its listeners run on the main thread.
     */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                if (!file.isFile()) {
                    throw new FileNotFoundException("Object does not exist: " + file);
                }
                if (file.length() > maxDownloadSizeBytes) {
                    throw new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + file);
                }
                byte[] bytes = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(bytes);
                }
                return bytes;
            }
        });
    }
}
