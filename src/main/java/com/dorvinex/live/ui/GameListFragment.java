/*
 * Shows either the favorite games or the ten most recently viewed games as a list, chosen by the
 * filter type given to newInstance. A CursorLoader started in onCreate queries
 * GamesContentProvider, and onLoadFinished hands the cursor to the nested GamesAdapter and records
 * the column indices that bindView and openGame later read back from the fragment. bindView parses
 * each row's PGN text to fill in names, result, opening code, date, tournament, optional labels
 * and a small board. Tapping a row or one of its labels opens that game in an
 * AnalysisBoardFragment, and a local broadcast receiver keeps board color and square highlighting
 * in step with the preferences.
 */
package com.dorvinex.live.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;
import com.dorvinex.live.db.GamesContentProvider;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.purchase.AppUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameListFragment extends DrawerFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        TagFlowLayout.OnTagClickListener {
    private static final String TAG3 = GameListFragment.class.getSimpleName();
    /**
     * Read from the "ft" argument; the value 1 selects favorites, and any other value, including 0
     * when no arguments exist, selects recent games.
     */
    private int filterType;
    private LocalDbHelper gamesDb;
    private ListView gameList;
    private GamesAdapter adapter;
    private CursorLoader cursorLoader;
    private TextView emptyView;
    private boolean isTablet, isLandscape;

    /**
     * Preference values parsed in onCreate and refreshed by colorReceiver; GamesAdapter reads them
     * from here on every bind.
     */
    private int boardColor, highlightType;

    /**
     * Cursor column indices set in onLoadFinished. labelsColumn is only assigned for favorites,
     * and bindView only reads it in that case.
     */
    private int pgnColumn, tidColumn, slugColumn, fidColumn, labelsColumn,
            tnameColumn;

    private LayoutAnimationController layoutAnimation;
    private LocalBroadcastManager broadcastManager;


    /**
     * Only filterType is stored in the arguments, so the pgn and grpId parameters do not reach the
     * fragment.
     */
    public static GameListFragment newInstance(String pgn, String grpId,
                                                          int filterType) {
        GameListFragment f = new GameListFragment();
        Bundle args = new Bundle();
        args.putInt("ft", filterType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        if (colorReceiver != null)
            broadcastManager.unregisterReceiver(colorReceiver);
        super.onDestroy();
        // Loader id 11 matches the one passed to initLoader in onCreate.
        getLoaderManager().destroyLoader(11);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Both branches query the provider by URI; recent games get a sort clause that also caps
        // the result, while favorites keep the provider's default order.
        gamesDb = LocalDbHelper.getInstance(getContext());
        cursorLoader = new CursorLoader(
                getContext());
        Uri uri;
        if (isFavorites()) {
            uri = GamesContentProvider.favoritesUri;
        } else {
            uri = GamesContentProvider.recentUri;
            // only the ten most recently viewed games
            cursorLoader.setSortOrder("ROWID DESC LIMIT 10");
        }
        cursorLoader.setUri(uri);
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater mActivity,
                                       ViewGroup container, Bundle savedInstanceState) {
        View view = mActivity.inflate(R.layout.fragment_favorites, container, false);
        toolbar = (Toolbar) view.findViewById( R.id.toolbar );
        gameList = (ListView) view.findViewById(R.id.lstFavGames);
        emptyView = (TextView) view.findViewById(R.id.textViewEmpty);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(isFavorites() ? getString(R.string.menu_favorites) : getString(R.string.menu_recently_viewed));
        // The clicked position is also the cursor row, since the adapter maps list positions one
        // to one onto cursor positions.
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Cursor data = ((GamesAdapter) gameList.getAdapter()).getCursor();
                openGame(position, data);
            }
        });

        return view;
    }

    public void initAnimations() {
        // The true argument makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        // Starts each row one full row height above its final place and slides it down while it
        // fades in.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(50);
        set.addAnimation(animation);
        // The set lasts as long as its longest child, 300 ms, so a delay of 0.5 starts each row
        // about 150 ms after the previous one.
        layoutAnimation = new LayoutAnimationController(set, 0.5f);

    }

    /**
     * Moves the shared cursor to the row before reading, so callers must pass a position within
     * the cursor's count.
     */
    public void openGame(int position, Cursor data) {
        data.moveToPosition(position);
        String pgn = data.getString(pgnColumn);
        String tid = data.getString(tidColumn);
        String slug = data.getString(slugColumn);
        int fid = data.getInt(fidColumn);

        AppCompatActivity mActivity = (AppCompatActivity) getActivity();
        AnalysisBoardFragment frag = AnalysisBoardFragment.newInstance(pgn, fid, tid,
                10000, 0, -1, slug, 0, false, false, 1, true);

        // Shared element transitions are only set on API 19 and up, and the explode enter
        // transition only on API 21 and up, as those classes do not exist earlier.
        if (Build.VERSION.SDK_INT >= 19) {
            frag.setSharedElementEnterTransition(TransitionInflater.from(mActivity.getApplicationContext()).inflateTransition(R.transition.board_transform));

            if (Build.VERSION.SDK_INT >= 21) {
                Transition activityTransition = TransitionInflater.from(mActivity.getApplicationContext()).inflateTransition(android.R.transition.explode);
                frag.setEnterTransition(activityTransition);
            }
        }

        // Replacing the content frame and adding to the back stack lets the back button return to
        // this list.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, frag, "anfrag");
        ft.addToBackStack((String) null);
        ft.commit();
        // The label array is turned into a new String on each call and used for both name
        // arguments of the tracking event.
        char[] label = isFavorites() ? favoritesScreenLabel : recentScreenLabel;
        AppUtils.trackTourneyPage(new String(label), new String(label), "view", getApp(), null);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Without this flag onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags come from resource booleans, so they follow the device configuration and
        // decide in bindView whether titles are appended to player names.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isLandscape = getResources().getBoolean(R.bool.isLandscape);
        if (getArguments() != null) {
            filterType = getArguments().getInt("ft");
        }
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Preferences are stored as strings, so they are parsed here; the defaults are 7 for color
        // and 0 for highlighting, and a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        boardColor = Integer.parseInt(pref.getString(
                "key_color", String.valueOf(7)));
        highlightType = Integer.parseInt(pref.getString(
                "key_sq_highlight", String.valueOf(0)));
        initAnimations();

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_color_changed");
        intentFilter.addAction("intent_sq_high_type_changed");
        // Registered after the preference values are read, so a broadcast can only overwrite them,
        // never be overwritten by the initial read.
        broadcastManager.registerReceiver(colorReceiver, intentFilter);
        // onLoadFinished later relies on the list, empty view and adapter created in onCreateView
        // and onActivityCreated.
        getLoaderManager().initLoader(11, null, this);
    }

    /**
     * Each broadcast must carry its value as a numeric string extra; a missing extra makes
     * parseInt(null) throw NumberFormatException.
     */
    private BroadcastReceiver colorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent_color_changed".equals(action)) {
                boardColor = Integer.parseInt(intent
                        .getStringExtra("key_color"));
            } else if ("intent_sq_high_type_changed".equals(action)) {
                highlightType = Integer.parseInt(intent
                        .getStringExtra("key_sq_highlight"));
            }

            // Rebinding every visible row makes drawBoard apply the new color or highlight type.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        ((GamesAdapter) gameList.getAdapter()).swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
        // With no rows the list is hidden and a message matching the current mode is shown; the
        // adapter keeps whatever cursor it had before.
        if (data.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            int msg = isFavorites() ? R.string.msg_no_favorite_game
                    : R.string.msg_no_recent_game;
            emptyView.setText(msg);

            gameList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gameList.setVisibility(View.VISIBLE);
            // The layout animation is set again on each non-empty load, so rows animate in every
            // time results arrive.
            gameList.setLayoutAnimation(layoutAnimation);
            adapter.changeCursor(data);

            if (isFavorites()) {
                // getColumnIndex returns -1 for a missing column; the favorites query is the only
                // one read for labels.
                pgnColumn = data.getColumnIndex("pgn");
                tidColumn = data
                        .getColumnIndex("tid");
                slugColumn = data.getColumnIndex("slug");
                fidColumn = data.getColumnIndex("fid");
                tnameColumn = data
                        .getColumnIndex("tname");
                labelsColumn = data.getColumnIndex("labels");
            } else {
                pgnColumn = data.getColumnIndex("pgn");
                tidColumn = data.getColumnIndex("tid");
                slugColumn = data.getColumnIndex("slug");
                fidColumn = data.getColumnIndex("fid");
                tnameColumn = data.getColumnIndex("tname");
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added by the activity or other fragments, leaving this screen with an
        // empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onTagClick(View tagView, int position, FlowLayout parent) {
        // the label layout carries the cursor position of its row
        Integer cur = (Integer) parent.getTag();
        Cursor data = ((GamesAdapter) gameList.getAdapter()).getCursor();
        openGame(cur, data);
        // Returning false reports the click as not consumed by this listener.
        return false;
    }

    /**
     * Static so it holds no hidden outer reference; it reaches board settings, column indices and
     * mode through the explicit fragment field instead.
     */
    private static class GamesAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        private GameListFragment fragment;

        public GamesAdapter(GameListFragment fragment, Cursor c, int flags) {
            super(fragment.getContext(), c, flags);
            inflater = LayoutInflater.from(fragment.getContext());
            this.fragment = fragment;
        }

        /**
         * Takes the string held as fen from the game's position, turns it into a piece array with
         * BoardUtil, and passes it through BoardUtil.flipBoard when BoardUtil.sideToMove reports
         * "Black". When the position has a move, its two squares become two coordinate pairs for
         * setHighlights; otherwise setSelectedSquare(-1, -1) is called. The fragment's current
         * color and highlight type are applied before the pieces are set.
         */
        private void drawBoard(BaseBoardView currentBoard, chesspresso.a.a game) {
            game.J();
            chesspresso.position.j pos = game.b();
            String fen = pos.o();
            byte[] values = BoardUtil.parseBoard(fen);
            String stm = BoardUtil.sideToMove(fen);

            if ("Black".equals(stm)) {
                values = BoardUtil.flipBoard(values);
            }

            chesspresso.move.a move = pos.C();
            if (move != null) {
                int[] sq = PgnBoardController.squareToCoords(move.b(),
                        false);
                int[] sq1 = PgnBoardController.squareToCoords(
                        move.c(), false);
                currentBoard.setHighlights(sq[0], sq[1], sq1[0], sq1[1]);
            } else {
                currentBoard.setSelectedSquare(-1, -1);
            }
            currentBoard.setColor(fragment.boardColor);
            currentBoard.setSquareHighlightType(fragment.highlightType);
            currentBoard.setPieces(values);
        }

        /**
         * Picks the label names at the comma separated indices from the comma separated label list.
         */
        private String[] splitLabels(String labels, String indices) {
            // For labels "A,B,C" and indices "2,0" the result is {"C", "A"}. An index that is not
            // a number throws NumberFormatException, and one outside the label list throws
            // ArrayIndexOutOfBoundsException.
            String[] inds = indices.split(",");
            String[] labelArr = new String[inds.length];

            String[] tempArr = labels.split(",");
            for (int i = 0; i < inds.length; i++) {
                labelArr[i] = tempArr[Integer.parseInt(inds[i])];
            }

            return labelArr;
        }

        /**
         * Used after a PGN syntax error so a recycled row shows no values left over from an
         * earlier game; the board is made invisible rather than gone, so it still takes up its
         * space.
         */
        private void clearRow(GameRowHolder holder) {
            holder.whiteText.setTypeface(null, Typeface.NORMAL);
            holder.blackText.setTypeface(null, Typeface.NORMAL);
            holder.resultText.setText("");
            holder.whiteText.setText("");
            holder.blackText.setText("");
            holder.ecoText.setText("");
            holder.dateText.setText("");
            holder.tourneyText.setText("");
            holder.labelsLayout.setVisibility(View.GONE);
            holder.labelsLayout.setOnTagClickListener(null);
            holder.boardView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached in newView, so no view lookups are repeated here.
            final GameRowHolder holder = (GameRowHolder) view.getTag();
            String pgnData = cursor.getString(fragment.pgnColumn);
            String tourneyName = cursor.getString(fragment.tnameColumn);
            String labelData = null;

            if (fragment.isFavorites()) {
                labelData = cursor.getString(fragment.labelsColumn);
            }

            // The PGN text is encoded with the platform default charset and read from memory
            // together with a null second argument.
            InputStream in = new ByteArrayInputStream(pgnData.getBytes());
            chesspresso.pgn.c pgn = new chesspresso.pgn.c(in, null);
            try {
                chesspresso.a.a game = pgn.c();

                // When no game comes back, nothing in the row is changed.
                if (game != null) {
                    String white = game.j();
                    String black = game.k();
                    String whiteT = game.m();
                    String blackT = game.n();
                    String result = game.l();
                    String ECO = game.o();

                    // A draw is shortened to "1/2" and neither name is bold; "1-0" bolds white,
                    // "0-1" bolds black, and any other result leaves both normal and shows the
                    // result text unchanged.
                    if ("1/2-1/2".equals(result)) {
                        result = "1/2";
                        holder.whiteText.setTypeface(null, Typeface.NORMAL);
                        holder.blackText.setTypeface(null, Typeface.NORMAL);
                    } else if ("1-0".equals(result)) {
                        holder.whiteText.setTypeface(null, Typeface.BOLD);
                        holder.blackText.setTypeface(null, Typeface.NORMAL);
                    } else if ("0-1".equals(result)) {
                        holder.whiteText.setTypeface(null, Typeface.NORMAL);
                        holder.blackText.setTypeface(null, Typeface.BOLD);
                    } else {
                        holder.whiteText.setTypeface(null, Typeface.NORMAL);
                        holder.blackText.setTypeface(null, Typeface.NORMAL);
                    }

                    holder.resultText.setText(result);

                    // The stored label data is a list of indices into the comma separated names in
                    // the game_labels string resource, which splitLabels turns into the names
                    // shown.
                    if (fragment.isFavorites()
                            && !CommonUtils.isEmpty(labelData)) {
                        String[] labels = splitLabels(
                                fragment.getString(R.string.game_labels),
                                labelData);

                        TagAdapter<String> lblAdapt = new TagAdapter<String>(
                                labels) {
                            @Override
                            public View getView(FlowLayout parent, int position,
                                                    String s) {
                                TextView tv = (TextView) inflater
                                        .inflate(
                                                R.layout.row_game_label_readonly,
                                                holder.labelsLayout, false);
                                tv.setText(s);

                                return tv;
                            }
                        };
                        holder.labelsLayout.setVisibility(View.VISIBLE);
                        holder.labelsLayout.setAdapter(lblAdapt);
                        // The fragment handles tag clicks, and the tag set on the next line tells
                        // it which cursor row the label belongs to.
                        holder.labelsLayout.setOnTagClickListener(fragment);
                        holder.labelsLayout.setTag(cursor.getPosition());
                    } else {
                        holder.labelsLayout.setVisibility(View.GONE);
                        holder.labelsLayout.setOnTagClickListener(null);
                    }

                    // On tablets or in landscape a non-empty title is appended in parentheses, so
                    // a name X with whiteT Y is shown as "X (Y)".
                    if (fragment.isTablet || fragment.isLandscape) {

                        if (!TextUtils.isEmpty(whiteT)) {
                            white += " (" + whiteT + ")";
                        }

                        if (!TextUtils.isEmpty(blackT)) {
                            black += " (" + blackT + ")";
                        }
                    }

                    holder.whiteText.setText(white);
                    holder.blackText.setText(black);

                    if (ECO != null) {
                        holder.ecoText.setText(ECO);
                    } else {
                        holder.ecoText.setText("");
                    }
                    holder.dateText.setText(game.h());
                    holder.tourneyText.setText(tourneyName);

                    // Made visible again here because clearRow may have hidden the board when this
                    // recycled row last showed a broken game.
                    holder.boardView.setVisibility(View.VISIBLE);
                    drawBoard(holder.boardView, game);
                }
            } catch (PGNSyntaxError e) {
                e.printStackTrace();
                // After an IOException the row is only logged and not cleared, so it may show
                // values from the game it displayed before.
                clearRow(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.row_favgames_list, parent,
                    false);
            // Looks up the row's views once and stores them in the view's tag, where bindView
            // reads them back.
            GameRowHolder holder = new GameRowHolder(view);
            view.setTag(holder);
            return view;
        }

        private static class GameRowHolder {
            public BaseBoardView boardView;
            public TextView resultText, whiteText, blackText, ecoText,
                    dateText, tourneyText;
            public TagFlowLayout labelsLayout;

            public GameRowHolder(View view) {
                boardView = (BaseBoardView) view.findViewById(R.id.boardView);
                resultText = (TextView) view.findViewById(R.id.tvResult);
                whiteText = (TextView) view.findViewById(R.id.tvWhite);
                blackText = (TextView) view.findViewById(R.id.tvBlack);
                ecoText = (TextView) view.findViewById(R.id.tvEco);
                dateText = (TextView) view.findViewById(R.id.tvDate);
                tourneyText = (TextView) view.findViewById(R.id.tvTourneyName);
                labelsLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout);
            }
        }
    }

    public boolean isFavorites() {
        return filterType == 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no cursor; the loader's first result fills it through onLoadFinished.
        adapter = new GamesAdapter(this, null, 0);
        gameList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFavorites()) {
            // Reports the screen under a name that depends on the current mode each time the
            // fragment resumes.
            AppUtils.trackScreen(getApp(), new String(favoritesScreenLabel));
        } else {
            AppUtils.trackScreen(getApp(), new String(recentScreenLabel));
        }
    }

    /**
     * Screen names kept as character arrays and turned into strings by onResume and openGame when
     * needed.
     */
    private final static char[] favoritesScreenLabel = {'F', 'a', 'v', 'o', 'r', 'i', 't', 'e', ' ',
            'S', 'c', 'r', 'e', 'e', 'n'};

    private final static char[] recentScreenLabel = {'R', 'e', 'c', 'e', 'n', 't', ' ',
            'S', 'c', 'r', 'e', 'e', 'n'};
}
