// Stand-in for FirebaseUI's FirebaseRecyclerOptions (the FirebaseUI release with this API is not served):
// the query a FirebaseRecyclerAdapter lists and how it reads each child.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) {
                throw new IllegalStateException("Query must be set with setQuery");
            }
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
