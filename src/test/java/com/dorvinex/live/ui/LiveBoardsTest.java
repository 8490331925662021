package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.TourneyTestSupport.boards;
import static com.dorvinex.live.ui.TourneyTestSupport.later;
import static com.dorvinex.live.ui.TourneyTestSupport.openBoards;
import static com.dorvinex.live.ui.TourneyTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A live tournament's boards, and one of its games on the analysis board. */
@RunWith(RobolectricTestRunner.class)
public class LiveBoardsTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** Opens the boards of Riverside Spring Open 2024 and taps its game in play, Lindqvist - Rao. */
    private TextView openLiveGame(TabActivity tab) {
        MultiBoardFragment boards = openBoards(tab, 0);
        boards.gridView.getChildAt(2).findViewById(R.id.boardView).performClick();
        later(100);
        AppTestSupport.waitUntil("the analysis board", () -> shown(tab) instanceof AnalysisBoardFragment);
        return tab.findViewById(R.id.moveList);
    }

    /** The move the move list highlights. */
    private static String highlighted(TextView moves) {
        Spanned text = (Spanned) moves.getText();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (text.getSpanEnd(span) > text.getSpanStart(span)) {
                return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
            }
        }
        return "";
    }

    @Test
    public void boardsShowPlayersRatingsClocksAndResultsSortedAndSearched() {
        TabActivity tab = AppTestSupport.startApp();
        MultiBoardFragment boards = openBoards(tab, 0);
        // The home country (IND) puts Rao's games first; the game in play shows both clocks.
        assertEquals(Arrays.asList("Brenner T - Rao N 1-0", "Rao N - Mensah K 1-0", "Lindqvist A - Rao N *",
                "Lindqvist A - Sorokina Y ½-½"), boards(boards));
        assertTrue(AppTestSupport.texts(tab).containsAll(Arrays.asList("2612  1:22:01", "2541  1:23:22")));

        ((SearchView) tab.findViewById(R.id.searchView)).setQuery("Castellanos", false);
        later(10);
        assertTrue(boards(boards).toString(), boards(boards).contains("Mensah K - Castellanos M 0-1"));

        tab.findViewById(R.id.imgSort).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Live games first", menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, 1);
        boards.gridView.scrollToPosition(0);
        later(10);
        assertEquals(Arrays.asList("Lindqvist A - Rao N *", "Brenner T - Castellanos M *"), boards(boards).subList(0, 2));
    }

    @Test
    public void pollBringsTheServersNewMove() throws Exception {
        TabActivity tab = AppTestSupport.startApp();
        openBoards(tab, 0);
        assertTrue(AppTestSupport.texts(tab).contains("2612  1:22:01"));
        server.advance("?trn=riverside-open-2024&game=1107");
        later(30000);
        // 8. O-O, with White's clock at 1:20:48
        AppTestSupport.waitUntil("the polled move", () -> AppTestSupport.texts(tab).contains("2612  1:20:48"));
    }

    @Test
    public void withoutPollingTheBoardsFollowTheTournamentsDatabasePath() throws Exception {
        server.restartWith("tournaments.json", t -> t.replace("\"dopoll\": 1", "\"dopoll\": 0"));
        TabActivity tab = AppTestSupport.startApp();
        openBoards(tab, 0);
        server.advance("?trn=riverside-open-2024&game=1107");
        // The server marks the change under the tournament's path of the realtime database.
        ((MyApplication) tab.getApplication()).getFirebaseDatabase().getReference()
                .child("tourneys/riverside-open-2024/allg").setValue(1L);
        AppTestSupport.waitUntil("the new move", () -> AppTestSupport.texts(tab).contains("2612  1:20:48"));
    }

    @Test
    public void lastPgnShowsTheBoardsWhenTheServerIsDown() {
        TabActivity tab = AppTestSupport.startApp();
        String shownOnline = boards(openBoards(tab, 0)).toString();
        tab.onBackPressed();
        later(10);
        server.server.stop();
        assertEquals(shownOnline, boards(openBoards(tab, 0)).toString());
    }

    @Test
    public void openedGameStepsThroughItsMovesToTheLast() {
        TabActivity tab = AppTestSupport.startApp();
        TextView moves = openLiveGame(tab);
        assertTrue(AppTestSupport.texts(tab).toString().contains("Lindqvist * Rao"));
        assertEquals("Bb4", highlighted(moves));
        tab.findViewById(R.id.btnStart).performClick();
        tab.findViewById(R.id.btnForward).performClick();
        tab.findViewById(R.id.btnForward).performClick();
        assertEquals("d5", highlighted(moves));
        tab.findViewById(R.id.btnBack).performClick();
        assertEquals("d4", highlighted(moves));
        Spanned text = (Spanned) moves.getText();
        int at = text.toString().indexOf("Nf6");
        text.getSpans(at, at + 1, PgnBoardController.MoveSpan.class)[0].onClick(moves);
        assertEquals("Nf6", highlighted(moves));
        tab.findViewById(R.id.btnEnd).performClick();
        assertEquals("Bb4", highlighted(moves));
    }

    @Test
    public void analysisBoardFollowsTheLiveGamesNewMoves() throws Exception {
        TabActivity tab = AppTestSupport.startApp();
        TextView moves = openLiveGame(tab);
        server.advance("?trn=riverside-open-2024&game=1107");
        server.advance("?trn=riverside-open-2024&game=1107");
        later(30000);
        AppTestSupport.waitUntil("the live moves", () -> "Nbd7".equals(highlighted(moves)));
        assertTrue(moves.getText().toString().contains("O-O"));
    }

    @Test
    public void volumeKeysStepTheAnalysisBoard() {
        TabActivity tab = AppTestSupport.startApp();
        TextView moves = openLiveGame(tab);
        assertTrue(tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        later(10);
        assertEquals("Bxc4", highlighted(moves));
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        later(10);
        assertEquals("Bb4", highlighted(moves));
    }

    @Test
    public void gameSavedAsFavouriteWithALabelSharedAndAmongRecentGames() {
        TabActivity tab = AppTestSupport.startApp();
        openLiveGame(tab);
        shadowOf(tab).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(tab).getNextStartedActivity();
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT).toString(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Bb4"));

        shadowOf(tab).clickMenuItem(R.id.menu_favorite);
        later(10);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tab.getSupportFragmentManager().findFragmentByTag("gamelabel")).getDialog();
        ((ViewGroup) dialog.findViewById(R.id.flowlayout)).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the favourite saved", () -> "Saved to favourites".equals(ShadowToast.getTextOfLatestToast()));

        // Back to the tournaments, then the drawer's favourite and recent games.
        tab.onBackPressed();
        tab.onBackPressed();
        later(10);
        NavigationView drawer = tab.findViewById(R.id.nav_view);
        tab.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_favorites));
        later(300);
        AppTestSupport.waitUntil("the favourite", () -> AppTestSupport.texts(tab).contains("Instructive"));
        tab.onBackPressed();
        later(10);
        tab.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_recent_games));
        later(300);
        AppTestSupport.waitUntil("the recent game", () -> AppTestSupport.texts(tab).contains("Recently viewed")
                && AppTestSupport.texts(tab).contains("Riverside Spring Open 2024"));
    }

    @Test
    public void gameThatDoesNotParseLeavesTheOtherBoardsAndOpensOnAnError() throws Exception {
        // Riverside Women's first game starts with an illegal king move.
        server.restartWith("pgns/riverside-women-2024.pgn", t -> t.replaceFirst("1\\. ", "1. Ke5 "));
        TabActivity tab = AppTestSupport.startApp();
        MultiBoardFragment boards = openBoards(tab, 1);
        assertEquals(Arrays.asList(" -  ", "Marquez S - Vermeulen I ½-½", "Vermeulen I - Chen Y *", "Okafor A - Marquez S 0-1"),
                boards(boards));
        int broken = boards(boards).indexOf(" -  ");
        boards.gridView.getChildAt(broken).findViewById(R.id.boardView).performClick();
        later(100);
        AppTestSupport.waitUntil("the analysis board", () -> shown(tab) instanceof AnalysisBoardFragment);
        assertEquals(tab.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
