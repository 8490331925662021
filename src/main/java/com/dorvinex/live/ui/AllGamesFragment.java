/*
 * Shows one tournament's games from the local table g, either as a list with sticky headers
 * grouped by the pr column or as a grid, both fed by one cursor loader with id 12. Typing in the
 * search box rebuilds a SQL filter clause and restarts that loader. PgnSaveTask reuses the same
 * SQL to write the filtered games to a PGN file on external storage, and a dialog then offers to
 * open that file through a chooser. Tapping a game either opens an analysis board fragment or
 * starts ProActivity, and the result of ProActivity refreshes the pro state. The fragment is
 * retained across configuration changes and keeps the list or grid choice in its saved state.
 */
package com.dorvinex.live.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.database.DatabaseManager;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogResultListener;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.vo.TourneyVO;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own loader callback, search-box watcher, dialog listener and sticky-header listener,
 * so each of these is registered with this instance rather than a separate object.
 */
public class AllGamesFragment extends DrawerSetupFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        DialogResultListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    protected static final String TAG = AllGamesFragment.class.getSimpleName();
    private String tournamentId;
    private String tournamentName;
    private DatabaseManager dbHelper;
    private LocalDbHelper gameDb;
    private GamesListAdapter listAdapter;
    private com.dorvinex.live.ui.GamesCursorAdapter gridAdapter;
    private boolean isProUser;
    private EditText searchBox;
    /**
     * Either empty or a condition ending in " and ", which listedGamesSql splices in just before
     * "tid = ?". onActivityCreated sets it from the player name and onTextChanged sets it from the
     * search text.
     */
    String filterClause = "";
    private SQLiteCursorLoader gamesLoader;
    private GridView gridView;
    /**
     * Chooses between grid and list in onActivityCreated, in the menu toggle and in the view-mode
     * tracking done in onDestroy.
     */
    private boolean gridVisible = false;
    private StickyListHeadersListView stickyList;
    /**
     * Path of the last PGN file written by PgnSaveTask, opened when the saved dialog's positive
     * button is pressed.
     */
    public String savedPgnPath;
    String playerName;
    /**
     * Read from the "gen" argument. A value of 1 styles the title through MultiBoardFragment when
     * the fragment is not standalone.
     */
    int generation;
    /** Set by the host that shows it on a screen of its own (DummyActivity). */
    public boolean standalone;

    private ShimmerTextView titleView;
    /**
     * Index of the pr column in the current cursor. It is static because the static nested
     * GamesListAdapter reads it for its headers.
     */
    private static int ratingColumn;
    /**
     * Set together with resultColumn in onLoadFinished, and used by openGame on the cursor of
     * whichever view was tapped.
     */
    private int pgnColumn;
    private int resultColumn;

    /**
     * These keys must match the ones read back in onCreate(Bundle). A gen value of 1 switches the title
     * to MultiBoardFragment.setTitle.
     */
    public static AllGamesFragment newInstance(String gameName, String tournamentId,
                                               String nameKey, int gen) {
        Bundle b = new Bundle();
        AllGamesFragment f = new AllGamesFragment();
        b.putString("name", gameName);
        b.putString("id", tournamentId);
        b.putString("NameKey", nameKey);
        b.putInt("gen", gen);
        f.setArguments(b);
        return f;
    }

    /** A tourney's games on a screen of its own (TourneyOpener.showAllGames), nameKey as above. */
    public static AllGamesFragment newInstance(TourneyVO tourney, String nameKey) {
        // Passes gen 0, so the title is set as plain text unless standalone is set.
        return newInstance(tourney.name, tourney.id, nameKey, 0);
    }

    /**
     * Appends two ACTION_SEND intents that carry the file as EXTRA_STREAM with the PGN MIME type,
     * each pinned to one fixed package. Because these two are always added, openPgnWith never ends
     * up with an empty intent list.
     */
    private void addShareIntents(String savedFile, final List<Intent> targetedShareIntents) {
        Intent shareIntent;
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedFile));
        shareIntent.setPackage("com.dorvinex.analysis");
        shareIntent.setType("application/x-chess-pgn");
        targetedShareIntents.add(shareIntent);

        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedFile));
        shareIntent.setPackage("com.dorvinex.analysis.paid");
        shareIntent.setType("application/x-chess-pgn");
        targetedShareIntents.add(shareIntent);
    }

    private void savePgnFile() {
        // Runs on the thread pool executor rather than the default serial one. The file name
        // derived from the tournament name becomes params[0] in the task.
        new PgnSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pgnFileName(tournamentName));
        AppUtils.trackTourneyPage(TAG, TAG, "pgn", (MyApplication) getActivity().getApplication(), "");
    }

    /**
     * Doubles every single quote so that user text can sit inside a '...' SQL literal; for
     * example, d'a becomes d''a.
     */
    public static CharSequence escapeQuotes(String r) {
        return r.replaceAll("'", "''");
    }

    @Override
    public void onDestroy() {
        // Records whether the screen was last shown as boards or as a list.
        if (gridVisible)
            AppUtils.trackTourneyPage(TAG, TAG, "all_games_view", (MyApplication) getActivity().getApplication(), "as_boards");
        else
            AppUtils.trackTourneyPage(TAG, TAG, "all_games_view", (MyApplication) getActivity().getApplication(), "as_list");
        super.onDestroy();
        // The loader was started on the activity's LoaderManager, not the fragment's, so it is
        // torn down here explicitly.
        getActivity().getSupportLoaderManager().destroyLoader(12);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The tournament id is bound as a selection argument, while the filter clause text is
        // already part of the SQL string.
        String[] args1 = new String[]{tournamentId};
        gamesLoader = new SQLiteCursorLoader(getContext(), gameDb,
                listedGamesSql(), args1);
        return gamesLoader;
    }

    /** The listed games of tournamentId, for the loader and for saving them as PGN. */
    String listedGamesSql() {
        // With an empty filter this reads "where tid = ? order by ...". Rows are sorted by pr
        // taken as a number, highest first, then by rdo, which keeps rows with equal pr together
        // for the sticky headers.
        return "select * from g where " + filterClause + "tid = ? order by CAST(pr AS FLOAT) desc, rdo asc";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views here; adapters and listeners are attached in onActivityCreated once
        // the arguments have been read.
        View GamesListView = inflater.inflate(R.layout.layout_all_games, container, false);
        searchBox = (EditText) GamesListView.findViewById(R.id.searchBox);
        titleView = (ShimmerTextView) GamesListView.findViewById(R.id.txtTitle);
        toolbar = (Toolbar) GamesListView.findViewById(R.id.tool);
        stickyList = (StickyListHeadersListView) GamesListView
                .findViewById(R.id.list);
        gridView = (GridView) GamesListView.findViewById(R.id.gridview);
        return GamesListView;
    }

    public void showList() {
        gridVisible = false;
        stickyList.setVisibility(View.VISIBLE);
        // Sets the list adapter again on each switch, since showGrid only hides the list.
        stickyList.setAdapter(listAdapter);
        gridView.setVisibility(View.GONE);
        // Makes the menu rebuild, so onPrepareOptionsMenu shows the toggle for the other mode.
        actionBar.invalidateOptionsMenu();
    }

    @Override
    public void onPositiveClick(int code) {
        // The only dialog that uses this listener is the one from showSaveDialog, so the code is
        // ignored and the file just saved is opened.
        openPgnWith(savedPgnPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 is the one used when starting ProActivity; only result code 9 is
        // handled.
        if (requestCode == 99 && resultCode == 9) {
            isProUser = TabActivity.isProUser();
            // Rows are rebound because bindView reads fragment.isProUser to decide the ECO label.
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();

            final FragmentActivity a = getActivity();
            if (a instanceof TabActivity) {
                TabActivity ca = (TabActivity) a;
                ca.handlePurchaseIntent(data);
            }
        }
    }

    public void openGame(int position, Cursor c) {
        // Both adapters hold the same cursor, so the clicked position indexes the same row in
        // either view.
        c.moveToPosition(position);
        final FragmentActivity act = getActivity();
        // The tapped game's result decides the branch: when TabActivity reports pro and the game
        // is not a draw, ProActivity is shown instead of the board.
        if (TabActivity.isProUser() && !"1/2-1/2".equals(c.getString(resultColumn))) {
            Intent proI = new Intent(getContext(), ProActivity.class);
            startActivityForResult(proI, 99);
            AppUtils.trackTourneyPage(TAG, new String(ProActivity.proScreenChars), "shown", (MyApplication) act.getApplication(), "gameclick");

        } else {
            // Builds the board from the tapped row's PGN text, read through pgnColumn.
            AnalysisBoardFragment bf = AnalysisBoardFragment.newInstance(
                    c.getString(pgnColumn),
                    -1, tournamentId, 10000, 0L, -1, null, 0, false, false, 1, true);
            // Enter transitions need KitKat, and the explode exit transition needs Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionInflater inflater = TransitionInflater.from(act.getApplicationContext());
                bf.setEnterTransition(inflater.inflateTransition(R.transition.board_transform));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bf.setExitTransition(inflater.inflateTransition(android.R.transition.explode));
                }
            }
            // Replaces the content frame and adds the change to the back stack, so Back returns to
            // this games screen.
            FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, bf, "anfrag");
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the one used in savePGN.
            case 1:
                // The results array can be empty when the request is interrupted, which is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePgnFile();
                } else {
                    Toast.makeText(getContext(), R.string.permission_err_write_storage, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        // The acquire here pairs with dbHelper.close() in onDetach().
        dbHelper = LocalDbHelper.getCommonDb(getContext());
        // The acquire here pairs with dbHelper.close() in onDetach, while gameDb is the database
        // the games query runs against.
        dbHelper.acquire();
        gameDb = LocalDbHelper.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Uses the keys written by newInstance. A missing "gen" value defaults to 0.
        if (b != null) {
            tournamentId = b.getString("id");
            tournamentName = b.getString("name");
            playerName = b.getString("NameKey");
            generation = b.getInt("gen", 0);
        }
        // Keeps this instance and its fields across configuration changes, so onActivityCreated
        // runs again on the same object.
        setRetainInstance(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        GamesListAdapter gl = (GamesListAdapter) stickyList.getAdapter();
        if (gl != null) {
            gl.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Both adapters receive the same cursor. changeCursor closes the cursor that was there
        // before.
        listAdapter.changeCursor(data);
        gridAdapter.changeCursor(data);
        // Column indexes are read again on every load, since a restarted query returns a new
        // cursor.
        ratingColumn = data.getColumnIndex("pr");
        pgnColumn = data.getColumnIndex("pgn");
        resultColumn = data.getColumnIndex("re");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows only the toggle that leads to the other mode.
        if (gridVisible) {
            menu.findItem(R.id.change_list_view).setVisible(true);
            menu.findItem(R.id.change_grid_view).setVisible(false);
        } else {
            menu.findItem(R.id.change_list_view).setVisible(false);
            menu.findItem(R.id.change_grid_view).setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so only this fragment's items remain after
        // inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_all_games, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(11)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyList,
                                            View header, int offset) {
        // Fades the header as it is pushed away. An offset of 10 on a 40-pixel header gives an
        // alpha of 1 minus 0.25, which is 0.75.
        header.setAlpha(1f - (float) offset / header.getMeasuredHeight());
    }

    @TargetApi(11)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView stickyList,
                                      View header, int itemPosition, long headerId) {
        // A header that has just become sticky is shown fully opaque again.
        header.setAlpha(1f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.download_pgn) {
            savePGN(null); // Since this is a menu item, the param is not necessary
        } else if (item.getItemId() == R.id.change_grid_view) {
            showGrid();
        } else if (item.getItemId() == R.id.change_list_view) {
            showList();
        }
        // Returns the superclass result even for handled items, so the menu selection is also
        // passed on to it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    String pgnFileName(String tourn) {
        // Only spaces are replaced and the text is lowercased, so "Open Round 2" becomes
        // "open_round_2.pgn".
        return tourn.replace(' ', '_').toLowerCase() + ".pgn";
    }

    public void showGrid() {
        gridVisible = true;
        gridView.setVisibility(View.VISIBLE);
        // Sets the grid adapter again on each switch, mirroring showList.
        gridView.setAdapter(gridAdapter);
        stickyList.setVisibility(View.GONE);
        actionBar.invalidateOptionsMenu();
    }

    @Override
    public void onNegativeClick(int code) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    void showSaveDialog(String msg) {
        // Passes this fragment as listener with code 1; a positive click goes to onPositiveClick,
        // which opens savedPgnPath.
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(this, R.string.title_pgn_saved, msg, R.string.open_pgn, R.string.close, 1);
        fragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the common database acquired in onAttach.
        dbHelper.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getString(R.string.action_all_games) + " - " + tournamentName;
        // On a screen of its own the host's toolbar shows the title and this fragment's menu.
        if (standalone) {
            // On a screen of its own the fragment's toolbar is hidden and the host must implement
            // TitleHost.
            toolbar.setVisibility(View.GONE);
            ((TitleHost) getActivity()).setTitles(title, null, generation);
        } else if (generation == 1)
            MultiBoardFragment.setTitle(titleView, title);
        else
            titleView.setText(title);

        if (!TextUtils.isEmpty(playerName)) {
            // The filter is set directly because the text watcher is added only after setText, so
            // the setText call below does not trigger onTextChanged. A name X gives "(b like '%X%'
            // or w like '%X%') and ".
            filterClause = String.format("(b like '%%%s%%' or w like '%%%s%%') and ",
                    escapeQuotes(playerName), escapeQuotes(playerName));
            searchBox.setText(playerName);
            searchBox.setSelection(playerName.length());
        }
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        searchBox.addTextChangedListener(this);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box holds
        // text.
        getActivity().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Create an empty adapter we will use to display the loaded data.
        listAdapter = new GamesListAdapter(this, null, 0);
        gridAdapter = new com.dorvinex.live.ui.GamesCursorAdapter(getContext(),
                null, 0);
        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        getActivity().getSupportLoaderManager().initLoader(12, null, this);
        // The saved flag, when present, decides the starting mode. Otherwise the field value is
        // kept, which survives on a retained instance.
        if (savedInstanceState != null) {
            gridVisible = savedInstanceState.getBoolean("GridVisible");
        }
        if (gridVisible)
            showGrid();
        else
            showList();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid reads its cursor from the grid adapter, and the list reads its own
                // below, but both receive the same cursor.
                final Cursor c = gridAdapter.getCursor();
                openGame(position, c);
            }
        });
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Cursor c = ((GamesListAdapter) stickyList.getAdapter()).getCursor();
                openGame(position, c);
            }
        });

        isProUser = TabActivity.isProUser();
        AppUtils.sendCustomDimension((MyApplication) getActivity().getApplication(), 2, tournamentId);
    }

    /**
     * Offers the saved file to every activity that can view PGN data, plus two fixed share
     * targets, all in one chooser.
     */
    public void openPgnWith(String savedFile) {
        final List<Intent> targetedShareIntents = new ArrayList<>();
        Intent viewIntent;
        viewIntent = new Intent(Intent.ACTION_VIEW);
        Uri apkURI = Uri.parse(savedFile);
        viewIntent.setDataAndType(apkURI, "application/x-chess-pgn");
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(viewIntent, 0);
        if (!resInfo.isEmpty()) {
            for (final ResolveInfo resolveInfo : resInfo) {
                final String packageName = resolveInfo.activityInfo.packageName;
                // Packages whose name starts with this prefix are skipped here; addShareIntents
                // adds SEND intents for two packages with that prefix.
                if (!packageName.startsWith("com.dorvinex.analysis") ) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkURI, "application/x-chess-pgn");
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
        }
        addShareIntents(savedFile, targetedShareIntents);
        try {
            // The first intent becomes the chooser's main intent and the rest go in as initial
            // intents. The list always has at least the two entries added by addShareIntents.
            Intent chooserIntent = Intent.createChooser(
                    targetedShareIntents.remove(0), getString(R.string.open_pgn));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents
                            .toArray(new Parcelable[0]));
            startActivity(chooserIntent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "No App found which could open this pgn file",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated to restore grid or list mode.
        outState.putBoolean("GridVisible", gridVisible);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null)
            return;
        // Quotes are escaped before any checks, so the tests below see the escaped text.
        s = escapeQuotes(s.toString());

        // An empty box clears the filter, so every game of the tournament is shown again.
        if (TextUtils.isEmpty(s)) {
            filterClause = "";
        } else if (Character.isDigit(s.charAt(0))) {
            filterClause = String.format("re like '%s%%' and ", s.toString());
        } else if (s.length() > 1 && Character.isDigit(s.charAt(1))) {
            filterClause = String.format("ec like '%s%%' and ", s.toString());
        } else {
            // Any other text matches either player's name anywhere in the field.
            filterClause = String.format("(b like '%%%s%%' or w like '%%%s%%') and ",
                    s.toString(), s.toString());
        }
        // Reruns the query with the new clause, and onLoadFinished then swaps the cursor into both
        // adapters.
        getActivity().getSupportLoaderManager().restartLoader(12, null, this);
    }

    public void savePGN(View view) {
        // When isProUser is set, ProActivity is started with request code 99 and nothing is saved.
        if (isProUser) {
            Intent proI = new Intent(getContext(), ProActivity.class);
            startActivityForResult(proI, 99);
            AppUtils.trackTourneyPage(TAG, new String(ProActivity.proScreenChars), "shown", (MyApplication) getActivity().getApplication(), "pgn");
            return;
        }
        // Writing to external storage needs WRITE_EXTERNAL_STORAGE. Without it, the save continues
        // in onRequestPermissionsResult once the permission is granted.
        boolean permissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted)
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        else {
            savePgnFile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen((MyApplication) getActivity().getApplication(), TAG);
    }

    /**
     * Binds game rows for the sticky list and groups them under headers by the pr value, read
     * through the static ratingColumn.
     */
    private static class GamesListAdapter extends android.support.v4.widget.CursorAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private AllGamesFragment fragment;

        public GamesListAdapter(AllGamesFragment fragment, Cursor c, int flags) {
            super(fragment.getContext(), c, flags);
            inflater = LayoutInflater.from(fragment.getContext());
            this.fragment = fragment;
        }

        @Override
        public long getHeaderId(int position) {
            // Moves the shared cursor to the row. Rows whose pr strings are equal get the same
            // header id, and the sort order keeps them next to each other.
            getCursor().moveToPosition(position);
            return getCursor().getString(ratingColumn).hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.list_item_header, parent, false);
                holder.headerText = (TextView) convertView.findViewById(android.R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            holder.headerText.setVisibility(View.VISIBLE);
            getCursor().moveToPosition(position);
            // The pr value is shown through the round_number string and also stored as the view's
            // tag.
            String headerText = getCursor().getString(ratingColumn);
            holder.headerText.setText(mContext.getString(R.string.round_number, headerText));
            holder.headerText.setTag(headerText);
            return convertView;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Looks up each row's views once and keeps them in a RowHolder tag, so bindView does
            // no lookups.
            final View view = inflater.inflate(R.layout.allgames_list_row, parent, false);
            RowHolder holder = new RowHolder();
            holder.resultView = (TextView) view.findViewById(R.id.tvResult);
            holder.whiteView = (TextView) view.findViewById(R.id.tvWhite);
            holder.blackView = (TextView) view.findViewById(R.id.tvBlack);

            holder.ecoView = (TextView) view.findViewById(R.id.tvEco);
            // findViewById returns null when the layout has no such id; bindView then leaves the
            // ratings out of the names.
            holder.showMoreView = view.findViewById(R.id.dummyShowMore);
            view.setTag(holder);
            return view;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final RowHolder holder = (RowHolder) view.getTag();
            String white = cursor.getString(cursor.getColumnIndex("w"));
            String black = cursor.getString(cursor.getColumnIndex("b"));
            String ratingWhite = cursor.getString(cursor.getColumnIndex("we"));
            String ratingBlack = cursor.getString(cursor.getColumnIndex("be"));
            String result = cursor.getString(cursor.getColumnIndex("re"));
            String eco = cursor.getString(cursor.getColumnIndex("ec"));
            // A draw is shortened to "1/2", which is also the value the ECO check below compares
            // against.
            if ("1/2-1/2".equals(result)) {
                result = "1/2";
                holder.whiteView.setTypeface(null, Typeface.NORMAL);
                holder.blackView.setTypeface(null, Typeface.NORMAL);
            } else {
                // The winner's name is shown in bold, while draws and other results leave both
                // names normal.
                if ("1-0".equals(result)) {
                    holder.whiteView.setTypeface(null, Typeface.BOLD);
                    holder.blackView.setTypeface(null, Typeface.NORMAL);
                } else if ("0-1".equals(result)) {
                    holder.whiteView.setTypeface(null, Typeface.NORMAL);
                    holder.blackView.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.whiteView.setTypeface(null, Typeface.NORMAL);
                    holder.blackView.setTypeface(null, Typeface.NORMAL);
                }
            }
            holder.resultView.setText(result);
            if (holder.showMoreView != null) {
                // Appends ratings only when present; name A with a we value of 2700 becomes "A
                // (2700)".
                if (!TextUtils.isEmpty(ratingWhite))
                    white += " (" + ratingWhite + ")";
                if (!TextUtils.isEmpty(ratingBlack))
                    black += " (" + ratingBlack + ")";
            }

            holder.whiteView.setText(white);
            holder.blackView.setText(black);

            // When the fragment's isProUser flag is set, every game that is not a draw shows the
            // pro label instead of its ECO code.
            if (fragment.isProUser && !"1/2".equals(result)) {
                eco = context.getString(R.string.pro);
            }
            // A null ECO clears the text, so a recycled row does not keep an old value.
            if (eco != null)
                holder.ecoView.setText(eco);
            else
                holder.ecoView.setText("");
        }
    }

    private static class HeaderHolder {
        public TextView headerText;
    }

    /**
     * Shows a progress dialog, writes the games on a background thread, then reports the result
     * through a dialog or a toast.
     */
    static class PgnSaveTask extends AsyncTask<String, Integer, SaveResult> {
        private final AllGamesFragment fragment;
        private ProgressDialog progressDialog;

        public PgnSaveTask(final AllGamesFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * This runs on the background thread and reads its own cursor over the listed games. A
         * missing or empty cursor yields null. Each game is followed by a blank line, so 3 games
         * give three blocks and gameCount 3.
         */
        private String loadGamesText(SaveResult result) {
            // Runs its own query with the current listedGamesSql, so the file holds the same
            // filtered games the screen shows.
            Cursor cursor = fragment.gameDb.getReadableDatabase().rawQuery(fragment.listedGamesSql(),
                    new String[]{fragment.tournamentId});
            try {
                if (cursor == null || !cursor.moveToFirst())
                    return null;
                int pgnIndex = cursor.getColumnIndex("pgn");
                StringBuilder sb = new StringBuilder();
                int count = 0;
                do {
                    sb.append(cursor.getString(pgnIndex))
                            .append('\n').append('\n');
                    count++;
                } while (cursor.moveToNext());

                result.gameCount = count;
                return sb.toString();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        protected SaveResult saveGamesFile(String... params) {
            String games;
            final SaveResult result = new SaveResult();

            games = loadGamesText(result);
            // No games, or an empty text, ends in null, and showResult turns null into the error
            // toast.
            if (TextUtils.isEmpty(games))
                return null;
            File file = new File(Environment.getExternalStorageDirectory(),
                    "pgn/");
            // mkdirs returns false when the folder already exists, so the save fails only if the
            // path is still not a directory.
            if (!file.mkdirs() && !file.isDirectory())
                return null;

            // params[0] is the name from pgnFileName, placed inside the pgn folder of external
            // storage.
            String fileName = params[0];
            String path = file.getPath() + File.separator + fileName;
            FileUtils.writeText(path, games);
            result.filePath = path;
            return result;
        }

        protected void showResult(SaveResult result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            progressDialog.dismiss();
            if (result != null) {
                // Storing the path first lets the dialog's positive button open this file later.
                fragment.savedPgnPath = result.filePath;
                String msg = fragment.getString(R.string.pgn_save_msg,
                        result.gameCount, fragment.savedPgnPath);

                fragment.showSaveDialog(msg);
            } else
                Toast.makeText(fragment.getContext(), R.string.error_pgn_save,
                        Toast.LENGTH_LONG).show();
        }

        @Override
        protected SaveResult doInBackground(String... params) {
            return saveGamesFile(params);
        }

        @Override
        protected void onPostExecute(SaveResult result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work starts, and dismissed in
            // showResult.
            progressDialog = ProgressDialog.show(fragment.getContext(),
                    fragment.getString(R.string.title_saving_pgn),
                    fragment.getString(R.string.msg_pls_wait)
            );
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
    }

    /**
     * Carries the file path and the number of games written from the background step to
     * showResult.
     */
    static class SaveResult {
        public int gameCount;
        public String filePath;
    }

    /**
     * Holds a row's views, attached as the row's tag in newView.
     */
    private static class RowHolder {
        public TextView resultView;
        public TextView whiteView;
        public TextView blackView;
        public TextView ecoView;
        public View showMoreView;
    }
}
