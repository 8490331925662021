// Stand-in for Firebase's DatabaseError (firebase-database is not served): the in-memory tree grants every
// read, so none is ever raised; listeners' onCancelled still names the type.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
