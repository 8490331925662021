/*
 * Exposes the favorite and recent game tables to content-resolver clients for reading, so list
 * screens get cursors that refresh themselves. In query, the URI path picks the table, and the
 * cursor is registered for change notifications on that same URI. GamesDao writes the tables
 * directly and calls notifyChange on the matching URI after each successful write, which makes
 * those cursors reload.
 */
package com.dorvinex.live.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class GamesContentProvider extends ContentProvider {
	
	private static final String tag = GamesContentProvider.class.getSimpleName();

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String authority = "com.dorvinex.live.db.GamesContentProvider";

	private static final int FAVORITES = 1;
	private static final int RECENT = 2;
	
	public static final Uri favoritesUri = Uri.parse("content://"+ authority + "/favorites");
	public static final Uri recentUri = Uri.parse("content://"+ authority + "/recent");
	/** The provider's root: a change notified here reaches observers of /favorites and /recent. */
	public static final Uri CONTENT_URI = Uri.parse("content://"+ authority);
	
	private SQLiteDatabase database;
	
	
	static {
		// Only these two exact paths match; any other path, including the bare authority, yields
		// NO_MATCH.
		uriMatcher.addURI(authority, "favorites", FAVORITES);
		uriMatcher.addURI(authority, "recent", RECENT);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete, insert and update do nothing and report zero rows or null; GamesDao writes the
		// tables directly instead.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		database = LocalDbHelper.getCommonDb(getContext()).getDatabase();
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
			case FAVORITES:
				qb.setTables(LocalDbHelper.FAVORITE_GAME_TABLE);
				break;
			case RECENT:
				qb.setTables(LocalDbHelper.RECENT_GAME_TABLE);
				break;
		}
		Cursor cur = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the requested URI, so a notifyChange on favoritesUri or recentUri
		// from GamesDao makes it reload.
		cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
