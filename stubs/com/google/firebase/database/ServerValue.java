// Stand-in for Firebase's ServerValue (firebase-database is not served): the placeholder the in-memory tree
// replaces with the write time.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
