// Stand-in for Firebase Storage (not served here): a small replacement that serves the files below
// the folder named by the system property radio.server.dir, by default the sample server data in
// stubs/server.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("radio.server.dir", "stubs/server")));
    }
}
