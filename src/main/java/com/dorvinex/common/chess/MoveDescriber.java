/*
 * Builds spoken descriptions of pieces, squares, moves and whole positions and sends them to the
 * accessibility service. describePiece and describeSquare read the 64-byte board encoding, where a
 * piece is 10 or 20 plus its type. describeMove and describePosition take chesspresso objects
 * instead and name pieces through pieceName, whose numbering differs from the board bytes.
 * announce delivers text as an accessibility event only when a service is on.
 */
package com.dorvinex.common.chess;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import chesspresso.move.a;
import chesspresso.position.j;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources.StringRes;

public class MoveDescriber {

    static StringBuilder buffer = new StringBuilder();

    /**
     * A piece of 12 gives the white tag, a space, the knight name and a full stop. A 0 gets no
     * side tag and reads as empty, as does any type outside 1 to 6.
     */
    public static String describePiece(Context context, int piece) {
        StringBuilder builder = new StringBuilder();
        if (piece != 0) {
            if (BoardUtil.isWhitePiece(piece)) {
                builder.append(context.getString(StringRes.tag_white));
            } else {
                builder.append(context.getString(StringRes.tag_black));
            }
            builder.append(' ');
        }
        String pieceName = "";
        switch (piece % 10) {
            case 1:
                pieceName = context.getString(StringRes.acc_pawn);
                break;
            case 2:
                pieceName = context.getString(StringRes.acc_knight);
                break;
            case 3:
                pieceName = context.getString(StringRes.acc_bishop);
                break;
            case 4:
                pieceName = context.getString(StringRes.acc_rook);
                break;
            case 5:
                pieceName = context.getString(StringRes.acc_queen);
                break;
            case 6:
                pieceName = context.getString(StringRes.access_king);
                break;
            default:
                pieceName = context.getString(StringRes.acc_empty);
        }
        builder.append(pieceName).append('.');
        return builder.toString();
    }

    /**
     * The name comes from the flipped table when flipped is true, and the result is that name, a
     * full stop and the piece description; row and column must be 0 to 7.
     */
    public static String describeSquare(Context context, int piece, int column, int row, boolean flipped) {
        int index = row * 8 + column;
        String square = flipped ? AppConstants.FLIPPED_SQUARE_NAMES[index] : AppConstants.SQUARE_NAMES[index];
        return square + ". " + describePiece(context, piece);
    }

    /**
     * Describes move taken from chess presso library
     */
    public static String describeMove(Context context, a move) {
        String moveDescription = null;
        if (move != null) {
            // The castling branches produce a fixed phrase, and any other move gives the pieceName
            // of d() followed by the square text for c(). A null move gives null.
            if (move.l()) {
                moveDescription = context.getString(StringRes.acc_short_castle);
            } else if (move.m()) {
                moveDescription = context.getString(StringRes.acc_long_castle);
            } else {
                int piece = move.d();
                StringBuilder builder = new StringBuilder();
                appendPieceMove(context, piece, builder, move.c());
                moveDescription = builder.toString();
            }
        }
        return moveDescription;
    }

    /**
     * Describes board position.
     */
    public static String describePosition(Context context, j position) {
        StringBuilder builder = new StringBuilder();
        // Lists all white groups, then all black ones, as kings, queens, rooks, bishops and
        // knights in pieceName's numbering: negative values under the white tag and positive ones
        // under the black tag. The 5 and -5 group follows the pawn name and is added only when
        // b(5, side) is positive.
        builder.append(context.getString(StringRes.tag_white)).append('.').
                append(' ');
        appendPieces(context, position, -6, builder);
        appendPieces(context, position, -4, builder);
        appendPieces(context, position, -3, builder);
        appendPieces(context, position, -2, builder);
        appendPieces(context, position, -1, builder);
        if (position.b(5, 0) > 0) {
            builder.append(context.getString(StringRes.acc_pawn)).append('.').
                    append(' ');
            appendPieces(context, position, -5, builder);
        }
        builder.append(context.getString(StringRes.tag_black)).append('.').
                append(' ');
        appendPieces(context, position, 6, builder);
        appendPieces(context, position, 4, builder);
        appendPieces(context, position, 3, builder);
        appendPieces(context, position, 2, builder);
        appendPieces(context, position, 1, builder);
        if (position.b(5, 1) > 0) {
            builder.append(context.getString(StringRes.acc_pawn));
            appendPieces(context, position, 5, builder);
        }
        return builder.toString();
    }

    /**
     * Appends the piece name, a space, the upper-cased square text, a full stop and a space; an
     * empty or null name leaves just the space before the square.
     */
    private static void appendPieceMove(Context context, int piece, StringBuilder builder,
                                        int squareIndex) {
        String pieceName = pieceName(context, piece);
        if (!TextUtils.isEmpty(pieceName)) {
            builder.append(pieceName);
        }
        builder.append(' ');
        String square = chesspresso.a_2.e(squareIndex).toUpperCase();
        builder.append(square);
        builder.append('.');
        builder.append(' ');
    }

    /**
     * Here 6 is king, 4 queen, 3 rook, 2 bishop and 1 knight. 5 gives an empty name, so those
     * moves read as the square alone, and any other value gives null.
     */
    private static String pieceName(Context context, int piece) {
        String pieceName = null;

        switch (piece) {
            case 6:
                pieceName = context.getString(StringRes.access_king);
                break;
            case 4:
                pieceName = context.getString(StringRes.acc_queen);
                break;
            case 3:
                pieceName = context.getString(StringRes.acc_rook);
                break;
            case 2:
                pieceName = context.getString(StringRes.acc_bishop);
                break;
            case 1:
                pieceName = context.getString(StringRes.acc_knight);
                break;
            case 5:
                pieceName = "";
                break;
        }
        return pieceName;
    }

    /**
     * Describes only the move from game.C(). Any exception, including one from a null game, is
     * swallowed, so announcing cannot break the caller.
     */
    public static void announceMove(Context context, chesspresso.a.a game) {
        try {
            String moveDescription = null;
            a lastMove = game.C();
            if (lastMove != null) {
                moveDescription = MoveDescriber.describeMove(context, lastMove);
                announce(context, moveDescription);
            }
        } catch (Exception e) {
            //is empty
        }
    }

    private static void appendPieces(Context context, j position, int piece,
                                     StringBuilder builder) {
        long pieces = position.o(piece);
        // Each pass takes a square from j.a(pieces), then clears the lowest set bit with pieces &
        // (pieces - 1), so the loop runs once per set bit: 0b1010 becomes 0b1000, then 0.
        while (pieces != 0) {
            int squareIndex = j.a(pieces);
            appendPieceMove(context, position.a(squareIndex), builder, squareIndex);
            pieces &= pieces - 1;
        }
    }

    /**
     * Whether an accessibility service (a screen reader) is on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null manager from getSystemService counts as off.
        return manager != null && manager.isEnabled();
    }

    /**
     * Announces the given text through the accessibility service
     */
    public static void announce(Context context, String description) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // sendAccessibilityEvent throws when accessibility is off, so the event is built and sent
        // only while the manager is enabled.
        if (manager != null && manager.isEnabled()) {
            AccessibilityEvent announce;
            // TYPE_ANNOUNCEMENT exists from API 16, so older releases send a focus event carrying
            // the same text.
            if (Build.VERSION.SDK_INT < 16) {
                announce = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else {
                announce = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            }
            announce.getText().add(description);
            announce.setEnabled(manager.isEnabled());
            announce.setClassName(context.getClass().getName());
            announce.setPackageName(context.getPackageName());
            manager.sendAccessibilityEvent(announce);
        }
    }

}
