package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.game;
import static com.dorvinex.common.ui.ScreenTestSupport.waitUntil;
import static com.dorvinex.common.ui.ScreenTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.common.R;
import com.dorvinex.common.controller.GameListController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class GamesBrowserActivityTest {

    private static final String RUY = "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6";
    private static final String RUY_FEN = "r1bqkbnr/pppp1ppp/2n5/1B2p3/4P3/5N2/PPPP1PPP/RNBQK2R b KQkq - 3 3";

    private File pgn;

    @Before
    public void writeEightGames() throws Exception {
        GameListController.setSearchCaches(null);
        GameListController.pendingGames.clear();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            boolean ruy = i % 3 == 0;
            text.append(game(ruy ? "Spanish Open" : "Dutch Cup", "Player" + i, i == 4 ? "Carlsen" : "Opponent" + i,
                    i % 2 == 0 ? "1-0" : "0-1", ruy ? RUY : "1. d4 d5 2. c4 e6"));
        }
        pgn = writeFile("games.pgn", text.toString());
    }

    private GamesBrowserActivity open(Intent intent) {
        GamesBrowserActivity activity = Robolectric.buildActivity(GamesBrowserActivity.class,
                intent.putExtra("reset", true)).setup().get();
        waitUntil("the games", () -> GameListController.loadedCount == 8 && GameListController.games.size() == 8
                && activity.adapter.getCount() == 8);
        return activity;
    }

    private Intent browse(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), GamesBrowserActivity.class).putExtra("KEY_FILE_PATH", path);
    }

    private static String rowText(GamesBrowserActivity activity, int position) {
        View row = activity.adapter.getView(position, null, new ListView(activity));
        return ((TextView) row.findViewById(R.id.tvGameInfo)).getText().toString();
    }

    @Test
    public void listsTheGamesFiltersThemByEveryWordAndReturnsTheChosenGame() {
        GamesBrowserActivity activity = open(browse(pgn.getPath()));
        assertEquals("games (8 games)", activity.getTitle().toString());
        assertTrue(rowText(activity, 0), rowText(activity, 0).startsWith("1. Player0 - Opponent0"));
        // from the eighth game on, a free caller sees the paid-app label instead of Black
        assertTrue(rowText(activity, 7), rowText(activity, 7).contains("paid app only"));

        activity.filterGames("spanish 1-0");
        waitUntil("the filter", () -> activity.adapter.getCount() == 2);
        assertEquals("games (2 of 8 games)", activity.getTitle().toString());

        ListView list = activity.findViewById(R.id.mcaListGames);
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(6, result.getIntExtra("game_no", -1));
        assertEquals(pgn.getPath(), result.getStringExtra("KEY_FILE_PATH"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    public void aHighDensityPhoneGetsTheCompactRows() {
        assertEquals("1. Player0 - Opponent0", rowText(open(browse(pgn.getPath())), 0));
    }

    @Test
    public void aFailedDownloadOpensNoEarlierFileOfTheSameName() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        Files.copy(pgn.toPath(), new File(downloads, pgn.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GamesBrowserActivity activity = Robolectric.buildActivity(GamesBrowserActivity.class,
                browse("http://localhost:" + closedPort + "/" + pgn.getName()).putExtra("reset", true)).setup().get();
        waitUntil("the download to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No game file loaded", activity.getTitle().toString());
    }

    @Test
    public void anotherFileOpenedLaterListsItsOwnGames() throws Exception {
        open(browse(pgn.getPath()));
        File other = writeFile("club.pgn", game("Club Cup", "Ana", "Ben", "1-0", RUY) + game("Club Cup", "Cy", "Di", "0-1", RUY));
        GamesBrowserActivity activity = Robolectric.buildActivity(GamesBrowserActivity.class, browse(other.getPath())).setup().get();
        waitUntil("the other file's games", () -> activity.adapter.getCount() == 2);
        assertEquals("club (2 games)", activity.getTitle().toString());
    }

    @Test
    public void aGameThatDoesNotParseLeavesTheGamesAfterItListedAndSearched() throws Exception {
        File broken = writeFile("broken.pgn", game("Club Cup", "Ana", "Ben", "1-0", RUY)
                + "[Event \"Club Cup\"]\n[FEN \"not a position\"]\n\n1. e4 *\n\n"
                + game("Club Cup", "Cy", "Di", "0-1", "1. d4 d5") + game("Club Cup", "Ed", "Fay", "1-0", RUY));
        GamesBrowserActivity activity = Robolectric.buildActivity(GamesBrowserActivity.class,
                browse(broken.getPath()).putExtra("reset", true).putExtra("fen", RUY_FEN).putExtra("color", 9)).setup().get();
        waitUntil("the games around the broken one", () -> activity.adapter.getCount() == 3);
        assertTrue(rowText(activity, 1), rowText(activity, 1).contains("Cy - Di"));

        activity.onBoardClick(activity.findViewById(R.id.boardView));
        waitUntil("the position search", () -> !activity.adapter.filtering && activity.adapter.getCount() == 2);
        assertEquals(3, activity.adapter.getGameAt(1).gameNo);
    }

    @Test
    public void tappingTheBoardSearchesTheGivenPositionAndTappingAgainClearsIt() {
        GamesBrowserActivity activity = open(browse(pgn.getPath()).putExtra("fen", RUY_FEN).putExtra("color", 9));
        View board = activity.findViewById(R.id.boardView);
        activity.onBoardClick(board);
        waitUntil("the position search", () -> !activity.adapter.filtering && activity.adapter.getCount() == 3);
        assertEquals(3, activity.adapter.getGameAt(1).gameNo);
        // the hits are kept, and words typed next narrow them down
        activity.filterGames("spanish 1-0");
        waitUntil("the narrowed search", () -> !activity.adapter.filtering && activity.adapter.getCount() == 2);

        activity.filterGames("");
        activity.onBoardClick(board);
        waitUntil("the full list", () -> activity.adapter.getCount() == 8);
    }

    @Test
    public void deletingAGameRemovesItsLinesFromTheFile() throws Exception {
        GamesBrowserActivity activity = open(browse(pgn.getPath()));
        ListView list = activity.findViewById(R.id.mcaListGames);
        View row = activity.adapter.getView(4, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 4, 4);
        ((ActionMode) activity.actionMode).getMenu().performIdentifierAction(R.id.menu_context_delete, 0);

        String text = new String(Files.readAllBytes(pgn.toPath()), "UTF-8");
        assertFalse(text.contains("Carlsen"));
        assertTrue(text.contains("Player3") && text.contains("Player5"));
        assertEquals(7, activity.adapter.getCount());
        assertEquals("games (7 games)", activity.getTitle().toString());
        assertEquals(4, activity.adapter.getGameAt(4).gameNo);
    }

    @Test
    public void aMissingFileIsReported() {
        Robolectric.buildActivity(GamesBrowserActivity.class,
                browse(new File(pgn.getParent(), "gone.pgn").getPath()).putExtra("reset", true)).setup();
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File not found: null", ShadowToast.getTextOfLatestToast());
    }
}
