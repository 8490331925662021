/*
 * Downloads a tourney's games from GameEndpoint in the background, replaces the locally stored
 * copies and then opens the game list on the UI thread. onPreExecute shows a progress dialog, and
 * doInBackground hands the two String params (last-update stamp first, pending id second) to
 * fetchGames. fetchGames skips the request when the stamp equals the stored lastModified;
 * otherwise it deletes the tourney's games, inserts the new ones through storeGames and records
 * the stamp with saveLastUpdate. The Integer code it returns (1, 2, 0 or -1) is turned by
 * handleResult into a toast, a navigation, or both.
 */
package com.dorvinex.live.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.dorvinex.common.database.DatabaseManager;
import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.vo.TourneyVO;
import com.dorvinex.pgnfetcher.gameendpoint.GameEndpoint;
import com.dorvinex.pgnfetcher.tournament.model.Game;
import com.dorvinex.pgnfetcher.tournament.model.GameCollectionResponse;

import java.io.IOException;

public class GameFetchTask extends AsyncTask {
    private static final String TAG = GameFetchTask.class.getSimpleName();

    private final FragmentActivity activity;
    private final Context appContext;
	public ProgressDialog progressDialog;
	private String tourneyId;
	private String title;
	private final int tabIndex;
    /**
     * Written by fetchGames on the background thread and read by handleResult afterwards;
     * AsyncTask runs onPostExecute only after doInBackground returns.
     */
    private String pendingId;

	public GameFetchTask(FragmentActivity photoFullActivity,
                         String tourneyId, String title, int tabIndex) {
		super();
        appContext = photoFullActivity.getApplicationContext();
		this.activity = photoFullActivity;
		this.tourneyId = tourneyId;
		this.title = title;
		this.tabIndex = tabIndex;
    }

    /**
     * Inserts every game in one transaction with a reused statement. Parameters 2 to 15 are bound
     * per row and parameter 1 never is, so it stays null. The SQLException is rethrown so that
     * fetchGames reports -1. The finally block closes the statement, ends the transaction (rolling
     * back unless it was marked successful) and closes dbManager.
     */
    private void storeGames(final String tourneyId, GameCollectionResponse tResponse) {
        DatabaseManager dbManager = LocalDbHelper.getCommonDb(appContext);
        SQLiteDatabase db = dbManager.getDatabase();
        SQLiteStatement stmt = null;
        try {
            stmt =  db.compileStatement(
                    "INSERT INTO g VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            db.beginTransaction();
            for (Game g : tResponse.getItems()) {
                String round = g.getId().getParent().getName();
                String pgn = g.getPgn().getValue();
                // Clears the previous row's values, so a slot left unbound in this pass is null
                // rather than a leftover.
                stmt.clearBindings();
                stmt.bindString(2, tourneyId); stmt.bindLong(3, g.getId().getId());
                stmt.bindString(4, round);
                String v = g.getEvent();
                // Android's bindString rejects null, so absent tag values are bound as SQL NULL
                // instead.
                if (v == null) stmt.bindNull(5); else stmt.bindString(5, v);
                v = g.getWhite();
                if (v == null) stmt.bindNull(6); else stmt.bindString(6, v);
                v = g.getBlack();
                if (v == null) stmt.bindNull(7); else stmt.bindString(7, v);
                v = g.getResult();
                if (v == null) stmt.bindNull(8); else stmt.bindString(8, v);
                v = g.getDate();
                if (v == null) stmt.bindNull(9); else stmt.bindString(9, v);
                v = g.getEco();
                if (v == null) stmt.bindNull(10); else stmt.bindString(10, v);
                v = g.getWhiteElo();
                if (v == null) stmt.bindNull(11); else stmt.bindString(11, v);
                v = g.getBlackElo();
                if (v == null) stmt.bindNull(12); else stmt.bindString(12, v);
                v = g.getRoundId();
                if (v == null) stmt.bindNull(13); else stmt.bindString(13, v);
                if (pgn == null) stmt.bindNull(14); else stmt.bindString(14, pgn);
                stmt.bindLong(15, g.getRoundOrdinal());
                stmt.execute();
            }
            // Reached only after every row executed, so one failing insert rolls back the whole
            // batch.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            dbManager.close();
        }
    }

    /**
     * Returns 1 when the data is current or the fetch succeeded, 2 when the network failed but the
     * tourney is known locally, 0 for a null response and -1 otherwise. Example: with params
     * {"1700", "42"} and a stored lastModified of 1700, it returns 1 without any request.
     */
    protected Integer fetchGames(String... params) {
        // The derived key is sent with the games request.
        String key = AppUtils.deriveKey(appContext, new char[] {'g','e','t','A','l','l','P','G','N'});
        LocalTourneyDao localTourneyDao = new LocalTourneyDao();
        String lastUpdate = params[0];
        this.pendingId = params[1];
        Integer result = -1;
        LocalTourneyVO localTourneyVO = localTourneyDao.getTourney(tourneyId, appContext);
        // This runs once; break jumps straight to the return and skips the network call.
        do {
            // The stamp may be null or the literal text "null", and both mean there is no stamp to
            // compare. Any other value must be numeric for parseLong.
            if (lastUpdate != null && !"null".equalsIgnoreCase(lastUpdate)) {
                long last = Long.parseLong(lastUpdate);

                if (localTourneyVO != null) {
                    if (last == localTourneyVO.lastModified) {
                        result = 1;
                        break;
                    }
                }
            }
            GameEndpoint.Builder builder = new GameEndpoint.Builder(
                    AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
            AppUtils.configureEndpoint(appContext, builder);
            GameEndpoint endpoint = builder.build();
            try {
                GameCollectionResponse tResponse = endpoint
                        .games(tourneyId, key).execute();
                // Set before the content checks, so an empty response still counts as success and
                // opens whatever is stored.
                result = 1;
                if (tResponse != null && !tResponse.isEmpty() &&
                        tResponse.getItems() != null) {
                    localTourneyDao.deleteGames(tourneyId, appContext);
                    System.currentTimeMillis();
                    storeGames(tourneyId, tResponse);
                    // The stamp is saved only after storeGames returns, so a failed store keeps
                    // the old stamp and the next run fetches again.
                    saveLastUpdate(tourneyId, localTourneyDao, localTourneyVO, lastUpdate);
                }
                if (tResponse == null) {
                    result = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
                // The network failed, but a local record exists, so handleResult still opens the
                // stored games after its no_internet toast.
                if (localTourneyVO != null) {
                    result = 2;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                result = -1;
            }
        } while(false);

        return result;
    }

    /**
     * The dialog is cancelled first. Navigation and toasts happen only while the activity is
     * alive. A TourneyOpener gets showAllGames; any other activity is cast to TabActivity.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (activity != null && !activity.isFinishing()) {
            if (result == 1 || result == 2) {
                if (result == 2) {
                    Toast.makeText(appContext, R.string.no_internet, Toast.LENGTH_LONG).show();
                }
                if (activity instanceof TourneyOpener) {
                    TourneyVO vo = new TourneyVO();
                    vo.id = tourneyId;
                    vo.name = title;
                    ((TourneyOpener) activity).showAllGames(vo, pendingId);
                } else {
                    ((TabActivity) activity).showTourney(title, tourneyId, pendingId, tabIndex);
                }
            } else if (result == 0) {
                Toast.makeText(appContext, R.string.no_games, Toast.LENGTH_LONG).show();
            } else if (result == -1) {
                Toast.makeText(appContext, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing without a usable stamp. The boolean passed to saveTourney is true only when the
     * record is created here.
     */
    public void saveLastUpdate(String tourneyId, LocalTourneyDao localTourneyDao, LocalTourneyVO localTourneyVO, String lastUpdate) {
        if (lastUpdate != null && !"null".equalsIgnoreCase(lastUpdate)) {
            long last = Long.parseLong(lastUpdate);
            if (localTourneyVO == null) {
                localTourneyVO = new LocalTourneyVO();
                localTourneyVO.id = tourneyId;
                localTourneyVO.lastModified = last;
                localTourneyDao.saveTourney(appContext, localTourneyVO, true);
            } else {
                localTourneyVO.lastModified = last;
                localTourneyDao.saveTourney(appContext, localTourneyVO, false);
            }
        }
    }

    /**
     * Arrays.copyOf into String[] throws ArrayStoreException if a param is not a String.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The last-update time and the pending id, as the String[] fetchGames takes.
        return fetchGames(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown before the background work starts; handleResult cancels it.
        progressDialog = ProgressDialog.show(activity,
                appContext.getString(R.string.action_all_games),
                appContext.getString(R.string.wait_all_games));
    }
}
