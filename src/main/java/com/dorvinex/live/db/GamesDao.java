/*
 * Reads and writes the favorite (fg) and recent (rg) game tables through the shared database from
 * LocalDbHelper.getCommonDb. Each public method gets the manager, runs one statement and closes
 * the manager in finally, so calls need no particular order. After a write that changes rows, it
 * notifies the GamesContentProvider URI of that table, so the provider's cursors reload. Failures
 * are swallowed and show up only as a false result or a default value object.
 */
package com.dorvinex.live.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvinex.common.database.DatabaseManager;
import com.dorvinex.live.vo.GamesVO;
import com.dorvinex.live.vo.GamesVO.BasicGamesVO;
import com.dorvinex.live.vo.GamesVO.FavGamesVO;

public class GamesDao {
	
	public static final String TAG = GamesDao.class.getSimpleName();
	
	/**
	 * Maps a favorite onto the fg columns including labels; the GamesVO overload below leaves
	 * labels out because rg has no such column.
	 */
	private ContentValues toValues(FavGamesVO fav) {
		ContentValues values = new ContentValues();
		values.put("tid", fav.trnCode);
		values.put("fid", fav.fcGameId);
		values.put("pgn", fav.pgn);
		values.put("tname", fav.trnName);
		values.put("slug", fav.slug);
		values.put("labels", fav.labels);
		return values;
	}
	
	private ContentValues toValues(GamesVO gar) {
        ContentValues values = new ContentValues();
        values.put("tid", gar.trnCode);
        values.put("fid", gar.fcGameId);
        values.put("pgn", gar.pgn);
        values.put("tname", gar.trnName);
        values.put("slug", gar.slug);
        return values;
    }
	
	public boolean saveFavorite(Context mcontext, FavGamesVO fav) {
		boolean success = false;
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		try {
			ContentValues values = toValues(fav);
			// With CONFLICT_REPLACE, saving a (tid, fid) pair that is already stored replaces the
			// whole row, so labels become whatever fav carries. A result of -1 means failure and
			// skips the notification.
			if(db.getDatabase().insertWithOnConflict(LocalDbHelper.FAVORITE_GAME_TABLE, null, values,
					SQLiteDatabase.CONFLICT_REPLACE) != -1) {
				success = true;
				ContentResolver cr = mcontext.getContentResolver();
				cr.notifyChange(GamesContentProvider.favoritesUri, null);
			}
		} catch (SQLiteException se) {
		} finally {
			db.close();
		}
		return success;
	}
	
	public boolean saveRecent(Context c, BasicGamesVO br) {
        boolean success = false;
        DatabaseManager db = LocalDbHelper.getCommonDb(c);
        try {
            ContentValues values = toValues(br);
            // The same replace-on-(tid, fid) rule applies as in saveFavorite, so revisiting a game
            // refreshes its recent row instead of adding a second one.
            if (db.getDatabase().insertWithOnConflict(LocalDbHelper.RECENT_GAME_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                success = true;
                ContentResolver cr = c.getContentResolver();
                cr.notifyChange(GamesContentProvider.recentUri, null);
            }
        } catch (SQLiteException se) {
        } finally {
            db.close();
        }
        return success;
    }
	
	public boolean removeFavorite(Context mcontext, String trnCode, String gameCode) {
		boolean success = true;
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		int count = 0;
		try {
			String table = LocalDbHelper.FAVORITE_GAME_TABLE;
			String whereClause = "tid = ? AND fid = ?";
			String[] whereArgs = {trnCode, gameCode};
			// Both keys must match; a pair with no stored row deletes nothing, leaves count at 0
			// and returns false without notifying.
			count = db.getDatabase().delete(table, whereClause, whereArgs);
			if(count > 0) {
				ContentResolver cr = mcontext.getContentResolver();
				cr.notifyChange(GamesContentProvider.favoritesUri, null);
			} else {
				success = false;
			}
		} catch (Exception e) {
			// a failed change notification still counts as removed
			success = count > 0;
		} finally {
			db.close();
		}
		return success;
	}
	
	public boolean updateLabels(Context mcontext, String trnCode, String gameCode, String labels) {
		boolean success = true;
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		int count = 0;
		try {
			String table = LocalDbHelper.FAVORITE_GAME_TABLE;
			String whereClause = "tid = ? AND fid = ?";
			String[] whereArgs = {trnCode, gameCode};
			ContentValues values = new ContentValues();
			values.put("labels", labels);
			
			// Only the labels column changes. If no favorite has this (tid, fid), zero rows are
			// touched and the method returns false, so labels cannot be set on a game that was
			// never saved.
			count = db.getDatabase().update(table, values, whereClause, whereArgs);
			if(count > 0) {
				ContentResolver cr = mcontext.getContentResolver();
				cr.notifyChange(GamesContentProvider.favoritesUri, null);
			} else {
				success = false;
			}
		} catch (Exception e) {
			// a failed change notification still counts as updated
			success = count > 0;
		} finally {
			db.close();
		}
		return success;
	}

	public FavGamesVO getFavorite(Context mcontext, String trnCode, String gameCode) {
		FavGamesVO result = new FavGamesVO();
		// A game code of "0" skips the database and returns the fresh FavGamesVO unchanged.
		if("0".equals(gameCode)) {
			return result;
		}
		
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		try {
			String sql = "SELECT * FROM " + LocalDbHelper.FAVORITE_GAME_TABLE + " WHERE tid = ? AND fid = ?";
			Cursor cur = db.getDatabase().rawQuery(sql, new String[] {trnCode, gameCode});
			try {
				if(cur != null && cur.moveToNext()) {
					// Reaching here means moveToNext found a row, so favorite becomes true; (tid,
					// fid) is the primary key, so at most one row matches.
					result.favorite = cur.getCount() > 0;
					result.labels = cur.getString(cur.getColumnIndex("labels"));
				}
			} finally {
				if(cur != null) {
					cur.close();
				}
			}
			
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return result;
	}
	
}
