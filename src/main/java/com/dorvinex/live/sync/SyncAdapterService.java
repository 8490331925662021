/*
 * Syncs the signed-in user's games between the server and the local GamesDb. A pass fetches games
 * since the stored previous day and saves ongoing and finished ones separately. It notifies
 * GamesContentProvider observers, then uploads locally queued rows (s_dir = 1), records the
 * server's results for them, and runs cleanup. Enqueue errors are swallowed, and any exception
 * during a pass is only logged, so a failed pass waits for the next enqueue.
 */
package com.dorvinex.live.sync;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.common.util.LogHelper;
import com.dorvinex.live.db.GamesContentProvider;
import com.dorvinex.live.db.GamesDb;

import java.util.ArrayList;
import java.util.List;

import lib.chess.model.UploadResponse;
import lib.common.proto.games.model.Game;
import lib.common.proto.games.model.GameList;

public class SyncAdapterService extends JobIntentService {

    public static void enqueueSync(Context context, Intent serviceIntent) {
        try{
            // 15 is this class's job id. If enqueueing throws, the request is silently lost.
            enqueueWork(context, SyncAdapterService.class, 15, serviceIntent);
        }catch (Exception e){
            // enqueue failures are ignored
        }
    }

    public static void enqueueSyncIfSignedIn(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Enqueues only when a user is signed in and user.I1() returns false. The empty Intent is
        // fine because onHandleWork reads no extras.
        if (user != null && !user.I1()) {
            enqueueSync(context, new Intent());
        }
    }

    /**
     * Returns exactly two lists in fixed positions, which syncGames reads by index: 0 holds
     * finished games and 1 ongoing ones, each in input order. Either may be empty. For example,
     * three games with one ongoing give sizes 2 and 1.
     */
    private List<GameList> splitGames(GameList allGames) {
        List<GameList> gamesList = new ArrayList<GameList>();
        GameList.Builder completedBuilder = GameList.newBuilder();
        GameList.Builder ongoingBuilder = GameList.newBuilder();
        for (Game curr : allGames.getGamesList()) {
            if (curr.isOngoing()) {
                ongoingBuilder.addGames(curr);
            } else {
                completedBuilder.addGames(curr);
            }
        }
        gamesList.add(completedBuilder.i());
        gamesList.add(ongoingBuilder.i());
        return gamesList;
    }

    private void syncGames(Context context) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        try {
            GamesDb db = new GamesDb();

            int previousDay = db.getPreviousDay(context);
            GameFetcher gameFetcher = new GameFetcher();
            // get all those games
            GameList allGames = gameFetcher.fetchGames(previousDay);
            // A null or empty fetch skips saving and the change notification, but the pass still
            // uploads queued games and cleans up.
            if (allGames != null && allGames.getGamesCount() > 0) {
                // split into ongoing and not
                List<GameList> gamesList = splitGames(allGames);
                GameList onlineReqUpdate = gamesList.get(1);
                if (onlineReqUpdate.getGamesCount() > 0) {
                    db.saveOngoingGames(context, onlineReqUpdate);
                }
                GameList onlineNoUpdate = gamesList.get(0);
                if (onlineNoUpdate.getGamesCount() > 0) {
                    db.saveFinishedGames(context, onlineNoUpdate);
                }
                // Observers of CONTENT_URI are notified once after both saves, even when only one
                // list had games.
                context.getContentResolver().notifyChange(
                        GamesContentProvider.CONTENT_URI, null);
            }
            // get queued games
            final GameList queuedGames = db.queryGames(context,
                    "s_dir = 1");
            if (queuedGames.getGamesCount() > 0) {
                UploadResponse response = gameFetcher
                        .uploadGames(queuedGames);
                // With a null response, updateUploadedGames is not called for the queued rows.
                if (response != null) {
                    db.updateUploadedGames(context, queuedGames, response.getResults());
                }
            }
            db.cleanUp(context);
        } catch (Exception e) {
            LogHelper.getInstance().log("SyncAdapter e " + e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        syncGames(getApplicationContext());
    }
}
