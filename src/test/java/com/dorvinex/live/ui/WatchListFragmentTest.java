package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.AppTestSupport.startApp;
import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvinex.live.R;
import com.dorvinex.live.controller.LiveGameManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WatchListFragmentTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private TabActivity tab;
    private WatchListFragment watch;

    @Before
    public void start() throws Exception {
        tab = startApp();
        watch = (WatchListFragment) drawer(tab, R.id.nav_watchlist, "wlfrag");
    }

    /** The drawer item pressed through TabActivity's listener; the fragment it shows. */
    static Fragment drawer(TabActivity tab, int item, String tag) {
        NavigationView nav = tab.findViewById(R.id.nav_view);
        tab.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return tab.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void addGames(int... rows) {
        addGames(tab, watch, rows);
    }

    /** "+" on the watch list, a tap on each of these rows of the live games, then back. */
    static void addGames(TabActivity tab, WatchListFragment watch, int... rows) {
        watch.getView().findViewById(R.id.imgAddMoreGames).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(tab);
        ins.callActivityOnStop(tab);
        LiveGamesListActivity list = Robolectric.buildActivity(LiveGamesListActivity.class, pick).setup().get();
        ListView lv = list.findViewById(R.id.list);
        waitUntil("the live games", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        for (int row : rows) {
            lv.performItemClick(null, row, 0);
        }
        list.onBackPressed();
        ins.callActivityOnRestart(tab);
        ins.callActivityOnStart(tab);
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ins.callActivityOnResume(tab);
    }

    @Test
    public void withTheServerDownTheLiveGamesListSaysSo() {
        watch.getView().findViewById(R.id.imgAddMoreGames).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        AppTestSupport.settle();
        server.server.stop();
        LiveGamesListActivity list = Robolectric.buildActivity(LiveGamesListActivity.class, pick).setup().get();
        TextView empty = list.findViewById(R.id.textViewEmpty);
        waitUntil("the answer", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.server_error), empty.getText().toString());
    }

    private MultiBoardAdapter boards() {
        RecyclerView grid = watch.getView().findViewById(R.id.gridview);
        return (MultiBoardAdapter) grid.getAdapter();
    }

    @Test
    public void watchedGameGainsAMoveOnTheNextPollAndIsRemovedByLongPress() throws Exception {
        addGames(0, 1);
        MultiBoardAdapter adapter = boards();
        waitUntil("the watched boards", () -> adapter.boards != null && adapter.boards[0] != null);
        int plies = adapter.boards[0].game.A();
        String watched = adapter.games.get(0).pgn.white;
        server.advance("");
        // Each check lets 30 s pass on the app's clock, so a poll still under way when the move was
        // made is followed by another.
        waitUntil("the next move", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return adapter.boards[0].game.A() == plies + 1;
        });

        RecyclerView grid = watch.getView().findViewById(R.id.gridview);
        grid.getChildAt(1).findViewById(R.id.boardView).performLongClick();
        watch.actionModeCallback.onActionItemClicked(watch.actionMode, watch.actionMode.getMenu().findItem(R.id.remove_game));
        assertEquals(1, adapter.games.size());
        assertEquals(watched, adapter.games.get(0).pgn.white);
    }

    @Test
    public void fourthGameIsRefusedAndClearAllEmptiesTheList() {
        new LiveGameManager(tab).addLiveGame(tab, "[Event \"Club\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n[FCGameId \"9\"]\n\n1. e4 1-0\n",
                "club", 0);
        addGames(0, 1, 2);
        assertEquals(tab.getString(R.string.msg_watchlist_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(3, boards().games.size());

        shadowOf(tab).clickMenuItem(R.id.clear_all);
        assertEquals(0, boards().games.size());
        assertNull(PreferenceManager.getDefaultSharedPreferences(tab).getString("user_live_games", null));
    }
}
