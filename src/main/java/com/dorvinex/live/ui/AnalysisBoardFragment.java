package com.dorvinex.live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.move.IllegalMoveException;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.j;

import com.dorvinex.common.controller.LoadCallback;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.LiveGameManager;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.vo.GamesVO;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.dorvinex.pgnfetcher.tournament.model.Move;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One game on a board with its move list: steps to the start, back, forward and to the end, or to
 * a tapped move (the volume keys step too). A game of a live tournament follows the server's new
 * moves while it polls. The menu saves the game as a favourite with labels and shares its PGN;
 * every opened game is stored among the recent games.
 */
public class AnalysisBoardFragment extends DrawerSetupFragment implements View.OnClickListener,
        LoadCallback, DbTask.DbTaskCallback {

    private static final int REQUEST_LABELS = 23;

    private String pgn;
    private int fcGameId;
    private String trnCode;
    private int pollInterval;
    private long lastModified;
    private int startPly;
    private String slug;
    private int tourneyStatus;
    private boolean flipped;
    private boolean showComments;
    private int pollFlag;
    private boolean showRound;

    private chesspresso.a.a game;
    private LiveGameManager liveGameManager;
    private final Handler pollHandler = new Handler();
    private StatusTask statusTask;
    private boolean followLive = true;
    private boolean isFavorite;
    private String labels;
    private String pendingLabels;

    private BaseBoardView boardView;
    private TextView headerView;
    private TextView moveListView;
    private ScrollView moveScroll;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchStatus();
        }
    };

    /** TabActivity sends the volume keys while this screen is shown: up steps forward, down back. */
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.live.keyup".equals(intent.getAction())) {
                step(R.id.btnForward);
            } else {
                step(R.id.btnBack);
            }
        }
    };

    /**
     * fcGameId -1 takes the id from the PGN's FCGameId tag; startPly -1 opens at the last move.
     * A tournament status of 1 (live) with pollFlag 1 polls the game every pollInterval ms while
     * it has no result. showComments is handed to the move list (true leaves out clock times).
     */
    public static AnalysisBoardFragment newInstance(String pgn, int fcGameId, String trnCode,
                                                    int pollInterval, long lastModified, int startPly,
                                                    String slug, int tourneyStatus, boolean flipped,
                                                    boolean showComments, int pollFlag, boolean showRound) {
        AnalysisBoardFragment fragment = new AnalysisBoardFragment();
        Bundle args = new Bundle();
        args.putString("pgn", pgn);
        args.putInt("fcid", fcGameId);
        args.putString("trn", trnCode);
        args.putInt("poll", pollInterval);
        args.putLong("lm", lastModified);
        args.putInt("ply", startPly);
        args.putString("slug", slug);
        args.putInt("status", tourneyStatus);
        args.putBoolean("flip", flipped);
        args.putBoolean("comments", showComments);
        args.putInt("dopoll", pollFlag);
        args.putBoolean("round", showRound);
        fragment.setArguments(args);
        return fragment;
    }

    /** The spoken form of a result as shown on a board: "1-0", "0-1", a draw, or a game going on. */
    public static CharSequence describeResult(Context context, String result) {
        int text;
        if ("1-0".equals(result)) {
            text = R.string.acc_result_white_wins;
        } else if ("0-1".equals(result)) {
            text = R.string.acc_result_black_wins;
        } else if ("1/2-1/2".equals(result) || "\u00bd-\u00bd".equals(result)) {
            text = R.string.acc_result_draw;
        } else {
            text = R.string.acc_result_ongoing;
        }
        return context.getString(text);
    }

    /** Goes to the main-line position after numOfPlies plies (the end of the game when null). */
    public static void navigateToNode(chesspresso.a.a game, Integer numOfPlies) {
        if (numOfPlies == null) {
            game.J();
            return;
        }
        game.I();
        int ply = 0;
        while (ply < numOfPlies && game.H()) {
            ply++;
        }
    }

    /**
     * Plays a server move (SAN, check signs optional) at the game's current position, going into
     * the continuation when the game already has that move, and keeps its clock as a %clk
     * comment on a new move.
     */
    public static void applyMove(chesspresso.a.a game, Move move) throws IllegalMoveException {
        String san = stripCheck(move.getMove());
        j position = game.b();
        for (short legal : position.E()) {
            j after = new j(position.o());
            after.b(legal);
            if (!stripCheck(after.C().toString()).equals(san)) {
                continue;
            }
            short[] next = game.F();
            for (int i = 0; i < next.length; i++) {
                if (next[i] == legal) {
                    game.a(i);
                    return;
                }
            }
            position.b(legal);
            if (!TextUtils.isEmpty(move.getClock())) {
                game.b(AppUtils.wrapClockComment(move.getClock()));
            }
            return;
        }
        throw new IllegalMoveException("no move " + move.getMove() + " in " + position.o());
    }

    private static String stripCheck(String san) {
        return san == null ? "" : san.replace("+", "").replace("#", "");
    }

    /** True while a game is on the board, so a picture-in-picture window has something to show. */
    public boolean canShowNavigation() {
        return game != null && getView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pgn = args.getString("pgn");
        fcGameId = args.getInt("fcid");
        trnCode = args.getString("trn");
        pollInterval = args.getInt("poll");
        lastModified = args.getLong("lm");
        startPly = args.getInt("ply");
        slug = args.getString("slug");
        tourneyStatus = args.getInt("status");
        flipped = args.getBoolean("flip");
        showComments = args.getBoolean("comments");
        pollFlag = args.getInt("dopoll");
        showRound = args.getBoolean("round");
        if (savedInstanceState != null) {
            // The game as last shown, with the moves polling added, at the same ply.
            pgn = savedInstanceState.getString("pgn");
            lastModified = savedInstanceState.getLong("lm");
            startPly = savedInstanceState.getInt("ply");
        }
        setHasOptionsMenu(true);
        new PgnBoardController(getContext(), true);
        try {
            if (PgnBoardController.loadPgn(pgn)) {
                game = PgnBoardController.currentGame;
            }
        } catch (IOException | PGNSyntaxError e) {
            e.printStackTrace();
        }
        if (game == null) {
            return;
        }
        navigateToNode(game, startPly < 0 ? null : startPly);
        followLive = isAtEnd();
        if (fcGameId == -1) {
            String tag = game.a("FCGameId");
            fcGameId = TextUtils.isEmpty(tag) || !TextUtils.isDigitsOnly(tag) ? 0 : Integer.parseInt(tag);
        }
        new DbTask(this, getContext(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                trnCode, String.valueOf(fcGameId));
        if (savedInstanceState == null) {
            new StoreGamesTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    trnCode, String.valueOf(fcGameId), pgn, game.f(), slug);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_board, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        headerView = (TextView) view.findViewById(R.id.header);
        boardView = (BaseBoardView) view.findViewById(R.id.boardView);
        moveListView = (TextView) view.findViewById(R.id.moveList);
        moveScroll = (ScrollView) view.findViewById(R.id.moveScroll);
        moveListView.setMovementMethod(LinkMovementMethod.getInstance());
        for (int id : new int[] {R.id.btnStart, R.id.btnBack, R.id.btnForward, R.id.btnEnd}) {
            view.findViewById(id).setOnClickListener(this);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boardView.setBitmapCache(getActivity().getSupportFragmentManager(), getContext().getApplicationContext());
        boardView.setColor(Integer.parseInt(prefs.getString("key_color", String.valueOf(7))));
        boardView.setSquareHighlightType(Integer.parseInt(prefs.getString("key_sq_highlight", String.valueOf(0))));
        TextView titleView = (TextView) view.findViewById(R.id.txtTitle);
        if (game != null) {
            titleView.setText(game.f());
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (game == null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            return;
        }
        buildMoveList();
        showCurrent();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.example.live.keyup");
        filter.addAction("com.example.live.keydown");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(keyReceiver, filter);
        if (isLive()) {
            pollHandler.postDelayed(pollRunnable, pollInterval);
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyReceiver);
        pollHandler.removeCallbacks(pollRunnable);
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (game != null) {
            outState.putString("pgn", PgnBoardController.toPgn(game));
            outState.putLong("lm", lastModified);
            outState.putInt("ply", followLive ? -1 : currentPly());
        }
    }

    @Override
    public void onClick(View view) {
        step(view.getId());
    }

    private void step(int buttonId) {
        if (game == null) {
            return;
        }
        if (buttonId == R.id.btnStart) {
            game.I();
        } else if (buttonId == R.id.btnBack) {
            game.G();
        } else if (buttonId == R.id.btnForward) {
            game.H();
        } else if (buttonId == R.id.btnEnd) {
            game.J();
        }
        followLive = isAtEnd();
        showCurrent();
    }

    /** A tap in the move list: the board leaves the live end until the tapped move is known. */
    @Override
    public void onLoadComplete() {
        followLive = false;
    }

    @Override
    public void onLoadingChanged(boolean samePosition) {
        followLive = isAtEnd();
        if (!samePosition) {
            showCurrent();
        }
    }

    private boolean isAtEnd() {
        return game.F().length == 0;
    }

    private int currentPly() {
        int node = game.c();
        int ply = 0;
        while (game.G()) {
            ply++;
        }
        game.b(node);
        return ply;
    }

    private boolean isLive() {
        return game != null && tourneyStatus == 1 && pollFlag == 1 && "*".equals(game.l());
    }

    private void buildMoveList() {
        PgnBoardController.currentGame = game;
        PgnBoardController.buildMainLineText(this, showComments);
        headerView.setText(PgnBoardController.buildHeader(showRound, false, true, game));
    }

    private void showCurrent() {
        if (boardView == null) {
            return;
        }
        PgnBoardController.updateBoardView(game, flipped, boardView);
        moveListView.setText(PgnBoardController.highlightCurrent(game));
        final int offset = PgnBoardController.highlightStart;
        moveListView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = moveListView.getLayout();
                if (layout != null) {
                    moveScroll.smoothScrollTo(0, layout.getLineTop(layout.getLineForOffset(offset)));
                }
            }
        });
    }

    private void fetchStatus() {
        if (liveGameManager == null) {
            liveGameManager = new LiveGameManager(getContext().getApplicationContext());
        }
        statusTask = new StatusTask(this);
        statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (long) game.A());
    }

    /**
     * Adds the moves of a changed status (status 0) after the ply the server counts from, and its
     * result. The board moves on with the game only when it showed the last move.
     */
    void applyStatus(LiveGameStatus status) {
        if (status != null && status.getStatus() != null && status.getStatus() == 0) {
            int node = game.c();
            boolean atEnd = followLive;
            try {
                List<Move> moves = status.getMoveList();
                if (moves != null && !moves.isEmpty()) {
                    navigateToNode(game, status.getNumOfPlies());
                    for (Move move : moves) {
                        applyMove(game, move);
                    }
                }
                if (status.getResult() != null && !"*".equals(status.getResult())) {
                    game.a("Result", status.getResult());
                }
                if (status.getLastModified() != null) {
                    lastModified = status.getLastModified();
                }
            } catch (IllegalMoveException e) {
                e.printStackTrace();
            }
            if (atEnd) {
                game.J();
            } else {
                game.b(node);
            }
            buildMoveList();
            showCurrent();
        }
        if (isLive()) {
            pollHandler.postDelayed(pollRunnable, pollInterval);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_analysis_board, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem favorite = menu.findItem(R.id.menu_favorite);
        MenuItem share = menu.findItem(R.id.menu_share);
        if (favorite != null && share != null) {
            favorite.setIcon(isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            favorite.setVisible(game != null);
            share.setVisible(game != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            GameLabelDialogFragment dialog = GameLabelDialogFragment.newInstance(isFavorite, labels);
            dialog.setTargetFragment(this, REQUEST_LABELS);
            dialog.show(getFragmentManager(), "gamelabel");
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            AppUtils.shareText(getContext(), PgnBoardController.toPgn(game),
                    PgnBoardController.buildHeader(false, false, true, game));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The label dialog's answer: 2 saves the favourite, 3 removes it, 4 changes its labels. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LABELS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int action = data.getIntExtra("action", 0);
        pendingLabels = data.getStringExtra("glabels");
        String fid = String.valueOf(fcGameId);
        if (action == 2) {
            new DbTask(this, getContext(), 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    trnCode, fid, PgnBoardController.toPgn(game), game.f(), slug, pendingLabels);
        } else if (action == 3) {
            new DbTask(this, getContext(), 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trnCode, fid);
        } else if (action == 4) {
            new DbTask(this, getContext(), 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    trnCode, fid, pendingLabels);
        }
    }

    @Override
    public void onGameLoaded(GamesVO.FavGamesVO gamesVO) {
        if (gamesVO != null) {
            isFavorite = gamesVO.favorite;
            labels = gamesVO.labels;
            invalidateMenu();
        }
    }

    @Override
    public void onFavoriteUpdated(boolean update) {
        if (update) {
            isFavorite = true;
            labels = pendingLabels;
        }
        report(update, R.string.board_favorite_saved);
    }

    @Override
    public void onFavoriteChecked(boolean isFavorite) {
        if (isFavorite) {
            this.isFavorite = false;
            labels = null;
        }
        report(isFavorite, R.string.board_favorite_removed);
    }

    @Override
    public void onLabelsUpdated(boolean update) {
        if (update) {
            labels = pendingLabels;
        }
        report(update, R.string.board_labels_saved);
    }

    private void report(boolean success, int message) {
        if (getActivity() != null) {
            Toast.makeText(getContext(), success ? message : R.string.error, Toast.LENGTH_SHORT).show();
            invalidateMenu();
        }
    }

    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /** Asks the game endpoint for the game's status after the plies the board has. */
    private static class StatusTask extends AsyncTask<Long, Void, LiveGameStatus> {
        private final WeakReference<AnalysisBoardFragment> fragmentRef;
        private final LiveGameManager manager;
        private final Context context;
        private final String trnCode;
        private final long fcGameId;
        private final long lastModified;

        StatusTask(AnalysisBoardFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            manager = fragment.liveGameManager;
            context = fragment.getContext().getApplicationContext();
            trnCode = fragment.trnCode;
            fcGameId = fragment.fcGameId;
            lastModified = fragment.lastModified;
        }

        @Override
        protected LiveGameStatus doInBackground(Long... plies) {
            return manager.fetchGameStatus(context, trnCode, fcGameId, lastModified, plies[0].intValue());
        }

        @Override
        protected void onPostExecute(LiveGameStatus status) {
            AnalysisBoardFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.statusTask = null;
                fragment.applyStatus(status);
            }
        }
    }
}
