package com.dorvinex.common.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.chess.EcoOpenings;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.eco.ECOVO;

import chesspresso.move.IllegalMoveException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PgnBoardControllerTest {

    static final String GAME = "[Event \"Club Open\"]\n[Site \"Here\"]\n[Date \"2026.12.01\"]\n[Round \"3\"]\n"
            + "[White \"White, Anna\"]\n[Black \"Black, Bo\"]\n[Result \"1-0\"]\n[TimeControl \"5400\"]\n\n"
            + "1. e4 {[%clk 1:29:50]} e5 2. Nf3 $1 {best by test} Nc6 (2... d6 {Philidor}) 3. Bb5 Nf6 1-0\n\n"
            + "[Event \"Club Open\"]\n[White \"C\"]\n[Black \"D\"]\n[Result \"*\"]\n\n1. d4 *\n";

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsAGameWithVariationCommentsAndNagsAndStepsThroughIt() throws Exception {
        assertTrue(PgnBoardController.loadPgn(GAME));
        new PgnBoardController(context(), true);
        PgnBoardController.buildMainLineText(null, false);
        String text = PgnBoardController.currentText().toString();
        assertTrue(text, text.contains("1. e4"));
        assertTrue(text, text.contains("Nf3!"));
        assertTrue(text, text.contains("best by test"));
        assertTrue(text, text.contains("[ 2... d6"));
        assertTrue(text, text.contains("Philidor"));
        assertEquals("White, Anna 1-0 Black, Bo, 3,", PgnBoardController.buildHeader(true, false, false, PgnBoardController.currentGame));

        chesspresso.a.a game = PgnBoardController.currentGame;
        game.J();
        assertEquals(6, game.A());
        BaseBoardView board = new BaseBoardView(context(), null);
        PgnBoardController.updateBoardView(game, false, board);
        assertEquals(22, board.pieces[2 * 8 + 5]); // black knight on f6
        assertTrue(board.hasSelection);
        assertTrue(game.G());
        assertTrue(game.G());
        PgnBoardController.updateBoardView(game, false, board);
        assertEquals(0, board.pieces[2 * 8 + 5]);
        game.I();
        assertFalse(game.G());
        PgnBoardController.updateBoardView(game, false, board);
        assertArrayEquals(AppConstants.START_POSITION, board.pieces);
    }

    @Test
    public void exportsTheGameBackToPgn() throws Exception {
        chesspresso.a.a game = PgnBoardController.parsePgn(GAME);
        String pgn = PgnBoardController.toPgn(game);
        assertTrue(pgn, pgn.contains("[White \"White, Anna\"]"));
        assertTrue(pgn, pgn.contains("$1"));
        assertTrue(pgn, pgn.contains("{best by test}"));
        assertTrue(pgn, pgn.contains("(2... d6"));
        assertEquals(pgn, PgnBoardController.toPgn(PgnBoardController.parsePgn(pgn)));
    }

    @Test
    public void boardControllerPlaysLegalIllegalAndPromotionMoves() throws Exception {
        PgnBoardController.loadPgn("[Event \"?\"]\n[SetUp \"1\"]\n[FEN \"7k/P7/8/8/8/8/8/K7 w - - 0 1\"]\n\n*\n");
        BoardController controller = BoardController.getInstance(context(), false);
        byte[] squares = PgnBoardController.parseBoardFen(PgnBoardController.startFen);
        // a1 (row 7, column 0) to b3 is no king move: illegal
        assertEquals(2, controller.playMove(1, 5, squares, 0, 7, PgnBoardController.currentGame));
        // a7 to a8 needs a promotion piece; the queen (0) is then played
        assertEquals(3, controller.playMove(0, 0, squares, 0, 1, PgnBoardController.currentGame));
        assertEquals(1, controller.makeMove(0));
        assertTrue(PgnBoardController.currentGame.b().o().startsWith("Q6k/8/"));
        assertTrue(controller.canUndo());
        assertFalse(controller.canRedo());
        assertTrue(controller.canUndo());
        try {
            PgnBoardController.playMove(63, 62, -1);
            fail("a move of the side not to move");
        } catch (IllegalMoveException expected) {
        }
    }

    @Test
    public void matesStalematesCastlingAndEnPassantFollowTheRules() throws Exception {
        PgnBoardController.loadPgn("[Event \"?\"]\n\n1. f3 e5 2. g4 *\n");
        PgnBoardController.currentGame.J();
        PgnBoardController.playMove(59, 31, -1); // Qh4#
        assertEquals("0-1", PgnBoardController.currentGame.a("Result"));

        PgnBoardController.loadPgn("[Event \"?\"]\n[SetUp \"1\"]\n[FEN \"7k/8/8/6Q1/8/8/8/K7 w - - 0 1\"]\n\n*\n");
        PgnBoardController.playMove(38, 46, -1); // Qg6 leaves Black no move
        assertEquals("1/2-1/2", PgnBoardController.currentGame.a("Result"));

        PgnBoardController.loadPgn("[Event \"?\"]\n[SetUp \"1\"]\n[FEN \"4k3/8/8/8/8/8/8/4K2R w K - 0 1\"]\n\n1. Ke2 Kd7 2. Ke1 Ke8 *\n");
        PgnBoardController.currentGame.J();
        try {
            PgnBoardController.playMove(4, 6, -1); // the king has moved: no castling
            fail("castling after a king move");
        } catch (IllegalMoveException expected) {
        }

        PgnBoardController.loadPgn("[Event \"?\"]\n\n1. e4 a6 2. e5 d5 *\n");
        PgnBoardController.currentGame.J();
        PgnBoardController.playMove(36, 43, -1); // exd6 e.p.
        assertEquals(0, PgnBoardController.parseBoardFen(PgnBoardController.currentGame.b().o())[3 * 8 + 3]);
    }

    @Test
    public void findsTheOpeningOfAKnownLine() throws Exception {
        chesspresso.a.a game = PgnBoardController.parsePgn(GAME);
        ECOVO eco = EcoOpenings.getInstance(context()).findOpening(game);
        assertNotNull(eco);
        assertEquals("C65", eco.eco);
        assertEquals("Ruy Lopez, Berlin Defence", eco.varName);
    }
}
