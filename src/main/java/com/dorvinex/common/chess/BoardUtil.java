/*
 * Converts between FEN text and a 64-byte board indexed row * 8 + column, where 0 is an empty
 * square and a piece is 10 plus its type for white or 20 plus its type for black. toFen reads
 * types 1 to 6 as pawn, knight, bishop, rook, queen and king. parseBoard turns the board over when
 * Black is to move, and toFen can undo that turn. All methods are static and share no state.
 */
package com.dorvinex.common.chess;

import com.dorvinex.common.CommonUtils;

public class BoardUtil {

    /**
     * Compares tens digits, so 13 and 16 match; an empty square (0) matches only another empty
     * square.
     */
    public static boolean isSameSide(byte piece1, int piece2) {
        return (piece2 / 10 == piece1 / 10);
    }

    public static boolean isWhitePiece(int piece) {
        return (piece / 10 == 1);
    }

    /**
     * True only for a pawn (type 1) reaching row 0 or 7 from exactly one row away in direction
     * dir; the column is not checked. For playerWhite and a white pawn dir is -1, so a move from
     * row 6 to row 7 qualifies.
     */
    public static boolean canPromote(int columnFrom, int rowFrom, int rowTo,
            byte[] board, boolean playerWhite) {
        byte piece = board[rowFrom * 8 + columnFrom];
        boolean white = isWhitePiece(piece);
        int dir = 1;
        if (playerWhite) {
            dir = white ? -1 : 1;
        } else {
            dir = white ? 1 : -1;
        }

        return (piece % 10 == 1 && (rowTo == 0 || rowTo == 7) && rowFrom - rowTo == dir);
    }

    /**
     * Only the placement field is read: '/' starts the next row, a digit skips that many columns,
     * and a letter fills one square. For example, 8/8/8/8/8/8/8/K7 writes 10 plus the code of K at
     * index 56.
     */
    public static byte[] parseBoard(String fen) {
        char[] chars = fen.toCharArray();
        byte[] board = new byte[64];
        int row = 0;
        int col = 0;
        int key = 0;
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == ' ') {
                ch = chars[i + 1];
                break;
            }

            if (ch == '/') {
                row++;
                col = 0;
                continue;
            }

            if (!CommonUtils.isDigitChar(ch)) {
                int code = CommonUtils.letterToCode(ch);
                if (code == -1) {
                    continue;
                }
                key = row * 8 + col;
                // Squares beyond index 63 are dropped rather than written past the array.
                if (key < 64) {
                    if (Character.isLowerCase(ch)) {
                        board[key] = (byte) (20 + code);
                    } else {
                        board[key] = (byte) (10 + code);
                    }
                }
                col++;
            } else {
                col += Character.digit(ch, 10);
            }
        }
        
        String color = sideToMove(fen);
        if ("Black".equals(color)) {
            board = flipBoard(board);
        }
        return board;
    }

    /**
     * Writes board[i * 8 + j] to index (7 - i) * 8 + (7 - j), a half turn in which index 0 swaps
     * with 63 and 56 with 7; applying it twice restores the input.
     */
    public static byte[] flipBoard(byte[] board) {
        byte[] flip = new byte[64];
        int di = 0;
        for (int i = 7; i >= 0; i--) {
            int dj = 0;
            for (int j = 7; j >= 0; j--) {
                flip[di * 8 + dj] = board[i * 8 + j];
                dj++;
            }
            di++;
        }
        return flip;
    }

    /**
     * Reads the character after the first space, where b gives Black and anything else White; a
     * fen with no space, or one starting with a space, gives an empty string.
     */
    public static String sideToMove(String fen) {
        String color = "";
        int pos = fen.indexOf(' ');
        if (pos > 0) {
            char c = fen.charAt(pos + 1);
            color = (c == 'b') ? "Black" : "White";
        }
        return color;
    }

    /**
     * Determines if piece belongs to the side given by myPiece
     * (0 for white pieces, 1 for black pieces)
     */
    public static boolean isOwnPiece(byte piece, int myPiece) {

        // Any other value of myPiece, and any empty square, gives false.
        return (myPiece == 0 && piece / 10 == 1)
                || (1 == myPiece && piece / 10 == 2);
    }

    public static byte[] clearBoard(byte[] board) {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                board[row * 8 + col] = 0;
            }
        }
        return board;
    }

    /**
     * The same squares with every piece changed to the other side's: 11..16 become 21..26 and back.
     */
    public static byte[] invertPieces(byte[] board) {
        byte[] inverted = new byte[64];
        for (int i = 0; i < 64; i++) {
            int piece = board[i];
            inverted[i] = (byte) (piece == 0 ? 0 : (piece / 10 == 1 ? piece + 10 : piece - 10));
        }
        return inverted;
    }

    /**
     * FEN of a board held as parseBoard builds it (row 0 = rank 8), or turned (as flipBoard turns
     * it) when flipped. side is "White" or "Black"; castle holds 8 white short, 4 white long,
     * 2 black short and 1 black long.
     */
    public static String toFen(String side, byte[] board, int moveNumber, byte castle, boolean flipped) {
        byte[] squares = flipped ? flipBoard(board) : board;
        StringBuilder fen = new StringBuilder();
        for (int row = 0; row < 8; row++) {
            int empty = 0;
            for (int col = 0; col < 8; col++) {
                int piece = squares[row * 8 + col];
                if (piece == 0) {
                    empty++;
                    continue;
                }
                // Runs of empty squares are written as a count before the next piece or at the end
                // of the row; a row holding only a black pawn in column 3 gives 3p4.
                if (empty > 0) {
                    fen.append(empty);
                    empty = 0;
                }
                // The piece type indexes this string, so 25 gives q, and 14 gives R once
                // upper-cased for white.
                char letter = " pnbrqk".charAt(piece % 10);
                fen.append(isWhitePiece(piece) ? Character.toUpperCase(letter) : letter);
            }
            if (empty > 0) {
                fen.append(empty);
            }
            if (row < 7) {
                fen.append('/');
            }
        }
        fen.append("Black".equals(side) ? " b " : " w ");
        String castling = ((castle & 8) != 0 ? "K" : "") + ((castle & 4) != 0 ? "Q" : "")
                + ((castle & 2) != 0 ? "k" : "") + ((castle & 1) != 0 ? "q" : "");
        // En passant is always written as - and the halfmove clock as 0; castle 10 (8 and 2) gives
        // Kk, and 0 gives -.
        fen.append(castling.isEmpty() ? "-" : castling).append(" - 0 ").append(moveNumber);
        return fen.toString();
    }

}
