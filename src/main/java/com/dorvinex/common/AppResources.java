package com.dorvinex.common;

/**
 * The app's resource ids under the names the code uses; each one is the id of R.
 */
public final class AppResources {
    public static final class AnimRes {
        public static final int fade_in = R.anim.fade_in;
        public static final int right_slide_out = R.anim.right_slide_out;
    }
    public static final class ArrayRes {
        public static final int annotation_symbols = R.array.annotation_symbols;
        public static final int annotation_symbols_position = R.array.annotation_symbols_position;
        public static final int array_piece_styles = R.array.array_piece_styles;
        public static final int colors = R.array.colors;
        public static final int colors_old = R.array.colors_old;
        public static final int drawable_colors_old = R.array.drawable_colors_old;
        public static final int new_board_drawable = R.array.new_board_drawable;
        public static final int promote = R.array.promote;
    }
    public static final class ColorRes {
        public static final int clock_notation_highlight = R.color.clock_notation_highlight;
        public static final int comment_highlight = R.color.comment_highlight;
        public static final int move_notation_highlight = R.color.move_notation_highlight;
        public static final int move_notation_highlight_foreground = R.color.move_notation_highlight_foreground;
    }
    public static final class DrawableIds {
        public static final int ic_file = R.drawable.ic_file;
        public static final int ic_folder = R.drawable.ic_folder;
        public static final int ic_pgn_default = R.drawable.ic_pgn_default;
        public static final int ic_pgn_recent = R.drawable.ic_pgn_recent;
        public static final int list_selector_brown = R.drawable.list_selector_brown;
        public static final int list_selector_green = R.drawable.list_selector_green;
        public static final int list_selector_white = R.drawable.list_selector_white;
    }
    public static final class IdRes {
        public static final int colorImage = R.id.colorImage;
        public static final int editPostMoveComment = R.id.editPostMoveComment;
        public static final int editPreMoveComment = R.id.editPreMoveComment;
        public static final int icPGNIcon = R.id.icPGNIcon;
        public static final int menu_context_delete = R.id.menu_context_delete;
        public static final int menu_context_share = R.id.menu_context_share;
        public static final int menu_new_file = R.id.menu_new_file;
        public static final int menu_remove_annotations = R.id.menu_remove_annotations;
        public static final int menu_up = R.id.menu_up;
        public static final int spinner_symbols = R.id.spinner_symbols;
        public static final int spinner_symbols_position = R.id.spinner_symbols_position;
        public static final int tvColor = R.id.tvColor;
        public static final int tvItem = R.id.tvItem;
        public static final int tvNotation = R.id.tvNotation;
        public static final int tvPiece = R.id.tvPiece;
        public static final int undobar = R.id.undobar;
        public static final int undobar_button = R.id.undobar_button;
        public static final int undobar_message = R.id.undobar_message;
    }
    public static final class Ids {
        public static final int boardLayout = R.id.boardLayout;
        public static final int boardView = R.id.boardView;
        public static final int board_recycler_view = R.id.board_recycler_view;
        public static final int boardicon = R.id.boardicon;
        public static final int btnSqHighArrow = R.id.btnSqHighArrow;
        public static final int btnSqHighRect = R.id.btnSqHighRect;
        public static final int tvDummyGameHeader = R.id.tvDummyGameHeader;
        public static final int tvGameInfo = R.id.tvGameInfo;
        public static final int tvGameInfo2 = R.id.tvGameInfo2;
        public static final int tvProOnly = R.id.tvProOnly;
    }
    public static final class LayoutRes {
        public static final int annotation_editor = R.layout.annotation_editor;
        public static final int color_row = R.layout.color_row;
        public static final int file_browser = R.layout.file_browser;
        public static final int file_browser_row = R.layout.file_browser_row;
        public static final int file_browser_row_header = R.layout.file_browser_row_header;
        public static final int piece_row = R.layout.piece_row;
    }
    public static final class Layouts {
        public static final int fragment_board_theme = R.layout.fragment_board_theme;
        public static final int game_browser_row = R.layout.game_browser_row;
        public static final int row_board_theme = R.layout.row_board_theme;
    }
    public static final class MenuRes {
        public static final int contextual_file_options = R.menu.contextual_file_options;
        public static final int menu_annotation_editor = R.menu.menu_annotation_editor;
        public static final int menu_file_browser = R.menu.menu_file_browser;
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
        public static final int file_deleted = R.string.file_deleted;
        public static final int file_exists = R.string.file_exists;
        public static final int file_tip_more_options = R.string.file_tip_more_options;
        public static final int loading = R.string.loading;
        public static final int new_file_name = R.string.new_file_name;
        public static final int no_games_found = R.string.no_games_found;
        public static final int ok = R.string.ok;
        public static final int paid_app_only = R.string.paid_app_only;
        public static final int post_move_comment = R.string.post_move_comment;
        public static final int pre_move_comment = R.string.pre_move_comment;
        public static final int promote_to = R.string.promote_to;
        public static final int share = R.string.share;
        public static final int sry_pro_only = R.string.sry_pro_only;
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
        public static final int top_slide_in = R.anim.top_slide_in;
        public static final int top_slide_out = R.anim.top_slide_out;
    }
    public static final class id {
        public static final int boardView = R.id.boardView;
        public static final int btnChoose = R.id.btnChoose;
        public static final int btnSaveReplace = R.id.btnSaveReplace;
        public static final int gameHeader = R.id.gameHeader;
        public static final int mcaListGames = R.id.mcaListGames;
        public static final int menu_context_delete = R.id.menu_context_delete;
        public static final int open_pgn = R.id.open_pgn;
        public static final int progressBar = R.id.progressBar;
        public static final int save_eco = R.id.save_eco;
        public static final int save_result = R.id.save_result;
        public static final int save_white = R.id.save_white;
        public static final int searchBox = R.id.searchBox;
        public static final int searchLayout = R.id.searchLayout;
        public static final int search_games = R.id.search_games;
        public static final int tvColor = R.id.tvColor;
        public static final int tvGameInfo = R.id.tvGameInfo;
    }
    public static final class layout {
        public static final int common_layout_games_list = R.layout.common_layout_games_list;
        public static final int layout_save = R.layout.layout_save;
        public static final int row_square_highlight = R.layout.row_square_highlight;
    }
    public static final class menu {
        public static final int contextual_games_options = R.menu.contextual_games_options;
        public static final int menu_games_browser = R.menu.menu_games_browser;
    }
    public static final class string {
        public static final int download_please_wait = R.string.download_please_wait;
        public static final int error = R.string.error;
        public static final int error_reopen_pgn = R.string.error_reopen_pgn;
        public static final int feedback_on = R.string.feedback_on;
        public static final int file_not_found = R.string.file_not_found;
        public static final int no_game_file_loaded = R.string.no_game_file_loaded;
        public static final int replace_in = R.string.replace_in;
        public static final int save = R.string.save;
        public static final int save_to = R.string.save_to;
        public static final int search_board_position = R.string.search_board_position;
        public static final int title_games = R.string.title_games;
        public static final int title_games_filtered = R.string.title_games_filtered;
    }
}
