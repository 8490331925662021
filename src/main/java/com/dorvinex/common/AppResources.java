package com.dorvinex.common;

/**
 * The app's resource ids under the names the code uses; each one is the id of R.
 */
public final class AppResources {
    public static final class AnimRes {
        public static final int fade_in = R.anim.fade_in;
        public static final int right_slide_out = R.anim.right_slide_out;
    }
    public static final class ColorRes {
        public static final int clock_notation_highlight = R.color.clock_notation_highlight;
        public static final int comment_highlight = R.color.comment_highlight;
        public static final int move_notation_highlight = R.color.move_notation_highlight;
        public static final int move_notation_highlight_foreground = R.color.move_notation_highlight_foreground;
    }
    public static final class IdRes {
        public static final int undobar_button = R.id.undobar_button;
        public static final int undobar_message = R.id.undobar_message;
    }
    public static final class Ids {
        public static final int boardView = R.id.boardView;
    }
    public static final class RawRes {
        public static final int eco = R.raw.eco;
    }
    public static final class StringRes {
        public static final int acc_bishop = R.string.acc_bishop;
        public static final int acc_empty = R.string.acc_empty;
        public static final int acc_knight = R.string.acc_knight;
        public static final int acc_long_castle = R.string.acc_long_castle;
        public static final int acc_pawn = R.string.acc_pawn;
        public static final int acc_queen = R.string.acc_queen;
        public static final int acc_rook = R.string.acc_rook;
        public static final int acc_short_castle = R.string.acc_short_castle;
        public static final int access_king = R.string.access_king;
        public static final int cancel = R.string.cancel;
        public static final int connecting_please_wait = R.string.connecting_please_wait;
        public static final int error = R.string.error;
        public static final int ok = R.string.ok;
        public static final int share = R.string.share;
        public static final int tag_black = R.string.tag_black;
        public static final int tag_white = R.string.tag_white;
    }
    public static final class Styleable {
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    }
    public static final class anim {
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
        public static final int right_slide_in = R.anim.right_slide_in;
        public static final int right_slide_out = R.anim.right_slide_out;
    }
    public static final class id {
        public static final int boardView = R.id.boardView;
        public static final int searchBox = R.id.searchBox;
    }
    public static final class string {
        public static final int error = R.string.error;
        public static final int feedback_on = R.string.feedback_on;
    }
}
