// Stand-in for FirebaseUI's SnapshotParser (the FirebaseUI release with this API is not served).
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
