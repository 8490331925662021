/*
 * Keeps one shared controller that turns a board touch into source and destination squares and
 * passes moves to the static methods of PgnBoardController, reporting each outcome as an int code.
 * playMove must run before makeMove, since makeMove replays the squares that playMove stored. The
 * remaining methods read PgnBoardController.currentGame and do nothing useful when it is null.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.util.Log;

import chesspresso.move.IllegalMoveException;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.chess.EcoOpenings;

import java.io.IOException;

/**
 * Acts as a facade for handling moves.
 */
public class BoardController {
    /**
     * Set by the first getInstance call; later calls return it and ignore their arguments.
     */
    public static BoardController instance;
    public static int moveCount;
    public boolean boardFlipped;
    public EcoOpenings sounds;
    public byte promotion;
    public int selectedSquare = -1;
    public StringBuilder lastMoveText = new StringBuilder();
    public StringBuilder moveNotationText = new StringBuilder();
    protected int commentColor;
    protected int moveHighlightColor;
    /**
     * Written by playMove after board conversion and read by makeMove.
     */
    private int moveFrom;
    private int moveTo;

    protected BoardController(Context context, boolean loadSounds) {
        commentColor = context.getResources().getColor(AppResources.ColorRes.comment_highlight);
        moveHighlightColor = context.getResources().getColor(AppResources.ColorRes.move_notation_highlight);

        if (loadSounds) {
            loadSounds(context);
        }
    }

    public static BoardController getInstance(Context context, boolean loadSounds) {
        if (instance == null) {
            instance = new BoardController(context, loadSounds);
        }
        return instance;
    }

    /**
     * sounds stays null until the new thread has run; nothing here waits for it.
     */
    private void loadSounds(final Context context) {
        Thread t = new Thread() {
            public void run() {
                if (context != null) {
                    sounds = EcoOpenings.getInstance(context);
                }
            }
        };
        t.start();
    }

    /**
     * Returns 1 on success and 2 when IllegalMoveException is thrown; the promotion argument, not
     * the field of the same name, is passed on.
     */
    public int makeMove(int promotion) {
        int ERR = 2;
        int MOVE_OK = 1;
        int result = MOVE_OK;
        try {
            PgnBoardController.playMove(moveFrom, moveTo, promotion);
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            result = ERR;
        }
        return result;
    }

    public int playMove(int x, int y, byte[] squares, int squareX, int squareY, chesspresso.a.a game) {
        int result = 1;
        // boardFlipped is passed in, so the same x and y give other squares on a flipped board.
        int[] boardPosition = PgnBoardController.boardPosition(boardFlipped, x, y, squareX, squareY);
        int srcSquare = boardPosition[0];
        int destSquare = boardPosition[1];
        moveFrom = srcSquare;
        moveTo = destSquare;

        try {
            // When BoardUtil.canPromote is true nothing is played and 3 is returned, leaving the
            // stored squares for a later makeMove call; otherwise the move is played with -1 as
            // the promotion value.
            if (BoardUtil.canPromote(squareX, squareY, y, squares, boardFlipped)) {
                result = 3;
            } else {
                PgnBoardController.playMoveIn(srcSquare, destSquare, -1, game);
            }
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    public void refreshMoveCount() {
        if (PgnBoardController.currentGame != null) {
            moveCount = PgnBoardController.currentGame.b().t();
        } else {
            Log.w("BoardController", "Game is null");
        }
    }

    public boolean loadPgn(String pgnFileName) throws IOException {
        return PgnBoardController.loadPgn(pgnFileName);
    }

    public boolean canUndo() {
        return PgnBoardController.currentGame != null && PgnBoardController.currentGame.c() != 0;
    }

    public boolean canRedo() {
        return PgnBoardController.currentGame != null && PgnBoardController.currentGame.F().length > 0;
    }

    /**
     * Returns true whenever currentGame exists, whatever the call on it does.
     */
    public boolean advance() {
        boolean hasNext = false;
        if (PgnBoardController.currentGame != null) {
            PgnBoardController.currentGame.K();
            hasNext = true;
        }
        return hasNext;
    }

}
