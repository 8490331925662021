package com.dorvinex.live.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvinex.common.chess.MoveDescriber;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.ui.ParentBoardActivity;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;

import java.io.IOException;

import chesspresso.pgn.PGNSyntaxError;

/**
 * The board of one game, as the notifications open it: the game in the "pgn" extra is shown at
 * its last move, and a move made by touching the board is added to it.
 */
public class AnalysisBoardActivity extends ParentBoardActivity {

    private BaseBoardView boardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_board);
        boardView = (BaseBoardView) findViewById(R.id.boardView);
        boardView.setColor(0);
        String pgn = getIntent().getStringExtra("pgn");
        try {
            if (pgn != null && PgnBoardController.loadPgn(pgn)) {
                PgnBoardController.currentGame.J();
                setTitle(PgnBoardController.currentGame.j() + " - " + PgnBoardController.currentGame.k());
            } else {
                PgnBoardController.currentGame = null;
            }
        } catch (IOException | PGNSyntaxError e) {
            PgnBoardController.currentGame = null;
        }
        if (PgnBoardController.currentGame == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        updateBoardFromGame();
    }

    @Override
    protected BaseBoardView getBoardView() {
        return boardView;
    }

    @Override
    protected void onMoveApplied() {
        MoveDescriber.announceMove(this, PgnBoardController.currentGame);
    }

    /**
     * Dialog 1 is the one ParentBoardActivity shows for a move the position does not allow.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this).setMessage(R.string.illegal_move)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }
}
