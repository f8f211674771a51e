// Stand-in for Firebase Realtime Database (not served here): a small replacement that reads the
// database's JSON tree from database.json in the folder named by the system property
// radio.server.dir, by default the sample server data in stubs/server.
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(
                new File(System.getProperty("radio.server.dir", "stubs/server"), "database.json"), "");
    }
}
