package com.dorvinex.live.ui;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.dorvinex.live.vo.TourneyVO;

/**
 * Opens a tourney's games from a screen that is not TabActivity: GameFetchTask stores them,
 * fetching unless lastMod matches the stored copy (null always fetches), and then hands them to
 * the activity, which is the opener.
 */
public class TourneyLoadHelper {

    public static void open(TourneyVO vo, Long lastMod, FragmentActivity activity, String title, TourneyOpener opener) {
        GameFetchTask task = new GameFetchTask(activity, vo.id, title, vo.g);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastMod == null ? null : String.valueOf(lastMod), null);
    }
}
