// Stand-in for the Firebase Realtime Database (firebase-database is not served): one in-memory tree per FirebaseApp.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> INSTANCES = new WeakHashMap<>();

    private final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = INSTANCES.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            INSTANCES.put(app, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Repo.ROOT);
    }
}
