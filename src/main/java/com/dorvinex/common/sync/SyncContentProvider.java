/*
 * Serves the app's default shared preferences at "pref" and database tables at "db/<table>"
 * through a content provider. attachInfo derives the authority, the public URIs and the matcher
 * entries from the manifest declaration, before the provider is created. query returns requested
 * preferences as key/class/value rows, or runs a plain table query. update writes preferences or
 * updates table rows, while insert and delete do nothing. This class never assigns dbHelper, so db
 * URIs need it set by a subclass.
 */
package com.dorvinex.common.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinex.common.chess.PrefsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Exposes shared preferences ("pref") and database tables ("db") through a content provider.
 * */
public class SyncContentProvider extends ContentProvider {
    // authority of this provider, and the URIs under it: set from the manifest's declaration
    protected static String authority;

    /**
     * Both stay null until attachInfo has run.
     */
    public static Uri prefUri;
    public static Uri dbUri;

    /**
     * Static and shared by every instance; code 10 means "pref" and code 20 means "db/<table>".
     */
    protected static final UriMatcher uriMatcher = new UriMatcher ( UriMatcher.NO_MATCH );

    protected SQLiteOpenHelper dbHelper;

    /**
     * Only Boolean, Integer, String, Float and Long values are stored. Values of any other type,
     * and null values, fail every instanceof check and are skipped silently.
     */
    private void putPreferences ( ContentValues values ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( getContext () );
        SharedPreferences.Editor editor = prefs.edit ();
        for ( String key : values.keySet () ) {
            Object obj = values.get ( key );
            if ( obj instanceof Boolean ) {
                editor.putBoolean ( key, ( Boolean )obj );
            } else if ( obj instanceof Integer ) {
                editor.putInt ( key, ( Integer )obj );
            } else if ( obj instanceof String ) {
                editor.putString ( key, ( String )obj );
            } else if ( obj instanceof Float ) {
                editor.putFloat ( key, ( Float )obj );
            } else if ( obj instanceof Long ) {
                editor.putLong ( key, ( Long )obj );
            }
        }
        PrefsCompat.applyOrCommit ( editor );
    }

    /**
     * Reads the whole preference map on each call; a null key yields null.
     */
    Object getPreference ( String key ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( getContext () );
        Map<String, ?> all = prefs.getAll ();
        return ( key != null ) ? all.get ( key ) : null;
    }

    @Override
    public int delete ( Uri uri, String selection, String[] selectionArgs ) {
        return 0;
    }

    @Override
    public String getType ( Uri uri ) {
        return null;
    }

    @Override
    public Uri insert ( Uri uri, ContentValues values ) {
        return null;
    }

    /**
     * Registration happens before super.attachInfo, which leads to onCreate, so the URIs and
     * matcher are ready when the provider starts.
     */
    @Override
    public void attachInfo ( Context context, ProviderInfo info ) {
        authority = info.authority;
        prefUri = Uri.parse ( "content://" + authority + "/pref" );
        dbUri = Uri.parse ( "content://" + authority + "/db" );
        uriMatcher.addURI ( authority, "pref", 10 );
        uriMatcher.addURI ( authority, "db/*", 20 );
        super.attachInfo ( context, info );
    }

    @Override
    public boolean onCreate () {
        return true;
    }

    @Override
    public Cursor query ( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {

        Cursor cursor;
        // For preferences, selectionArgs hold the requested keys and must be non-null, because
        // they are iterated directly. Projection, selection and sortOrder are ignored there.
        switch ( uriMatcher.match ( uri ) ) {
        case 10:
            String[] fnames = new String[] { "key", "class", "value" };
            MatrixCursor prefCursor = new MatrixCursor ( fnames );
            for ( int i = 0; i < selectionArgs.length; i++ ) {
                String key = selectionArgs[i];
                Object value = getPreference ( key );
                if ( value != null ) {
                    List<Object> row = new ArrayList<Object> ();
                    // The class name lets the caller parse the text value back; for example, an
                    // Integer 5 under key "k" becomes the row ("k", "java.lang.Integer", "5").
                    String clname = value.getClass ().getName ();
                    row.add ( key );
                    row.add ( clname );
                    row.add ( value.toString () );
                    prefCursor.addRow ( row );
                } else {
                    // Missing keys add no row, so the cursor can have fewer rows than keys
                    // requested.
                    Log.w ( SyncContentProvider.class.getSimpleName (), "No preference with key " + key );
                }
            }
            cursor = prefCursor;
            break;
        case 20:
            SQLiteDatabase db = dbHelper.getReadableDatabase ();
            String table = uri.getLastPathSegment ();
            System.out.println ( "table " + table + " project " + projection + " selection " + selection + " selectionargs " + selectionArgs );
            // Grouping, having and ordering are passed as null, so the caller's sortOrder has no
            // effect.
            cursor = db.query ( table, projection, selection, selectionArgs, null, null, null );
            if ( cursor != null ) {
                System.out.println ( "count of rec " + cursor.getCount () );
            }
            break;
        default:
            // Only query rejects unknown URIs; update returns 0 for them instead.
            throw new IllegalArgumentException ( "Unknown URI: " + uri );
        }

        return cursor;
    }

    @Override
    public int update ( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        // Preference writes report 0 rows even when values were stored.
        int nrows = 0;
        switch ( uriMatcher.match ( uri ) ) {
        case 10:
            putPreferences ( values );
            nrows = 0;
            break;
        case 20:
            SQLiteDatabase db = dbHelper.getWritableDatabase ();
            String table = uri.getLastPathSegment ();
            // Returns the number of rows that SQLite reports as changed.
            nrows = db.update ( table, values, selection, selectionArgs );
            break;
        }
        return nrows;

    }
}
