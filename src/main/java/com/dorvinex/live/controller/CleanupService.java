/*
 * A background IntentService that prunes local database tables at most about once a week. When the
 * last_clean preference is missing or a week old, it reads a JSON array of active tournaments from
 * the intent. It then deletes rows in t and g whose tid is not among those ids and trims rg to its
 * newest rows, all inside one transaction. Afterwards it stores the current time as last_clean, so
 * any later run within a week does nothing.
 */
package com.dorvinex.live.controller;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.db.LocalDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleanupService extends IntentService {

    public CleanupService() {
        super("CleanupService");
    }
    public static boolean isOlderThanWeek(long prevt) {
        // A week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an int. A prevt of -1
        // gives a difference far past that, so it also counts as expired.
        return (System.currentTimeMillis() - prevt) >= 24 * 60 * 60 * 7 * 1000;
    }
    void trimRows(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder();
        builder.append("delete from rg ");
        // Keeps the 10 rows with the largest rowid and deletes all others.
        builder.append("where rowid not in ( select rowid from rg order by rowid desc limit ");
        builder.append(10);
        builder.append(")");
        sqLiteDatabase.execSQL(builder.toString());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long prevt = pref.getLong("last_clean", -1);
        boolean expired = isOlderThanWeek(prevt);
        if (prevt == -1|| expired) {
            String activeArray = intent.getStringExtra("tourney_array");
            try {
                StringBuilder builder = new StringBuilder();
                JSONArray jArray = new JSONArray(activeArray);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = (JSONObject) jArray.get(i);
                    String jid = jObject.optString("id");
                    // sqlEscapeString quotes and escapes each id, e.g. 42 becomes '42', before the
                    // ids are joined with commas into the IN list.
                    builder.append(DatabaseUtils.sqlEscapeString(jid)).append(',');
                }
                // An empty array leaves the builder empty, so the method returns before touching
                // the database or updating last_clean. Otherwise the trailing comma is removed.
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                } else {
                    return;
                }
                String s = builder.toString();
                LocalDbHelper localDbHelper = LocalDbHelper.getInstance(getApplicationContext());
                SQLiteDatabase sqLiteDatabase = localDbHelper.getWritableDatabase();
                sqLiteDatabase.beginTransaction();
                try {
                    sqLiteDatabase.execSQL(String.format("DELETE FROM t WHERE tid NOT IN(%s)", s));
                    sqLiteDatabase.execSQL(String.format("DELETE FROM g WHERE tid NOT IN(%s)", s));
                    trimRows(sqLiteDatabase);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("last_clean", System.currentTimeMillis());
                PrefsCompat.applyOrCommit(editor);

            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
