package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalDbHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void start() throws Exception {
        // the database helper outlives a test's application: no games left from another test
        SQLiteDatabase db = LocalDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete(LocalDbHelper.FAVORITE_GAME_TABLE, null, null);
        db.delete(LocalDbHelper.RECENT_GAME_TABLE, null, null);
    }

    private static AlertDialog labelDialog(TabActivity tab) {
        shadowOf(tab).clickMenuItem(R.id.menu_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        GameLabelDialogFragment f = (GameLabelDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("gamelabel");
        return (AlertDialog) f.getDialog();
    }

    @Test
    public void openedGameIsRecentAndAFavouriteShowsWithItsLabelUntilRemoved() {
        TabActivity tab = AppTestSupport.startApp();
        WatchListFragment watch = (WatchListFragment) WatchListFragmentTest.drawer(tab, R.id.nav_watchlist, "wlfrag");
        WatchListFragmentTest.addGames(tab, watch, 0);
        android.support.v7.widget.RecyclerView grid = watch.getView().findViewById(R.id.gridview);
        waitUntil("the watched board", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.boardView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag("anbofrag") instanceof AnalysisBoardFragment);

        AlertDialog dialog = labelDialog(tab);
        com.zhy.view.flowlayout.TagFlowLayout tags = dialog.findViewById(R.id.flowlayout);
        tags.getChildAt(2).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the favourite saved", () -> tab.getString(R.string.board_favorite_saved).equals(ShadowToast.getTextOfLatestToast()));

        GameListFragment favs = (GameListFragment) WatchListFragmentTest.drawer(tab, R.id.nav_favorites, "favfrag");
        ListView list = favs.getView().findViewById(R.id.lstFavGames);
        waitUntil("the favourite row", () -> list.getChildCount() == 1);
        List<String> row = AppTestSupport.texts(tab);
        assertTrue(row.toString(), row.contains("Opening") && row.contains("Riverside Spring Open 2024"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag("anfrag") instanceof AnalysisBoardFragment);
        waitUntil("the favourite loaded", () -> {
            AlertDialog d = labelDialog(tab);
            boolean fav = d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals(tab.getString(R.string.remove_favorite));
            if (!fav) d.dismiss();
            return fav;
        });
        AlertDialog remove = (AlertDialog) ((GameLabelDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("gamelabel")).getDialog();
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the favourite removed", () -> tab.getString(R.string.board_favorite_removed).equals(ShadowToast.getTextOfLatestToast()));

        GameListFragment recent = (GameListFragment) WatchListFragmentTest.drawer(tab, R.id.nav_recent_games, "recfrag");
        ListView recentList = recent.getView().findViewById(R.id.lstFavGames);
        waitUntil("the recent row", () -> recentList.getChildCount() == 1);
        GameListFragment favsAgain = (GameListFragment) WatchListFragmentTest.drawer(tab, R.id.nav_favorites, "favfrag");
        waitUntil("no favourites", () -> favsAgain.getView().findViewById(R.id.textViewEmpty).getVisibility() == View.VISIBLE);
    }
}
