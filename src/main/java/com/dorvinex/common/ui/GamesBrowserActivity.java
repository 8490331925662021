/*
 * Shows the games of a PGN file as a scrollable list that can be filtered by text and by a board
 * position, and returns the chosen game's number and file path to the calling activity. onCreate
 * takes a path from the intent or from saved preferences and then downloads it, resumes it or
 * opens it afresh. GameLoadTask opens the file off the UI thread and then queues loadRunnable on a
 * single-thread executor, which loads games in batches through gameController and refreshes the
 * adapter on the UI thread. Scrolling to the last loaded game queues the next batch.
 * gameController, uiHandler and instance are static, so loaded games and saved list state outlive
 * one activity instance. onStop persists the scroll position and search terms, and for a position
 * search also writes a search cache named by a file fingerprint.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.position.j;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.chess.DownloadTask;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.GameListController;
import com.dorvinex.common.controller.PathListener;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.controller.SearchCache;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.views.BaseBoardView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class GamesBrowserActivity extends AppCompatActivity implements TextWatcher, Animation.AnimationListener,
        AbsListView.OnScrollListener, PathListener {

    /**
     * Optional analytics tracker; when it is null, screen tracking in onCreate and event tracking
     * in onStop are skipped.
     */
    public static com.google.android.gms.analytics.Tracker analyticsTracker;
    /**
     * Created in onCreate only when null, so the controller, its loaded games and its savedState
     * are kept across activity instances for the life of the process.
     */
    public static GameListController gameController;
    /**
     * Dispatches on msg.what: 1 opens the file browser, 2 refreshes the adapter once per pending
     * refresh, 3 inserts a game into the shared games list, and 4 refreshes the adapter
     * unconditionally.
     */
    public static Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent by loadGames with a 1.5 second delay when there is no path, and
            // its request code 1 is the one onActivityResult checks. The open menu removes it
            // before opening the browser itself, so the browser is not opened twice.
            if (msg.what == 1) {
                final Intent intent = new Intent(instance, FileBrowserActivity.class);
                intent.putExtra("dontallownewfile", true);
                intent.putExtra("file_type", ".*\\.pgn");
                instance.startActivityForResult(intent, 1);
                instance.playOpenTransition();
                instance.progressBar.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                // pendingRefresh lets repeated message 2s between batches cause a single
                // notifyDataSetChanged; onScroll and onActivityResult set it back to true.
                if (instance != null && instance.adapter != null && instance.pendingRefresh) {
                    instance.adapter.notifyDataSetChanged();
                    instance.pendingRefresh = false;
                }
            } else if (msg.what == 3) {
                int arg = msg.arg1;
                GameListObject obj = (GameListObject) msg.obj;
                // Inserts at index arg1 rather than appending. The adapter is not notified here;
                // messages 2 and 4 do that.
                GameListController.games.add(arg, obj);
            } else if (msg.what == 4) {
                if (instance != null && instance.adapter != null) {
                    instance.adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Used as the analytics screen name and event category.
     */
    private static final String logTag = GamesBrowserActivity.class.getSimpleName();
    /**
     * Set near the end of onCreate and read by uiHandler and getInstance; it holds the most
     * recently created activity.
     */
    private static GamesBrowserActivity instance;
    public GamesBrowserAdapter adapter;
    public LayoutInflater layoutInflater;
    public View progressBar;
    /**
     * Position in the visible, possibly filtered list of the row that was long-clicked; the delete
     * action reads it. It stays -1 until the first long click.
     */
    protected int selectedPosition = -1;
    protected View longClickedView;
    /**
     * Non-null while the contextual delete mode is shown; a long click during that time is
     * ignored.
     */
    protected Object actionMode;
    /**
     * Set after a delete so that onBackPressed returns a game instead of doing a plain back,
     * because game numbers have shifted.
     */
    protected boolean gameDeleted;
    private ExecutorService executor;
    /**
     * FEN from the intent; onBoardClick uses it to start a position search when none is set.
     */
    private String initialFen;
    private BaseBoardView boardView;
    private int boardColor;
    /**
     * FEN of the active position search, persisted as "searchfen"; null or empty means there is no
     * position filter.
     */
    private String searchFen;
    private SharedPreferences prefs;
    private String currentPath;
    private LinearLayout searchLayout;
    private EditText searchBox;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private boolean searchVisible;
    /**
     * When true, loadRunnable leaves the list where it is instead of restoring the saved scroll.
     * openFile and a running scroll set it, and onStop clears it.
     */
    private boolean skipScrollRestore = false;
    /**
     * Last visible list position, updated by onScroll and passed to gameController.loadGames as
     * the point the batch must reach.
     */
    private int lastVisibleIndex;
    private boolean scrolling;
    private int currentGameNo;
    /**
     * Chosen by scheduleLoad and read on the worker thread. It is true only for the load that
     * follows a successful file open in GameLoadTask.
     */
    private boolean reloading;
    private ProgressDialog progressDialog;
    /**
     * Starts true so the first message 2 refreshes the list.
     */
    private boolean pendingRefresh = true;
    private ListView gamesList;
    // sets up or restores list ui
    Runnable loadRunnable = new Runnable() {

        // Runs on the executor thread. gameController.loadGames blocks here, and all view work is
        // posted with runOnUiThread. On a reload with a saved list state, it only re-attaches the
        // adapter and restores that state. On a reload without one, it loads a batch and restores
        // the scroll from preferences. Otherwise it just loads the next batch. It always ends by
        // re-attaching the scroll listener that onScroll removed.
        @Override
        public void run() {
            // Read once before branching. A saved state exists only after onStop stored it and
            // before reset or onActivityResult cleared it.
            final Parcelable savedState = GamesBrowserActivity.gameController.savedState;
            if (reloading) {
                if (savedState != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.refreshFilter();
                            gamesList.setAdapter(adapter);
                            if (!skipScrollRestore) {
                                // Restoring the ListView's own state returns the user to the rows
                                // they left.
                                gamesList.onRestoreInstanceState(savedState);
                            }
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    // Blocks until the batch is loaded, so the UI runnable queued after it sees
                    // the new games.
                    GamesBrowserActivity.gameController.loadGames(lastVisibleIndex);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.refreshFilter();
                            if (!skipScrollRestore) {
                                // The index and pixel offset were written by saveScrollPosition in
                                // onStop; both default to 0, the top of the list.
                                int scrollIndex = getSavedScrollIndex();
                                int scrollTop = getSavedScrollTop();
                                gamesList.setSelectionFromTop(scrollIndex, scrollTop);
                            }
                            // With a search filter active, another batch is scheduled at once and
                            // the progress bar stays visible; without a filter the bar is hidden.
                            if (adapter.hasSearchFilter()) {
                                scheduleLoad(false);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                // Plain batch load, requested by onScroll or by the filter branch above.
                GamesBrowserActivity.gameController.loadGames(lastVisibleIndex);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.refreshFilter();
                        if (!adapter.hasSearchFilter()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // onScroll removed the listener when it requested this batch. Adding it back only
            // after loading stops the same end-of-list position from queuing repeated loads.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    gamesList.setOnScrollListener(GamesBrowserActivity.this);
                }
            });
        }
    };
    /**
     * Most recent GameLoadTask. onScroll reads its loading flag, and onPause and the open menu
     * cancel it.
     */
    private GameLoadTask loadTask;
    /**
     * Contextual mode started by a long click. Its delete item removes the selected game's lines
     * from the PGN file and then from the in-memory lists.
     */
    private final android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback() {

        // Updates memory after the file was rewritten. It lowers gameCount, removes the entry at
        // gameNo from games, and removes the entry at selectedPosition from pendingGames only when
        // a filter is active and the index is in range. adjustGameList then shifts the later games
        // by the removed lines and characters. Finally it refreshes the title without a filter
        // count and sets gameDeleted.
        private void deleteGame(long charsRemoved, int gamesRemoved, int gameNo) {
            gameController.gameCount--;
            GameListController.games.remove(gameNo);
            // pendingGames is indexed by visible position, not by game number, and the size check
            // keeps remove in bounds.
            if (adapter.hasSearchFilter() && GameListController.pendingGames != null
                    && selectedPosition < GameListController.pendingGames.size()) {
                GameListController.pendingGames.remove(selectedPosition);
            }
            GameListController.adjustGameList(gameNo, gamesRemoved, charsRemoved, true);
            adapter.notifyDataSetChanged();
            updateTitle(currentPath, -1);
            gameDeleted = true;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Cleared so that the next long click can start a new mode.
            actionMode = null;
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(AppResources.menu.contextual_games_options, menu);
            return true;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            if (item.getItemId() == AppResources.id.menu_context_delete) {
                String line = "";
                try {
                    // selectedPosition is a position in the filtered view, so the game comes from
                    // getVisibleGames and its own gameNo is used from then on.
                    GameListObject game = adapter.getVisibleGames().get(selectedPosition);
                    int gameNo = game.gameNo;
                    // The start line of the following game bounds the range that replaceLineRange
                    // overwrites, together with this game's start line.
                    int posPrevGame = gameController.getStartLine(gameNo + 1, currentPath, game.startLineNumber,
                            game.mark);
                    long deleted = FileUtils.replaceLineRange(line, game.startLineNumber, posPrevGame, currentPath);
                    // Long.MAX_VALUE is treated as "file not rewritten", so the lists change only
                    // after the file changed. For example, a return of 120 passes 120 removed
                    // characters, and gameCount drops by one.
                    if (deleted != Long.MAX_VALUE) {
                        deleteGame(deleted, game.startLineNumber - posPrevGame, gameNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GamesBrowserActivity.this, AppResources.string.error, Toast.LENGTH_SHORT).show();
                }

            }
            mode.finish();
            return false;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so false reports that it was not
            // updated.
            return false;
        }
    };

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Saves the first visible index and pixel offset together with the file's modification time
     * and game count. resumeFile compares these to decide whether the saved count still holds.
     * Nothing is saved while no file is open.
     */
    private void saveScrollPosition(int idx, int currOffset) {
        // make sure data is initialized before persisting
        if (currentPath != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("last_scroll_index", idx);
            edit.putInt("last_scroll_top", currOffset);
            // File.lastModified gives 0 for a missing file, and resumeFile treats 0 as a new file.
            edit.putLong("last_mod_time", new File(currentPath).lastModified());
            edit.putInt("total_games", gameController.gameCount);
            PrefsCompat.applyOrCommit(edit);
        }
    }

    /**
     * Only lastPosition -1 loads the file; any other value just records the path. onActivityResult
     * passes resultCode here: RESULT_OK is -1, so it loads, while RESULT_CANCELED (0) does not.
     */
    private void openFile(int lastPosition, String path) {

        // A newly opened file starts at its top instead of a scroll position saved for another
        // file.
        skipScrollRestore = true;

        if (lastPosition == -1) {
            loadGames(path, -1);
        }
        currentPath = path;
        saveLastPath(path);
    }

    /**
     * Restores the text filter saved as "searchterm" into the adapter and the search box. Setting
     * the box text runs onTextChanged and so filterGames.
     */
    private void restoreSearchState(long searchKey) {
        String filterText = prefs.getString("searchterm", "");
        if (!TextUtils.isEmpty(filterText)) {
            adapter.filterText = filterText;
            searchBox.setText(filterText);
        }
        if (!TextUtils.isEmpty(searchFen)) {
            new j(searchFen).m();
        }
    }

    /**
     * For a non-empty path it shows progress and starts a GameLoadTask, passing lastPosition as a
     * string that loadFile parses back. For an empty path it sets the "no file" title and opens
     * the file browser through message 1 after 1.5 seconds.
     */
    private void loadGames(String path, int lastPosition) {
        if (!TextUtils.isEmpty(path)) {
            progressBar.setVisibility(View.VISIBLE);
            currentPath = path;
            loadTask = new GameLoadTask(GamesBrowserActivity.this);
            loadTask.execute(path, String.valueOf(lastPosition));
        } else {
            setTitle(AppResources.string.no_game_file_loaded);
            uiHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * Clamps a negative color to 0, applies flip and color, and draws the position parsed from
     * searchFen. The piece array is flipped to match a flipped board, and the board's frame gets a
     * colored background while a position search is shown.
     */
    private void applyBoardPosition(boolean flipped) {
        if (boardColor < 0) {
            boardColor = 0;
        }
        boardView.setFlipped(flipped);
        boardView.setColor(boardColor);
        byte[] pieces = PgnBoardController.parseBoardFen(searchFen);
        if (flipped) {
            pieces = BoardUtil.flipBoard(pieces);
        }
        boardView.setPieces(pieces);
        FrameLayout parent = (FrameLayout) boardView.getParent();
        parent.setBackgroundColor(Color.BLUE);
    }

    /**
     * Takes flip, color (default 0) and FEN from the intent, but the position shown comes from the
     * stored "searchfen". With a stored FEN it draws it and returns m() of a j built from it as
     * the search key. Otherwise it draws the start board and returns -1.
     */
    private long readBoardIntent(Intent intent) {
        long searchKey = -1;
        boolean flipped = false;
        if (intent != null) {
            flipped = intent.getBooleanExtra("flipped", false);
            boardColor = intent.getIntExtra("color", 0);
            initialFen = intent.getStringExtra("fen");
        }
        searchFen = prefs.getString("searchfen", null);
        if (!TextUtils.isEmpty(searchFen)) {
            searchKey = new j(searchFen).m();
            applyBoardPosition(flipped);
        } else {
            showStartBoard();
        }
        return searchKey;
    }

    /**
     * If no time was saved (0) or the file's modification time differs, the controller is reset
     * and loading starts with -1. Otherwise the saved "total_games" count is passed on, which is
     * also -1 if it was never stored.
     */
    private void resumeFile(String path) {
        long lastModified = prefs.getLong("last_mod_time", 0);
        File file = new File(path);
        boolean fileChanged = (file.lastModified() != lastModified);
        int count = -1;
        if (lastModified == 0 || fileChanged) {
            // ok, it's a new file
            reset();
        } else {
            count = prefs.getInt("total_games", -1);
        }
        loadGames(path, count);
    }

    /**
     * reloading is set before the submit so loadRunnable reads the right mode. Nothing is queued
     * once the activity is finishing, and the single-thread executor runs the queued loads one
     * after another.
     */
    private void scheduleLoad(boolean restore) {
        reloading = restore;
        if (!isFinishing()) {
            executor.submit(loadRunnable);
        }
    }

    /**
     * The saved "last_pgn_path" is what getCurrentPath falls back on. The path is also added to
     * the recent files list.
     */
    private void saveLastPath(String path) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("last_pgn_path", path);
        PrefsCompat.applyOrCommit(edit);
        FileBrowserActivity.addRecentFile(path, prefs);
    }

    /**
     * Buckets the game count for analytics, for example 150 gives "101-200". Counts above 50000
     * get null.
     */
    private String gameCountRange(int count) {
        String range = null;
        if (count <= 10) {
            range = "0-10";
        } else if (count <= 50) {
            range = "11-50";
        } else if (count <= 100) {
            range = "51-100";
        } else if (count <= 200) {
            range = "101-200";
        } else if (count <= 400) {
            range = "201-400";
        } else if (count <= 800) {
            range = "401-800";
        } else if (count <= 1600) {
            range = "801-1600";
        } else if (count <= 5000) {
            range = "1601-5000";
        } else if (count <= 10000) {
            range = "5001-10000";
        } else if (count <= 50000) {
            range = "10001-50000";
        }
        return range;
    }

    /**
     * Returns null before the first onCreate.
     */
    public static GamesBrowserActivity getInstance() {
        return instance;
    }

    @SuppressLint("NewApi")
    private void playCloseTransition() {

        // Fade in and slide out to the right, applied whenever this screen is left.
        overridePendingTransition(AppResources.anim.fade_in, AppResources.anim.right_slide_out);
    }

    private void playOpenTransition() {
        overridePendingTransition(AppResources.anim.right_slide_in, AppResources.anim.fade_out);
    }

    /**
     * Persists the text filter and the position FEN, which restoreSearchState and readBoardIntent
     * read back on the next create. With no filter text it stores null.
     */
    private void saveSearchState() {
        if (adapter != null) {
            SharedPreferences.Editor edit = prefs.edit();
            CharSequence searchText = adapter.filterText;
            edit.putString("searchterm", searchText != null ? searchText.toString() : null);
            edit.putString("searchfen", searchFen);
            PrefsCompat.applyOrCommit(edit);
        }
    }

    /**
     * Copies START_POSITION into a new array so the board never holds the shared constant.
     * boardColor indexes BOARD_COLORS, so it must be in range. The frame background set by
     * applyBoardPosition is cleared.
     */
    private void showStartBoard() {
        byte[] pieces = new byte[64];
        System.arraycopy(AppConstants.START_POSITION, 0, pieces, 0, 64);
        boardView.setColorScheme(boardColor, Color.parseColor("#9b9b9b"), AppConstants.BOARD_COLORS[boardColor]);
        boardView.setPieces(pieces);
        FrameLayout parent = (FrameLayout) boardView.getParent();
        parent.setBackgroundResource(0);
    }

    /**
     * Shows progress and runs the adapter's filter with the given text; nothing happens before the
     * adapter exists.
     */
    public void filterGames(CharSequence text) {
        if (adapter != null && adapter.getFilter() != null) {
            progressBar.setVisibility(View.VISIBLE);
            adapter.getFilter().filter(text);
        }
    }

    /**
     * Called with the download result: the dialog shown in onCreate is dismissed and the
     * controller is reset before the path is opened.
     */
    @Override
    public void onPathSelected(String path) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        reset();
        // A failed download has no path, which loadGames shows as no file loaded.
        if (path == null) {
            loadGames(null, -1);
            return;
        }
        openFile(-1, path);
    }

    /**
     * Title is the file name without directory or extension, so "/sdcard/Download/games.pgn" gives
     * "games". A found value above -1 adds the filtered count next to the total.
     */
    public void updateTitle(String path, int found) {
        String title = path.substring(path.lastIndexOf(File.separator) + 1);
        title = FileUtils.stripExtension(title);
        if (found > -1) {
            String temp = getString(AppResources.string.title_games_filtered, title, found, gameController.gameCount);
            setTitle(temp);
        } else {
            setTitle(getString(AppResources.string.title_games, title, gameController.gameCount));
        }
    }

    /**
     * Writes on a new thread so onStop does not wait for disk. It creates the "search" directory
     * if needed and names the file by searchKey; nothing is written when the controller has no
     * caches.
     */
    public void exportSearchCache(final String searchKey) {
        new Thread() {
            @Override
            public void run() {
                SearchCache[] temp = GameListController.getSearchCaches();
                if (temp != null) {
                    String searchCacheDir = getSearchCacheDir();
                    File file = new File(searchCacheDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    FileUtils.writeObject(temp, searchCacheDir + File.separator
                            + searchKey);
                }
            };
        }.start();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * True once the last visible position reaches the number of loaded games: with 50 loaded, 49
     * gives false and 50 gives true.
     */
    public boolean isAtEnd(int lastVisiblePosition) {
        return lastVisiblePosition >= GameListController.loadedCount;
    }

    public void clearSearch(View view) {
        searchBox.setText("");
    }

    /**
     * gameNo is a position in the visible list, while the result extra carries that game's own
     * number. A position equal to gameCount is pulled back to the last game. A position past the
     * visible list shows an error and finishes without a result.
     */
    public void finishWithGame(int gameNo) {
        Intent intent = new Intent();
        if (gameNo == gameController.gameCount && gameController.gameCount > 0) {
            gameNo = gameController.gameCount - 1;
        }
        List<GameListObject> allGames = adapter.getVisibleGames();
        if (gameNo < allGames.size()) {
            intent.putExtra("game_no", allGames.get(gameNo).gameNo);
            intent.putExtra("KEY_FILE_PATH", currentPath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, AppResources.string.error_reopen_pgn, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void initSearchBox() {
        // set up the search box; a long click clears the search text
        searchBox = (EditText) findViewById(AppResources.id.searchBox);
        // This activity is the TextWatcher, so every edit reaches filterGames through
        // onTextChanged.
        searchBox.addTextChangedListener(this);
        searchBox.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The adapter's filter text is cleared before setText, so the change callback
                // filters with empty text.
                adapter.filterText = "";
                searchBox.setText("");
                // Returning false lets the default long-click handling run as well.
                return false;
            }
        });
    }

    /**
     * Falls back to the stored last path, which is "" when none was saved; loadGames treats "" as
     * no file.
     */
    public String getCurrentPath() {
        return TextUtils.isEmpty(currentPath) ? prefs.getString("last_pgn_path", "") : currentPath;
    }

    public int getSavedScrollIndex() {
        int savedScrollIndex = prefs.getInt("last_scroll_index", 0);
        return savedScrollIndex;
    }

    public int getSavedScrollTop() {
        int savedScrollTop = prefs.getInt("last_scroll_top", 0);
        return savedScrollTop;
    }

    /**
     * Adds the modification time, the hash of the absolute path and the adapter's search key, and
     * returns -1 with no path. The sum names the search cache file, so editing the file or
     * choosing another path or position gives another name.
     */
    public long getFileFingerprint() {
        long fileFingerprint = -1;
        if (!TextUtils.isEmpty(currentPath)) {
            final File file = new File(currentPath);
            // add pgn file stat
            long pathHash = file.getAbsolutePath().hashCode();
            long fileDate = file.lastModified();
            long searchHash = adapter.searchKey;
            fileFingerprint = fileDate + pathHash + searchHash;
        }
        return fileFingerprint;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The cancelled flag set by the open menu is cleared on every result so batch loading can
        // resume.
        GamesBrowserActivity.gameController.cancelled = false;
        if (intent != null && requestCode == 1) {
            // Clears the saved list state, scroll flag and current game so the chosen file starts
            // fresh. resultCode goes to openFile, which loads only on RESULT_OK.
            gameController.savedState = null;
            pendingRefresh = true;
            scrolling = false;
            String path = intent.getStringExtra("KEY_FILE_PATH");
            adapter.currentGameNo = -1;
            // reset controller
            gameController.reset();
            openFile(resultCode, path);
        }
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // searchVisible is flipped as soon as the slide-out starts, so the layout is hidden only
        // when that animation ends.
        if (!searchVisible) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    public void onBackPressed() {
        // After a delete, game numbers have shifted, so the current game is returned clamped into
        // range instead of doing a plain back. The case where it equals gameCount is clamped in
        // finishWithGame.
        if (gameDeleted && currentGameNo != -1) {
            if (currentGameNo > gameController.gameCount && gameController.gameCount > 0) {
                currentGameNo = gameController.gameCount - 1;
            }
            finishWithGame(currentGameNo);
        } else {
            super.onBackPressed();
        }
        // The transition is applied in both branches.
        playCloseTransition();
    }

    /**
     * If fen not empty: static board On click: clear fen
     * <p>
     * If fen empty: restore saved fen from search menu item
     */
    public void onBoardClick(View view) {
        if (!TextUtils.isEmpty(searchFen)) {
            searchFen = null;
            showStartBoard();
            adapter.searchKey = -1;
            adapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(initialFen)) {
            Toast.makeText(getApplicationContext(), AppResources.string.search_board_position, Toast.LENGTH_LONG).show();
            searchFen = initialFen;
            long searchKey = new j(searchFen).m();
            applyBoardPosition(false);
            adapter.searchKey = searchKey;
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Please set up a position on the Main Board screen", Toast.LENGTH_LONG).show();
        }
        // Reapplies the text filter so that the changed search key takes effect on the list.
        filterGames(searchBox.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) { // 21 - Lollipop
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(AppResources.layout.common_layout_games_list);
        slideInAnimation = AnimationUtils.loadAnimation(this, AppResources.anim.top_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AppResources.anim.top_slide_out);
        // This activity listens to both animations; only onAnimationEnd does anything.
        slideInAnimation.setAnimationListener(this);
        slideOutAnimation.setAnimationListener(this);
        searchLayout = (LinearLayout) findViewById(AppResources.id.searchLayout);
        initSearchBox();
        boardView = (BaseBoardView) findViewById(AppResources.id.boardView);
        progressBar = findViewById(AppResources.id.progressBar);
        layoutInflater = getLayoutInflater();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (gameController == null) {
            gameController = new GameListController();
        }
        // One worker thread, so loadRunnable submissions run strictly in order.
        executor = Executors.newSingleThreadExecutor();
        gamesList = (ListView) findViewById(AppResources.id.mcaListGames);
        Intent intent = getIntent();
        // A "reset" extra clears the controller before anything is loaded.
        if (intent.hasExtra("reset")) {
            if (gameController != null) {
                reset();
            }
        }
        currentGameNo = -1;
        if (intent != null) {
            if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {
                currentGameNo = intent.getIntExtra("KEY_CURRENT_GAME_NO", -1);
            }
        }
        // Must run before the adapter is built, because the search key and boardColor come from
        // here.
        long searchKey = readBoardIntent(intent); // populates boardColor as well
        gamesList.setFastScrollEnabled(true);
        adapter = new GamesBrowserAdapter(this, AppResources.id.tvGameInfo, currentGameNo, searchKey);
        // Runs after the adapter exists, because it writes adapter.filterText.
        restoreSearchState(searchKey);
        if (adapter.hasSearchFilter()) {
            searchVisible = true;
            searchLayout.setVisibility(View.VISIBLE);
        }
        gamesList.setAdapter(adapter);
        gamesList.setOnScrollListener(this);
        gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchBox.getText() != null && searchBox.getText().length() > 0) {
                    hideKeyboard();
                }

                // position is the visible-list position, which finishWithGame maps to the game's
                // own number.
                finishWithGame(position);
                playCloseTransition();
            }
        });
        gamesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean b = false;

                // While a mode is active, the long click is not consumed.
                if (actionMode != null) {
                    b = false;
                } else {
                    longClickedView = view;
                    actionMode = startSupportActionMode(actionModeCallback);
                    final TextView viewById = (TextView) view.findViewById(AppResources.id.tvGameInfo);
                    // Marks the selected row in red until the list is redrawn.
                    viewById.setTextColor(Color.RED);
                    selectedPosition = position;
                    b = true;
                }
                return b;
            }
        });
        // Set before any loading starts, because uiHandler's message 1 dereferences it.
        instance = this;
        String path = getCurrentPath();
        if (intent != null) {
            if (intent.hasExtra("KEY_FILE_PATH")) {
                String sp2 = intent.getStringExtra("KEY_FILE_PATH");

                // A path starting with "http" is downloaded into the external Download folder, or
                // into the storage root when that folder is missing. The downloader is given this
                // activity, which implements PathListener.
                if (sp2.startsWith("http")) {
                    progressDialog = ProgressDialog.show(GamesBrowserActivity.this, "",
                            getString(AppResources.string.download_please_wait));
                    DownloadTask fileDownloader = new DownloadTask(GamesBrowserActivity.this);
                    String rootDir = Environment.getExternalStorageDirectory().getPath();
                    String downloadDir = rootDir + File.separator + "Download";
                    if (!new File(downloadDir).exists()) {
                        downloadDir = rootDir;
                    }
                    fileDownloader.execute(sp2, downloadDir);
                } else {
                    // The same path as last time resumes with the saved count; any other path
                    // resets the controller and opens from the start.
                    if (path.equals(sp2)) {
                        path = sp2;
                        resumeFile(path);
                    } else {
                        reset();
                        openFile(-1, sp2);
                    }
                }
            } else {
                resumeFile(path);
            }
        } else {
            resumeFile(path);
        }
        // Keeps the keyboard hidden at start even though the layout has a search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (analyticsTracker != null) {
            CommonUtils.trackScreen(analyticsTracker, logTag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu_games_browser, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets a running load finish but accepts no new ones; scheduleLoad also
            // checks isFinishing.
            executor.shutdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.id.search_games) {
            if (searchVisible) {
                // The layout is hidden in onAnimationEnd once searchVisible is false.
                searchLayout.startAnimation(slideOutAnimation);
                hideKeyboard();
            } else {
                searchLayout.startAnimation(slideInAnimation);
                searchLayout.setVisibility(View.VISIBLE);
                searchBox.requestFocus();
                showKeyboard();
            }
            searchVisible = !searchVisible;

        } else if (item.getItemId() == AppResources.id.open_pgn) {

            // stop loading new batches of games
            gameController.cancelled = true;
            // Drops a pending delayed message 1 so the browser is not opened a second time.
            GamesBrowserActivity.uiHandler.removeMessages(1);
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
            final Intent intent = new Intent(this, FileBrowserActivity.class);
            // put last path to restore from parent folder
            if (!TextUtils.isEmpty(currentPath)) {
                // Passes the folder of the current file so the browser starts there.
                intent.putExtra("LAST_FILE_PATH",
                        currentPath.substring(0, currentPath.lastIndexOf('/')));
            }
            intent.putExtra("dontallownewfile", true);
            intent.putExtra("file_type", ".*\\.pgn");
            intent.putExtra("recent_files", prefs.getString("recent_files", null));
            startActivityForResult(intent, 1);
            playOpenTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so showResult does not run and no
            // batch is scheduled.
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ComponentName comp = getCallingActivity();
        // Hides the first menu item when the calling package name starts with this prefix.
        if (comp != null && comp.getPackageName().startsWith("com.dorvinex.booknboard")) {
            menu.getItem(0).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Loads more when a touch scroll has reached the end, or when past position 1 at the end
        // with the last task idle and loading not cancelled. For example, with 50 loaded and
        // position 50 visible, a batch is queued.
        lastVisibleIndex = view.getLastVisiblePosition();
        boolean isAtEnd = isAtEnd(lastVisibleIndex);
        if ((scrolling && isAtEnd)
                || (lastVisibleIndex > 1 && isAtEnd && loadTask != null && !loadTask.loading && !gameController.cancelled)) {
            scheduleLoad(false);
            // stop listening to scrolls until the next batch is loaded
            gamesList.setOnScrollListener(null);
            pendingRefresh = true;
        }

        // Once the user has scrolled, later loads keep the current position instead of restoring
        // the saved one.
        if (scrolling) {
            // if scrolling already started, maintain current position
            skipScrollRestore = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch scroll marks the list as scrolled by the user; flings and idle states do
        // not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrolling = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (analyticsTracker != null) {
            if (gameController.gameCount != 0) {
                CommonUtils.trackEvent(logTag, "GamesList", "count",
                        gameCountRange(gameController.gameCount), analyticsTracker);
            }
            if (!TextUtils.isEmpty(searchBox.getText())) {
                CommonUtils.trackEvent(logTag, "GamesList", "search", searchBox.getText().toString(),
                        analyticsTracker);
            }
        }
        View topView = gamesList.getChildAt(0);
        // The first child's top gives the pixel offset inside the first visible row, or 0 for an
        // empty list.
        int top = (topView == null) ? 0 : topView.getTop();
        saveScrollPosition(gamesList.getFirstVisiblePosition(), top);
        Parcelable state = gamesList.onSaveInstanceState();
        // Kept in the static controller so that loadRunnable can restore this exact state when the
        // activity returns.
        gameController.savedState = state;
        // Cleared so the next start restores the saved scroll again.
        this.skipScrollRestore = false;
        saveSearchState();
        // save the search cache only for a position search with no text filter and no filtering in progress
        if (currentPath != null && adapter != null && adapter.searchKey != -1
                && !adapter.filtering && TextUtils.isEmpty(searchBox.getText())) {
            // A fingerprint of -1 means no file path, so no cache is written.
            long fileFingerprint = getFileFingerprint();
            if (fileFingerprint != -1) {
                exportSearchCache(String.valueOf(fileFingerprint));
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        filterGames(text);
    }

    String getSearchCacheDir() {
        // Cache files go in a "search" folder under the app's external cache directory.
        return this.getExternalCacheDir() + File.separator + "search";
    }

    void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clearing savedState stops loadRunnable from restoring an old list position over a new file.
     */
    public void reset() {
        gameController.savedState = null;
        gameController.reset();
    }

    /**
     * Holds the activity that started it. loadFile opens the file in the background only when the
     * controller has no current PGN, and returns the path, or null on FileNotFoundException. On
     * the main thread, showResult then schedules a restoring load and sets the title, or shows a
     * file-not-found toast.
     */
    private static class GameLoadTask extends AsyncTask<String, Void, String> {

        private final GamesBrowserActivity activity;
        /**
         * True from the start of loadFile until showResult ends; while it is true, onScroll's
         * idle-task branch does not schedule loads.
         */
        public boolean loading;

        public GameLoadTask(GamesBrowserActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String loadFile(String... params) {
            loading = true;
            String args = params[0];
            // params[1] is the lastPosition string from loadGames, for example "-1".
            int lastVisible = Integer.parseInt(params[1]);
            try {
                // Opening is skipped when a file is already current, so a returning activity keeps
                // its loaded games and only the list is rebuilt.
                if (GameListController.currentPgnFile == null) {
                    GamesBrowserActivity.gameController.open(args, lastVisible, activity);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                args = null;
            }
            return args;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                // Restore mode makes loadRunnable reuse the saved list state when there is one.
                activity.scheduleLoad(true);
                activity.updateTitle(result, -1);
            } else {
                Toast.makeText(activity, activity.getString(AppResources.string.file_not_found, result),
                        Toast.LENGTH_LONG).show();
            }
            // Reset on the UI thread after the result has been handled.
            loading = false;
        }
    }

}
