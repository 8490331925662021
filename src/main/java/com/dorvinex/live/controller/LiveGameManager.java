/*
 * Extends the shared board controller for live games. Each move played on the board is also
 * replayed into PgnBoardController's notation whenever that notation reports a consistent history.
 * Watched games are stored in default shared preferences under "user_live_games", with a cap that
 * depends on premium status. A game's live status can also be fetched from the game endpoint.
 */
package com.dorvinex.live.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import chesspresso.move.IllegalMoveException;

import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.PgnVO;
import com.dorvinex.live.ui.WatchListFragment;
import com.dorvinex.pgnfetcher.gameendpoint.GameEndpoint;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveGameManager extends BoardController {


    public LiveGameManager(Context context) {
        super(context, true);
    }

    private List<PgnVO> loadSavedGames(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pgnRows = sharedPreferences.getString("user_live_games", null);

        return  WatchListFragment.parseGames(pgnRows);
    }
    /**
     * This step runs before the base implementation. When the board yields a move and the notation
     * history is consistent, board.G() is called and the move's b(), c() and a() values are played
     * into PgnBoardController; on IllegalMoveException, board.J() is called instead. The base
     * playMove runs in every case and its value is returned, so the initial -1 is never returned.
     */
    @Override
    public int playMove(int lastFrom, int lastTo, byte[] lastPromotion, int lastTileId, int tileTOBeEnabled, chesspresso.a.a board) {
        int result = -1;
        chesspresso.move.a mov = board.C();
        boolean sameNotationHistory = PgnBoardController.isConsistent();
        if (mov != null && sameNotationHistory) {
            try {
                board.G();
                PgnBoardController.playMove(mov.b(), mov.c(), mov.a());
            } catch (IllegalMoveException e) {
                board.J();
                e.printStackTrace();
            }
        }
        result = super.playMove(lastFrom, lastTo, lastPromotion, lastTileId, tileTOBeEnabled, board);
        return result;
    }

    /**
     * Returns 0 when the game was stored, 2 when a premium user already has 8 or more games, and 1
     * when a free user already has 3 or more; neither refusal saves anything. A missing saved list
     * counts as empty. The new entry's order is the list size before adding, so a free user with 2
     * games stores the third as order 2, and the next call returns 1.
     */
    public int addLiveGame(Context context, String pgn, String opponent, long sentTime) {
        int result = 0;
        List<PgnVO> pgnVOList = loadSavedGames(context);
        pgnVOList = pgnVOList != null ? pgnVOList : new ArrayList<PgnVO>();
        if(MyApplication.isPremium()) {
            if(pgnVOList.size() >= 8) {
                result = 2; return result;
            }
        } else if(pgnVOList.size() >= 3) {
            result = 1; return result;
        }
        PGN pgnNew = LivePGNController.parsePgn(pgn);
        PgnVO pgnVO = new PgnVO(pgnNew,opponent, sentTime, 0, null, pgnVOList.size());
        pgnVOList.add(pgnVO);
        WatchListFragment.persistGames(pgnVOList, context);
        return result;
    }

    /**
     * Builds a new endpoint on each call and executes the request synchronously, so it must run
     * off the main thread. An IOException is logged and yields null.
     */
    public LiveGameStatus fetchGameStatus(Context context, String key, long maxGameTime, long maxResultTime, int tryCount) {

        LiveGameStatus gameStatus = null;
        char[] keyChar = {};
        String derivedKey = AppUtils.deriveKey(context, keyChar);


        GameEndpoint.Builder builderGm = new GameEndpoint.Builder(AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        AppUtils.configureEndpoint(context, builderGm);
        GameEndpoint gameEndpoint = builderGm.build();

        try {
            gameStatus = gameEndpoint.liveGameStatus(key, maxGameTime, maxResultTime, tryCount, derivedKey).execute();
        } catch (IOException e) {
            Log.e("BoardController", "Some error occurred while getting live game, " + e.getMessage());
        }
        return gameStatus;
    }
}
