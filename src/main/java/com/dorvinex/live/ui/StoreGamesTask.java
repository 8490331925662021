/*
 * Records one game in the recent-games store off the UI thread. doInBackground passes its string
 * parameters to saveGames, which wraps them in a GamesVO.BasicGamesVO and returns the result of
 * GamesDao.saveRecent.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.live.db.GamesDao;
import com.dorvinex.live.vo.GamesVO;

public class StoreGamesTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public StoreGamesTask(Context context) {
        this.context = context;
    }

    protected Boolean saveGames(String... params) {
        GamesDao gamesDao = new GamesDao();
        // params needs at least five entries, in this order: event id, event name, white, black,
        // colour. Fewer throw ArrayIndexOutOfBoundsException.
        String eventId = params[0];
        String eventName = params[1];
        String playedWhite = params[2];
        String playedBlack = params[3];
        String color = params[4];
        GamesVO.BasicGamesVO games = new GamesVO.BasicGamesVO(eventId,
                eventName,
                playedWhite,
                playedBlack,
                color);

        Boolean success = gamesDao.saveRecent(context, games);
        return success;
    }

    @Override
    protected Boolean
    doInBackground(String... params) {
        return saveGames(params);
    }
}
