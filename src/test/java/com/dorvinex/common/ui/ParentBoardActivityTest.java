package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.game;
import static com.dorvinex.common.ui.ScreenTestSupport.tapSquare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorvinex.common.R;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.ui.AnalysisBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentBoardActivityTest {

    @Test
    public void theNotifiedGameTakesAMoveTouchedOnTheBoardAndRefusesAnIllegalOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisBoardActivity.class)
                .putExtra("pgn", game("Open", "Anna", "Bo", "*", "1. e4 e5"));
        AnalysisBoardActivity activity = Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup().get();
        assertEquals("Anna - Bo", activity.getTitle().toString());
        BaseBoardView board = activity.findViewById(R.id.boardView);
        assertEquals(21, board.pieces[3 * 8 + 4]); // the black pawn on e5

        tapSquare(activity, 6, 7); // the knight on g1
        assertTrue(board.hasSelection);
        tapSquare(activity, 5, 5); // to f3
        assertTrue(PgnBoardController.currentGame.b().o(),
                PgnBoardController.currentGame.b().o().startsWith("rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b"));
        assertEquals(12, board.pieces[5 * 8 + 5]);

        tapSquare(activity, 3, 0); // the black queen, blocked by its own pawn
        tapSquare(activity, 3, 3); // to d5
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This move is not allowed here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(3, PgnBoardController.currentGame.c());
    }

    @Test
    public void aBoardBackOnTopAfterAnotherClosedDrawsItsMoves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisBoardActivity.class)
                .putExtra("pgn", game("Open", "Anna", "Bo", "*", "1. e4 e5"));
        ActivityController<AnalysisBoardActivity> first = Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup();
        first.pause().stop();
        Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup().pause().stop().destroy();
        first.restart().start().resume();
        tapSquare(first.get(), 6, 7); // the knight on g1
        tapSquare(first.get(), 5, 5); // to f3
        assertEquals(12, ((BaseBoardView) first.get().findViewById(R.id.boardView)).pieces[5 * 8 + 5]);
    }

    @Test
    public void aPawnOnTheLastRankBecomesThePieceChosenInTheDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisBoardActivity.class)
                .putExtra("pgn", game("Open", "Anna", "Bo", "*", "1. b4 c5 2. bxc5 b6 3. cxb6 Nc6 4. b7 Nf6"));
        AnalysisBoardActivity activity = Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup().get();
        tapSquare(activity, 1, 1); // the pawn on b7
        tapSquare(activity, 0, 0); // takes the rook on a8
        shadowOf(Looper.getMainLooper()).idle();
        PromoteDialogFragment promote = (PromoteDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("promote");
        ((android.support.v7.app.AlertDialog) promote.getDialog()).getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PgnBoardController.currentGame.b().o(), PgnBoardController.currentGame.b().o().startsWith("N1bqkb1r"));
        assertEquals(12, ((BaseBoardView) activity.findViewById(R.id.boardView)).pieces[0]);
    }

    @Test
    public void withoutAGameOrWithOneThatDoesNotParseTheBoardCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisBoardActivity.class);
        Activity activity = Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        intent.putExtra("pgn", game("Open", "Anna", "Bo", "*", "1. e4 e5 2. Ke3"));
        activity = Robolectric.buildActivity(AnalysisBoardActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
