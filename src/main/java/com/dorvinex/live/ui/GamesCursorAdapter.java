/*
 * Binds each cursor row of a stored game to a list item showing a player header, a small board and
 * two info lines. newView inflates the row once and caches its views in a GameViewHolder tag;
 * bindView reuses them, reads the w, b, re, pgn, ec and pr columns, and parses the PGN with
 * chesspresso to place pieces and highlights. Board colour and highlight type are read from
 * default shared preferences only in the constructor, so a changed setting shows only in a new
 * adapter.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.chess.PgnText;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class GamesCursorAdapter extends android.support.v4.widget.CursorAdapter {

    /**
     * Shared by every formatHeader call and emptied after each one, so it carries nothing between
     * rows.
     */
    private final StringBuilder builder = new StringBuilder();
    private LayoutInflater inflater;
    private int boardColor;
    private final int highlightType;

    public GamesCursorAdapter(Context c, Cursor cur, int flags) {
        super(c, cur, flags);
        inflater = LayoutInflater.from(c);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // Both settings are stored as strings with defaults 7 and 0; a non-numeric stored value
        // throws NumberFormatException here.
        boardColor = Integer.parseInt(sp.getString("key_color", String.valueOf(7)));
        highlightType = Integer.parseInt(sp.getString("key_sq_highlight", String.valueOf(0)));
    }

    /**
     * Joins the formatted names around the result with two spaces on each side; for formatted
     * names A and B and result 1-0 it returns "A  1-0  B".
     */
    private String formatHeader(String w, String b, String res) {
        String wName = PgnText.formatPlayerName(w, false);
        builder.append(wName).append(" ");
        builder.append(" ").append(res).append(" ");
        builder.append(" ");
        String bName = PgnText.formatPlayerName(b, false);
        builder.append(bName);
        String header = builder.toString();
        builder.delete(0, builder.length());
        return header;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_allgames_board_layout, parent, false);
        GameViewHolder gameViewHolder = new GameViewHolder();
        gameViewHolder.header = (TextView) v.findViewById(R.id.header);
        gameViewHolder.boardView = (BaseBoardView) v.findViewById(R.id.boardView);
        gameViewHolder.boardLayout = (LinearLayout) v.findViewById(R.id.parentBoardLayout);
        gameViewHolder.clockLayout = (LinearLayout) v.findViewById(R.id.layoutClock);
        gameViewHolder.whiteClock = (TextView) gameViewHolder.clockLayout.findViewById(R.id.whiteClock);
        gameViewHolder.blackClock = (TextView) gameViewHolder.clockLayout.findViewById(R.id.blackClock);
        v.setTag(gameViewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GameViewHolder viewHolder = (GameViewHolder) view.getTag();
        LinearLayout boardlayout = viewHolder.boardLayout;
        BaseBoardView boardView = viewHolder.boardView;

        boardView.setColor(boardColor);
        // The border colour is read after setColor and goes through Color.parseColor, so it must
        // be a string that method accepts.
        String parseColor = boardView.getBorderColor();
        int color = Color.parseColor(parseColor);
        boardlayout.setBackgroundColor(color);

        String white = cursor.getString(cursor.getColumnIndex("w"));
        String black = cursor.getString(cursor.getColumnIndex("b"));
        String result = cursor.getString(cursor.getColumnIndex("re"));
        // A draw is shown as ½-½ using the Unicode one-half sign.
        if ("1/2-1/2".equals(result)) {
            result = "\u00BD-\u00BD";
        }

        String header = formatHeader(white, black, result);
        viewHolder.header.setText(header);
        boardView.setSquareHighlightType(highlightType);
        String pgn = cursor.getString(cursor.getColumnIndex("pgn"));
        ByteArrayInputStream is = new ByteArrayInputStream(pgn.getBytes());
        chesspresso.pgn.c cio = new chesspresso.pgn.c(is, null);

        String eco = cursor.getString(cursor.getColumnIndex("ec"));
        String round = cursor.getString(cursor.getColumnIndex("pr"));
        // The clock text views are reused here: the white one shows the pr column through the
        // round_grid string, and the black one shows the ec column.
        viewHolder.whiteClock.setText(mContext.getString(R.string.round_grid, round));
        viewHolder.blackClock.setText(eco);
        try {
            chesspresso.a.a game = cio.c();
            if (game != null) {
                game.J();
                chesspresso.position.j position = game.b();
                String bd = position.o();
                byte[] board = BoardUtil.parseBoard(bd);
                // When BoardUtil reports Black to move, the board array is flipped before it is
                // handed to the view.
                if ("Black".equals(BoardUtil.sideToMove(bd))) {
                    board = BoardUtil.flipBoard(board);
                }
                chesspresso.move.a mn = position.C();
                // When mn is null, no move highlight is drawn and the selection is cleared with
                // (-1, -1).
                if (mn != null) {
                    int[] move = PgnBoardController.squareToCoords(mn.b(), false);
                    int[] move2 = PgnBoardController.squareToCoords(mn.c(), false);
                    boardView.setHighlights(move[0], move[1], move2[0], move2[1]);
                } else {
                    boardView.setSelectedSquare(-1, -1);
                }
                // The board is set visible on each successful bind, undoing a hide left on a
                // recycled row by an earlier syntax error.
                boardView.setVisibility(View.VISIBLE);
                boardView.setPieces(board);
            }
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
            // A malformed PGN hides the board but keeps the header and info lines.
            boardView.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class GameViewHolder {
        public TextView header;
        public BaseBoardView boardView;
        LinearLayout boardLayout;
        LinearLayout clockLayout;
        TextView whiteClock;
        TextView blackClock;
    }
}
