/*
 * Defines and migrates the SQLite file "fc.db" at schema version 9. It holds a tourney table t, a
 * game table g indexed on tid, and favorite and recent game tables keyed by (tid, fid). One helper
 * instance is shared through getInstance, and getCommonDb hands it to DatabaseManager, which the
 * DAOs in this package use for every database access. New installs get the full schema from
 * onCreate; existing databases are brought forward by onUpgrade.
 */
package com.dorvinex.live.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.dorvinex.common.database.DatabaseManager;
import com.dorvinex.common.chess.PrefsCompat;

public class LocalDbHelper extends SQLiteOpenHelper {
	
	/**
	 * A lazily created singleton; getInstance stores the application context, so the helper does
	 * not keep whichever activity first asked for it.
	 */
	private static LocalDbHelper instance;
	private final Context context;
	public static final String TOURNEY_TABLE = "t";
	public static final String GAME_TABLE = "g";
	private static final String idx_games_trnid = "idx_games_trnid";
	public static final String RECENT_GAME_TABLE = "rg";
	public static final String FAVORITE_GAME_TABLE = "fg";
	
	private LocalDbHelper(Context context) {
        // Raising this version number is what makes SQLiteOpenHelper run onUpgrade on existing
        // databases, so a new step in onUpgrade needs a matching bump here.
        super(context, "fc.db", null, 9);
        this.context = context;
    }
	
    public static LocalDbHelper getInstance(Context context) {
    	if(instance == null) {
    		instance = new LocalDbHelper(context.getApplicationContext());
    	}
    	return instance;
    }
	
	private void setLowPriorityFlag() {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	// Set only when a database is upgraded from below version 3; a fresh install never writes
    	// this preference.
    	editor.putBoolean("up_lowp", true);
    	PrefsCompat.applyOrCommit(editor);
	}
	
	private void createIndexes(SQLiteDatabase db) {
		// This plain CREATE INDEX has no IF NOT EXISTS, so it runs only from onCreate on an empty
		// database. The index serves tid lookups such as the per-tourney game delete.
		String q = "CREATE INDEX "+ idx_games_trnid +" ON "+ GAME_TABLE +"(tid)";
		db.execSQL(q);
	}
	

	public static DatabaseManager getCommonDb(Context mcontext) {
		// Every DAO operation calls this. It passes the same singleton helper each time and
		// returns what DatabaseManager.getInstance holds.
		DatabaseManager.init(getInstance(mcontext));
		return DatabaseManager.getInstance();
	}

	private void createTrnTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TOURNEY_TABLE);
		sb.append(" (");
		sb.append("tid").append(" TEXT PRIMARY KEY,");
		sb.append("lm").append(" INTEGER,");
		sb.append("st").append(" TEXT,");
		sb.append("lmst").append(" INTEGER,");
		sb.append("no").append(" INTEGER DEFAULT 0,");
		sb.append("nogr").append(" INTEGER DEFAULT 0,");
		sb.append("gn").append(" TEXT,");
		sb.append("litr").append(" TEXT,");
		sb.append("lign").append(" TEXT");
		sb.append(") ");
		db.execSQL(sb.toString());
	}

	private void createGamesTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(GAME_TABLE);
		sb.append(" (");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("tid").append(" TEXT NOT NULL,");
		sb.append("id").append(" INTEGER NOT NULL,");
		sb.append("pr").append(" TEXT NOT NULL,");
		sb.append("ev").append(" TEXT,");
		sb.append("w").append(" TEXT,");
		sb.append("b").append(" TEXT,");
		sb.append("re").append(" TEXT,");
		sb.append("dt").append(" TEXT,");
		sb.append("ec").append(" TEXT,");
		sb.append("we").append(" TEXT,");
		sb.append("be").append(" TEXT,");
		sb.append("rd").append(" TEXT,");
		sb.append("pgn").append(" TEXT,");
		sb.append("rdo").append(" INTEGER");	// Round Display Order
		sb.append(") ");
		db.execSQL(sb.toString());
	}

    private void createFavoritesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(FAVORITE_GAME_TABLE);
        sb.append(" (");
        sb.append("_id").append(" INTEGER,");
        sb.append("tid").append(" TEXT NOT NULL,");
        sb.append("fid").append(" TEXT NOT NULL,");
        sb.append("pgn").append(" TEXT,");
        sb.append("tname").append(" TEXT,");
        sb.append("slug").append(" TEXT,");
        sb.append("labels").append(" TEXT,");
        // The composite key lets GamesDao's CONFLICT_REPLACE inserts overwrite a game saved
        // earlier instead of adding a second row.
        sb.append("PRIMARY KEY (tid, fid)");
        sb.append(") ");
        db.execSQL(sb.toString());
    }

    private void createRecentTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(RECENT_GAME_TABLE);
        sb.append(" (");
        sb.append("_id").append(" INTEGER,");
        sb.append("tid").append(" TEXT NOT NULL,");
        sb.append("fid").append(" TEXT NOT NULL,");
        sb.append("pgn").append(" TEXT,");
        sb.append("tname").append(" TEXT,");
        sb.append("slug").append(" TEXT,");
        sb.append("PRIMARY KEY (tid, fid)");
        sb.append(") ");
        db.execSQL(sb.toString());
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
		createTrnTable(db);
		createGamesTable(db);
		createIndexes(db);
		createFavoritesTable(db);
		createRecentTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are cumulative: a database at version 6 skips the first four and runs the <7,
		// <8 and <9 blocks in turn, adding gn, litr and lign and then the two game tables. No step
		// exists for reaching version 4.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD st TEXT");
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD lmst INTEGER");
		}
		
		if (oldVersion < 3) {
			setLowPriorityFlag();
		}
		
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD no INTEGER DEFAULT 0");
		}
		
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD nogr INTEGER DEFAULT 0");
		}
		
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD gn TEXT");
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD litr TEXT");
			db.execSQL("ALTER TABLE "+ TOURNEY_TABLE +" ADD lign TEXT");
		}
		
		if (oldVersion < 8) {
            // Because the table is created with "if not exists", this step does not fail when the
            // table is already present.
            createFavoritesTable(db);
        }
		
		if (oldVersion < 9) {
            createRecentTable(db);
        }
	}
	
}
