/*
 * Base for board screens that turn taps into chess moves. The touch listener records where the
 * finger lifted, and the click listener that follows converts that point to a square and runs the
 * selection logic. The logic keeps the pending selection in selectedColumn, selectedRow and bit 16
 * of controller.promotion. A completed tap pair goes to controller.playMove, and the result
 * redraws the board, asks for a promotion piece or reports an illegal move. Illegal moves go
 * through the static handler to the last created or resumed activity, which shows dialog 1.
 * Subclasses supply the board view and react through onMoveApplied.
 */
package com.dorvinex.common.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import chesspresso.position.j;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;

public abstract class ParentBoardActivity extends AppCompatActivity
{
    /**
     * The last created or resumed board activity. The static handler acts on it.
     */
    private static ParentBoardActivity instance;
    public static final String TAG = ParentBoardActivity.class.getSimpleName();
    private int selectedColumn, selectedRow;
    protected abstract BaseBoardView getBoardView();
    protected abstract void onMoveApplied();
    private float touchX, touchY;
    public BoardController controller;

    /**
     * The handler is static, so message 10 shows dialog 1 on whichever activity was last created
     * or resumed.
     */
    public static volatile Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 10: // invalid move
                    instance.showDialog(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Process touch event to determine :
     * 1. Square to select
     * 2. Check for illegal move
     * @param square piece on the clicked square
     * @param column clicked
     * @param row clicked
     * @return 0 empty square, 1 select square, 2 try move, 3 not own piece, 4 clear selection
     */
    private short processSquareClick(byte square, int column, int row)
    {
        // Bit 16 of controller.promotion records that a square is selected. Without it, a tap on
        // an own piece selects it. With it, tapping the same square clears it, another own-side
        // piece moves the selection, and any other square clears the bit and returns 2 so the
        // caller plays the move. Empty squares (0) and other-side pieces (3) change nothing.
        short status = 1;
        if (!CommonUtils.hasBits((byte) 16, controller.promotion))
        {
            if (square == 0)
            {
                status = 0;
            } else if (!BoardUtil.isOwnPiece(square, BoardController.moveCount)) {
                status = 3;
            } else {
                selectedColumn = column;
                selectedRow = row;
                controller.promotion = CommonUtils.mergeBits((byte) 16,
                                            controller.promotion);
            }

        } else {
            if (selectedColumn == column && selectedRow == row)
            {
                status = 4;
                controller.promotion = CommonUtils.applyMask((byte) 16,
                                                controller.promotion);
            } else {
                // pieces is indexed row * 8 + column, so the selected piece is looked up by the
                // stored selection.
                if (BoardUtil.isSameSide(square, getBoardView().pieces[selectedRow * 8 + selectedColumn]))
                {
                    selectedColumn = column;
                    selectedRow = row;
                } else {
                    status = 2;
                    controller.promotion = CommonUtils.applyMask((byte) 16,
                                                    controller.promotion);
                }
            }
        }
        return status;
    }

    private void sendMove(String fen)
    {
        // flip the parsed board when the board is shown flipped
        byte[] next = controller.boardFlipped ?
            BoardUtil.flipBoard(PgnBoardController.parseBoardFen(fen)) :
                PgnBoardController.parseBoardFen(fen);

        getBoardView().setPieces(next);
    }

    private void setupClickListener()
    {
        getBoardView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The last ACTION_UP point is divided by the square size. For example, with
                // 90-pixel squares, x = 275 gives column 3. The range check then drops taps
                // outside the 8×8 grid.
                int column = (int) Math.floor(touchX / getBoardView().squareSize);
                int row = (int) Math.floor(touchY / getBoardView().squareSize);

                if (column < 8 && row < 8 && column >= 0 && row >= 0)
                {
                    BaseBoardView boardView = getBoardView();
                    byte[] pieces = boardView.pieces;
                    // The origin is read before processSquareClick, which can overwrite the
                    // selection.
                    int originColumn = selectedColumn;
                    int originRow = selectedRow;

                    byte target = pieces[row * 8 + column];
                    short state = processSquareClick(target, column, row);

                    switch (state)
                    {
                        case 2:
                            // The pieces array and the origin square are passed with the target
                            // square, so the controller can check the move against the current
                            // game.
                            int moveStatus = controller.playMove(column, row, pieces, originColumn, originRow, PgnBoardController.currentGame);

                            // playMove results: 2 means illegal (dialog via the handler), 1 means
                            // applied (redraw, then notify the subclass), 3 asks for the promotion
                            // piece, which onPromotionChosen plays.
                            if (moveStatus == 2)
                            {
                                messageHandler.sendEmptyMessage(10);
                            } else if (moveStatus == 1)
                            {
                                updateBoardFromGame();
                                onMoveApplied();
                            } else if (moveStatus == 3)
                            {
                                PromoteDialogFragment.newInstance().show(getSupportFragmentManager(), "promote");
                            } else {
                                getBoardView().clearSelection();
                            }
                            break;
                        case 1:
                            boardView.setSelectedSquare(column, row);
                            break;
                        case 4:
                            getBoardView().clearSelection();
                            break;
                    }
                }
            }
        });
    }

    private void setupTouchListener()
    {
        getBoardView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the lift point is stored. Returning false lets the view go on to fire the
                // click listener, which reads it.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return false;
            }
        });
    }

    /**
     * The piece picked in PromoteDialogFragment (0 queen to 3 knight) for the promotion that
     * playMove kept.
     */
    public void onPromotionChosen(int piece)
    {
        // A result of 2 is reported as illegal through the handler, and any other result refreshes
        // the board.
        if (controller.makeMove(piece) == 2)
        {
            messageHandler.sendEmptyMessage(10);
        } else {
            updateBoardFromGame();
            onMoveApplied();
        }
    }

    /**
     * Setup the touch and click listeners for the board
     */
    protected void setupBoard()
    {
        setupClickListener();
        setupTouchListener();
    }

    /**
     * Update the board data from the game data to reflect the changes
     */
    public void updateBoardFromGame()
    {
        // {-1, -1} is passed when there is no game or no last move to show.
        int[] lastMoveSq = {-1, -1};
        if (PgnBoardController.currentGame != null)
        {
            controller.refreshMoveCount();
            j position = PgnBoardController.currentGame.b();

            chesspresso.move.a move = position.C();
            // The square from the move's c() is converted to view coordinates with the same flip
            // flag used to draw the pieces.
            if (move != null && !move.k())
            {
                lastMoveSq = PgnBoardController.squareToCoords(move.c(),
                        controller.boardFlipped);
            }
            sendMove(position.o());
        }
        getBoardView().setSelectedSquare(lastMoveSq[0], lastMoveSq[1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept in onCreate and onResume so the static handler reaches the screen the user sees.
        instance = this;
        controller = BoardController.getInstance(this, false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        instance = this;
        // Listeners are set again on each resume because subclasses may replace the board view.
        setupBoard();
    }
}
