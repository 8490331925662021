// Stand-in for Firebase's Query (firebase-database is not served): a location in the in-memory tree,
// optionally limited to its last children; listeners fire on the main looper.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final Repo repo;
    final List<String> path;
    /** How many of the last children the query shows; 0 shows them all. */
    final int limit;

    Query(Repo repo, List<String> path, int limit) {
        this.repo = repo;
        this.path = path;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        return new Query(repo, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.register(new Repo.ValueRegistration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.register(new Repo.ValueRegistration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.register(new Repo.ChildRegistration(this, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unregister(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }
}
