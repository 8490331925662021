/*
 * Reads and writes the tourney table t, mostly its notification columns: no, held as notifMask,
 * and nogr, held as gameResultNotifIdx. Each method opens the shared database through
 * LocalDbHelper.getCommonDb and runs its statement. It prints and swallows any exception and
 * closes the manager in finally, so callers see failures only as a null result or a write that did
 * not happen. A row with no greater than zero counts as notifications on; findByTrnCodes and
 * getNotifiedTourneys filter on this, and resetNotifCounts clears it.
 */
package com.dorvinex.live.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvinex.common.database.DatabaseManager;

import java.util.ArrayList;

public class LocalTourneyDao {
	
	/**
	 * Doubles each single quote for inlining text into SQL; for example, O'Neil becomes O''Neil.
	 * The queries in this class bind arguments instead.
	 */
	public static String escapeSql(String str) {
		return str.replaceAll("'", "''");
	}
	
	public LocalTourneyVO findByTrnCodes(Context mcontext, ArrayList<CharSequence> trnCodes) {
		LocalTourneyVO result = null;
		if(trnCodes == null || trnCodes.size() <= 0) {
			return null;
		}
		
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		SQLiteDatabase sdb = db.getDatabase();
		Cursor cur = null;
		// Each element must really be a String, because the CharSequence list is copied into a
		// String[] that is bound as the query arguments.
		String[] lt = trnCodes.toArray(new String[trnCodes.size()]);
		// For codes A and B the clause reads tid IN (?,?). LIMIT 1 means the loop builds at most
		// one result: the first notified tourney SQLite returns, or null when none is notified.
		String sql = "select * from "+LocalDbHelper.TOURNEY_TABLE+" where tid IN ("+makePlaceholders(lt.length)+") AND no > 0 LIMIT 1";
		try {
			cur = sdb.rawQuery(sql, lt);
			if(cur != null && cur.getCount() > 0) {
				while(cur.moveToNext()) {
					result= new LocalTourneyVO();
					result.id = cur.getString(cur.getColumnIndex("tid"));
					result.notifMask = cur.getInt(cur.getColumnIndex("no"));
					result.gameResultNotifIdx = cur.getInt(cur.getColumnIndex("nogr"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}
		return result;
	}
	
	/**
	 * Appends "?," len times and drops the last comma, so len 3 gives "?,?,?," and then "?,?,?".
	 * Callers pass a count of at least one.
	 */
	String makePlaceholders(int len) {
        StringBuilder sb = null;
        if (len > 0) {
            sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append('?').append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
	
	public void updateNotifCounts(Context mcontext, int notifMask, String trnCode, 
			boolean create, int gameResultIdx) {
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		SQLiteDatabase sdb = db.getDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("tid", trnCode);
			values.put("no", notifMask);
			values.put("nogr", gameResultIdx);
			
			// When create is set, insert returns -1 if tid already exists, because tid is the
			// primary key; a new row leaves the other columns null or at their defaults. Otherwise
			// an unknown tid updates nothing.
			if(create) {
				if(sdb.insert(LocalDbHelper.TOURNEY_TABLE, "", values) != -1) {
				}
			} else {
				String t = LocalDbHelper.TOURNEY_TABLE;
				sdb.update(t, values, "tid = ?", new String[]{trnCode});
			}
		} catch(Exception e) {
			e.printStackTrace();

		} finally {
			db.close();
		}
	}
	
	public void saveTourney(Context c, LocalTourneyVO t, boolean create) {
        DatabaseManager db = LocalDbHelper.getCommonDb(c);
        SQLiteDatabase sdb = db.getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("tid", t.id);
            values.put("lm", t.lastModified);
            values.put("st", t.standings);
            values.put("lmst", t.lastModifiedStandings);
            values.put("no", t.notifMask);
            values.put("nogr", t.gameResultNotifIdx);
            values.put("gn", t.groupName);
            values.put("litr", t.linkedTrns);
            values.put("lign", t.linkedGroupNames);

            // All nine columns are written, so unlike updateNotifCounts this also overwrites
            // standings and timestamps; create picks insert or update in the same way.
            if (create) {
                if (sdb.insert(LocalDbHelper.TOURNEY_TABLE, "", values) != -1) {
                }
            } else {
                String table = LocalDbHelper.TOURNEY_TABLE;
                sdb.update(table, values, "tid = ?", new String[]{t.id});
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.close();
        }
    }
	
	public void resetNotifCounts(Context mcontext, String trnCodes) {
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		SQLiteDatabase sdb = db.getDatabase();

		// trnCodes is one comma-separated string, so "A,B" gives two codes and two placeholders.
		// Zeroing both counters drops those tourneys from the no > 0 queries.
		String[] codes = trnCodes.split(",");
        if (codes.length > 0) {
        	String sql = "UPDATE "+LocalDbHelper.TOURNEY_TABLE+" SET no = 0, nogr = 0  WHERE tid IN ("+makePlaceholders(codes.length)+")";
            try {
                sdb.execSQL(sql, codes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
                db.close();
        	}
        }
	}
	
	public void deleteGames(String trnCode, Context mcontext) {
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		SQLiteDatabase sdb = db.getDatabase();
		try {
			String[] whereArgs = new String[]{trnCode};
			// Removes every game row of the tourney; its row in t stays.
			sdb.delete(LocalDbHelper.GAME_TABLE, "tid = ?", whereArgs );
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public LocalTourneyVO[] getNotifiedTourneys(Context c) {
        LocalTourneyVO[] result = null;
        DatabaseManager db = LocalDbHelper.getCommonDb(c);
        SQLiteDatabase sdb = db.getDatabase();
        Cursor cur = null;
        try {
            cur = sdb.rawQuery("select * from " + LocalDbHelper.TOURNEY_TABLE + " where no > 0", null);
            if (cur != null && cur.getCount() > 0) {
                // The array is sized from the row count, so each row gets a slot; with no notified
                // tourney the method returns null, not an empty array.
                result = new LocalTourneyVO[cur.getCount()];
                int i = 0;
                while (cur.moveToNext()) {
                    LocalTourneyVO lt = new LocalTourneyVO();
                    lt.id = cur.getString(cur.getColumnIndex("tid"));
                    lt.notifMask = cur.getInt(cur.getColumnIndex("no"));
                    lt.gameResultNotifIdx = cur.getInt(cur.getColumnIndex("nogr"));
                    result[i++] = lt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cur != null) {
                cur.close();
            }
            db.close();
        }
        return result;
    }
	
	public LocalTourneyVO getTourney(String trnCode, Context mcontext) {
		LocalTourneyVO result = null;
		
		DatabaseManager db = LocalDbHelper.getCommonDb(mcontext);
		SQLiteDatabase sdb = db.getDatabase();
		Cursor cur = null;
		
		try {
			String[] args = new String[] {trnCode};
			// tid is the primary key, so at most one row is read. All nine columns are mapped,
			// whereas the notification queries fill only tid, no and nogr.
			cur = sdb.rawQuery("select * from "+LocalDbHelper.TOURNEY_TABLE+" where tid = ?", args);
			if(cur != null && cur.moveToNext()) {
				result= new LocalTourneyVO();
				result.id = cur.getString(cur.getColumnIndex("tid"));
				result.lastModified = cur.getLong(cur.getColumnIndex("lm"));
				result.standings = cur.getString(cur.getColumnIndex("st"));
				result.lastModifiedStandings = cur.getLong(cur.getColumnIndex("lmst"));
				result.notifMask = cur.getInt(cur.getColumnIndex("no"));
				result.gameResultNotifIdx = cur.getInt(cur.getColumnIndex("nogr"));
				result.groupName = cur.getString(cur.getColumnIndex("gn"));
				result.linkedTrns = cur.getString(cur.getColumnIndex("litr"));
				result.linkedGroupNames = cur.getString(cur.getColumnIndex("lign"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cur != null) {
				cur.close();
			}
			db.close();
		}
		return result;
	}

}
