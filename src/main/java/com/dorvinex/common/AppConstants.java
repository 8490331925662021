package com.dorvinex.common;

import android.graphics.Color;

import com.dorvinex.common.chess.BoardUtil;

/**
 * Fonts, board colour schemes, the start position and square names shared by the board views.
 */
public class AppConstants {
    /** Piece fonts under assets/, indexed by the piece style preference. */
    public static final String[] fontFiles = {"ChessCases.ttf"};

    /** Plain two-colour boards; scheme numbers from here on select a theme image. */
    public static final String[] standardSchemes = {"Brown", "Green", "Blue", "Grey", "Olive", "Orange", "Purple", "Red"};
    public static final int[] darkSquareColors = {Color.parseColor("#b58863"), Color.parseColor("#769656"),
            Color.parseColor("#4b7399"), Color.parseColor("#8b8b8b"), Color.parseColor("#8f8c4f"),
            Color.parseColor("#d08c45"), Color.parseColor("#8877b7"), Color.parseColor("#b0585a")};
    public static final int[] lightSquareColors = {Color.parseColor("#f0d9b5"), Color.parseColor("#eeeed2"),
            Color.parseColor("#eae9d2"), Color.parseColor("#dcdcdc"), Color.parseColor("#e8e6c1"),
            Color.parseColor("#fbe3c0"), Color.parseColor("#efefef"), Color.parseColor("#f2d7d7")};
    public static final String[] borderColorNames = {"#7a5230", "#4e6a38", "#2f4c66", "#5c5c5c", "#5f5c33",
            "#8a5a2b", "#5a4d7a", "#763a3c"};
    /** One colour per board scheme (plain boards, then theme images), shown with grey on the small search board. */
    public static final int[] BOARD_COLORS = {0xfff0d9b5, 0xffeeeed2, 0xffeae9d2, 0xffdcdcdc, 0xffe8e6c1, 0xfffbe3c0,
            0xffefefef, 0xfff2d7d7, 0xffd7a86e, 0xffb9b3a9, 0xffe6c79c, 0xff8a8a8a, 0xff8d5b3c, 0xfff3efe4, 0xffd9cdb3,
            0xff3c3a66, 0xfff2c94c, 0xffb0b7bb, 0xffcfa77a, 0xff6f6f6f};

    /** The thin inner border drawn around plain boards, by scheme. */
    public static final String[] tinyBorderColors = {"#e0c9a6", "#c8d6b0", "#c4d2df", "#c6c6c6", "#d0cda4",
            "#e8c9a0", "#d3cce6", "#e3c1c2"};

    /** The app's package name; the value is held back in this build. */
    public static final char[] packageName = {};

    public static final byte[] START_POSITION = BoardUtil.parseBoard("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");

    /** Square names by board index (row 0 is the top row) as seen from White, and flipped. */
    public static final String[] SQUARE_NAMES = new String[64];
    public static final String[] FLIPPED_SQUARE_NAMES = new String[64];

    static {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                SQUARE_NAMES[row * 8 + col] = "" + (char) ('a' + col) + (8 - row);
                FLIPPED_SQUARE_NAMES[row * 8 + col] = "" + (char) ('h' - col) + (row + 1);
            }
        }
    }

    /**
     * Purchase verification (VerifyPurchaseTask): the server's address, the key it checks with,
     * the names of its parameters and the values sent with a gift. All are hidden; the server
     * setting supplies the address.
     */
    public static char[] VERIFY_SERVER_URL = {};
    public static final char[] VERIFY_KEY = {};
    public static final char[] MONEY_WIN_GIFT_CHAR_ARRAY = {};
    public static final char[] PARAM_PACKAGE_NAME = {};
    public static final char[] PARAM_PRODUCT_ID = {};
    public static final char[] PARAM_PURCHASE_DATA = {};
    public static final char[] PARAM_TOKEN = {};
    public static final char[] PARAM_DEVELOPER_PAYLOAD = {};
    public static final char[] PARAM_SKU = {};
}
