// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): one path in the
// JSON tree that FirebaseDatabase names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final File tree;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(File tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the tree and answers once, on the main looper: onDataChange with the node at this
     * path (absent nodes give a snapshot without value), or onCancelled when the tree can't be
     * read. A listener removed before then gets no answer.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                JsonElement node;
                try (Reader reader = new InputStreamReader(new FileInputStream(tree), "UTF-8")) {
                    node = new JsonParser().parse(reader);
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError("Can't read " + tree + ": " + e.getMessage(), e));
                    return;
                }
                for (String key : path.split("/")) {
                    if (key.isEmpty()) {
                        continue;
                    }
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
                }
                listener.onDataChange(new DataSnapshot(node));
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
