/*
 * init must run before getInstance, which otherwise throws; only the helper from the first init is
 * kept. Each getDatabase or acquire call must be matched by one close, because the count decides
 * when the shared database is opened and closed.
 */
package com.dorvinex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reference-counted access to a single shared SQLite database.
 */
public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();

    private static DatabaseManager		instance;
    private static SQLiteOpenHelper	helper;

    private SQLiteDatabase database;
    private int	openCount;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static void init(SQLiteOpenHelper aHelper) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager();
                helper = aHelper;
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        synchronized (this) {
            openCount++;
            // The database is reopened when the count first reaches 1, or when it is missing or
            // was closed elsewhere.
            if ((openCount == 1) || (database == null) || (!database.isOpen())) {
                database = helper.getWritableDatabase();

            }

            return database;
        }
    }

    public void close() {
        synchronized (this) {
            openCount--;
            // The database closes only when the count returns exactly to 0.
            if ((openCount == 0) && (database != null)) {

                database.close();
            }
        }
    }

    /**
     * Raises the count without opening, so the database stays open until the matching close.
     */
    public void acquire() {
        synchronized (this) {
            openCount++;

        }
    }
}
