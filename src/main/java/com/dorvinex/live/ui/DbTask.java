/*
 * Runs one favourite-game database operation through GamesDao on a background thread and hands its
 * result to a DbTaskCallback on the main thread. The integer taskType chosen at construction picks
 * both the operation in runTask and the callback method in onPostExecute: 1 loads, 2 saves, 3
 * removes, 4 updates labels. Every type reads a tournament id and round as the first two execute
 * parameters.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.live.db.GamesDao;
import com.dorvinex.live.vo.GamesVO;

public class DbTask extends AsyncTask<String, Void, Object> {

    private final DbTaskCallback callback;
    private final int taskType;
    private final Context context;

    public DbTask(DbTaskCallback cb, Context c, int taskType) {
        this.callback = cb;
        this.taskType = taskType;
        this.context = c;
    }

    /**
     * Unknown task types fall through and return null. Fewer than two params, or fewer than six
     * for type 2 or three for type 4, throw ArrayIndexOutOfBoundsException on the worker thread.
     */
    protected Object runTask(String... params) {
        GamesDao dao = new GamesDao();
        String tournamentId = params[0];
        String round = params[1];
        Object result = null;
        if (taskType == 1) {
            GamesVO.FavGamesVO games = dao.getFavorite(context, tournamentId, round);
            result = games;
        } else if (taskType == 2) {
            String white = params[2];
            String black = params[3];
            String time = params[4];
            String labels = params[5];
            GamesVO.FavGamesVO favGames = new GamesVO.FavGamesVO(tournamentId, round, white, black, time, labels);
            result = dao.saveFavorite(context, favGames);
        } else if (taskType == 3) {
            result = dao.removeFavorite(context, tournamentId, round);
        } else if (taskType == 4) {
            result = dao.updateLabels(context, tournamentId, round, params[2]);
        }
        return result;
    }

    @Override
    protected Object doInBackground(String... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Each cast must match what runTask produced for the same taskType. For types 2 to 4 the
        // Boolean is unboxed into a boolean parameter, so a null result for those types throws
        // here.
        if (callback != null) {
            if (taskType == 1) {
                callback.onGameLoaded((GamesVO.FavGamesVO) o);
            } else if (taskType == 2) {
                callback.onFavoriteUpdated((Boolean) o);
            } else if (taskType == 3) {
                callback.onFavoriteChecked((Boolean) o);
            } else if (taskType == 4) {
                callback.onLabelsUpdated((Boolean) o);
            }
        }
    }

    interface DbTaskCallback {
        void onGameLoaded(GamesVO.FavGamesVO gamesVO);

        void onFavoriteUpdated(boolean update);

        void onFavoriteChecked(boolean isFavorite);

        void onLabelsUpdated(boolean update);
    }

}
