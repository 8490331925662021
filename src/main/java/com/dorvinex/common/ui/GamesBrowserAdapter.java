/*
 * Feeds an AdapterView in GamesBrowserActivity with game rows. It reads GameListController.games,
 * or GameListController.pendingGames while a text or position search is active. refreshFilter
 * either redraws the list or hands filterText to GameFilter, which runs on the Filter worker
 * thread. That filter matches each space-separated word against the player, eco, result and event
 * fields and, when searchKey is set, steps through the parsed games looking for that position
 * hash. Matches are posted to the UI as they are found and copied into pendingGames in
 * publishResults, and indices of position matches are cached per file fingerprint in the
 * controller's SearchCache array.
 */
package com.dorvinex.common.ui;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.chess.PgnText;
import com.dorvinex.common.controller.SearchCache;
import com.dorvinex.common.pgn.GameListObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GamesBrowserAdapter extends ArrayAdapter implements Filterable {
    private static final String TAG = GamesBrowserAdapter.class.getSimpleName();
    /**
     * The row whose gameNo equals this value is drawn in blue.
     */
    public int currentGameNo;
    /**
     * -1 means no position search; hasSearchFilter treats any other value as an active filter.
     */
    public long searchKey;
    /**
     * True while performFiltering runs on the worker thread.
     */
    public boolean filtering;

    /**
     * The last constraint given to GameFilter; performFiltering assigns it on the worker thread.
     */
    public CharSequence filterText = "";
    private final GamesBrowserActivity activity;
    private final LayoutInflater inflater;
    private int selectorRes;
    /**
     * One builder is reused for every row, and each use ends with delete(0, length), so the next
     * piece of text starts empty.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    boolean showCompactLayout = false;
    boolean showElo = false;
    /**
     * True when not in portrait; getView appends Elo ratings when this or showElo is true.
     */
    private final boolean hideRatings;
    /**
     * Null when the activity was not started for a result, because getCallingActivity then returns
     * null.
     */
    private String callingPackage;
    private GameFilter filter;

    public GamesBrowserAdapter(GamesBrowserActivity activity, int textViewResourceId,
                               int currentGameNo, long searchKey) {
        super(activity, textViewResourceId);
        this.activity = activity;
        this.currentGameNo = currentGameNo;
        this.searchKey = searchKey;

        inflater = activity.getLayoutInflater();

        showCompactLayout = CommonUtils.isPhone(activity);
        showElo = CommonUtils.isTablet(activity);
        hideRatings = !CommonUtils.isPortrait((Context) activity);
        ComponentName callingActivity = activity.getCallingActivity();
        callingPackage = callingActivity != null ? callingActivity.getPackageName() : null;

        // Callers whose package starts with "com.dorvinex.analysis" get the green selector on even
        // rows, and every other caller, including none, gets brown.
        if (callingPackage != null && callingPackage.startsWith("com.dorvinex.analysis")) {
            selectorRes = AppResources.DrawableIds.list_selector_green;
        } else {
            selectorRes = AppResources.DrawableIds.list_selector_brown;
        }
        filter = new GameFilter(this);
    }

    /**
     * Returns the result of c() on pgnReader, or null when pgnReader is null or c() throws
     * PGNSyntaxError or IOException; filterGames treats null as a game it cannot step through.
     */
    private chesspresso.a.a loadGame(chesspresso.pgn.c pgnReader) {
        chesspresso.a.a game = null;
        if (pgnReader != null) {
            try {
                game = pgnReader.c();
            } catch (PGNSyntaxError | IOException ignore) {
            }
        }
        return game;
    }

    /**
     * Only the field is lowercased, so filter must already be lowercase, as performFiltering makes
     * it. A null field never matches, and an empty filter matches any non-null field.
     */
    private static boolean containsIgnoreCase(String field, String filter) {
        return field != null && field.toLowerCase().contains(filter);
    }

    /**
     * Games numbered 0 to 6 are open to every caller; from 7 on, only the two listed paid package
     * names see them, and getView shows paid_app_only in place of the black player.
     */
    private boolean isGameAllowed(int gameNo) {
        return gameNo < 7 || "com.dorvinex.analysis.paid".equals(callingPackage) ||
                "com.dorvinex.booknboard.paid".equals(callingPackage);
    }

    /**
     * A game matches if any one of the five fields contains the word.
     */
    private static boolean matchesGame(String filterString, GameListObject syncGame) {
        return containsIgnoreCase(syncGame.black, filterString)
                || containsIgnoreCase(syncGame.white, filterString)
                || containsIgnoreCase(syncGame.eco, filterString)
                || containsIgnoreCase(syncGame.result, filterString)
                || containsIgnoreCase(syncGame.event, filterString);
    }

    /**
     * Positions outside the current visible list return null instead of throwing.
     */
    public GameListObject getGameAt(int position) {
        List<GameListObject> source = getVisibleGames();
        if (position < 0 || position >= source.size()) {
            return null;
        }

        return source.get(position);
    }

    /**
     * getGameAt and getView both read through this, so they use the same source that getCount
     * measures while a filter is active.
     */
    List<GameListObject> getVisibleGames() {
        return hasSearchFilter() ? com.dorvinex.common.controller.GameListController.pendingGames :
                com.dorvinex.common.controller.GameListController.games;
    }

    public boolean hasSearchFilter() {
        return !TextUtils.isEmpty(filterText) || searchKey != -1;
    }

    /**
     * With a filter, the progress bar is shown and filtering starts, and publishResults hides the
     * bar again; without one, the list just redraws from games.
     */
    public void refreshFilter() {
        if (hasSearchFilter()) {
            if (activity != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            filter.filter(filterText);
        } else {
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // Without a filter, the count comes from gameCount rather than from the list's size, which
        // is why getView checks both loadedCount and source.size before reading an entry.
        return hasSearchFilter() ? com.dorvinex.common.controller.GameListController.pendingGames.size() :
                GamesBrowserActivity.gameController.gameCount;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getGameAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        GameRowHolder gameRowHolder;
        if (null == retval) {
            retval = inflater.inflate(AppResources.Layouts.game_browser_row, parent, false);
            gameRowHolder = new GameRowHolder(retval);
            retval.setTag(gameRowHolder);
        } else {
            gameRowHolder = (GameRowHolder) retval.getTag();
        }

        List<GameListObject> source = getVisibleGames();

        // Rows at or beyond loadedCount show the loading text in both lines and skip the entry.
        boolean isGameLoading = position >= com.dorvinex.common.controller.GameListController.loadedCount;
        if (isGameLoading) {
            gameRowHolder.infoView.setText(AppResources.StringRes.loading);
            gameRowHolder.info2View.setText(AppResources.StringRes.loading);
        } else if (activity != null && position < source.size()) {
            GameListObject syncGame = source.get(position);
            String white = PgnText.formatNameWithComma(syncGame.white);
            String black = PgnText.formatNameWithComma(syncGame.black);
            String whiteElo = syncGame.eloWhite;
            String blackElo = syncGame.eloBlack;
            String eco = syncGame.eco;
            String result = syncGame.result;
            String event = syncGame.event;
            String date = syncGame.date;
            String annotator = syncGame.annotator;

            // gameNo is zero-based, so game 0 is shown as "1. ". On a tablet with white Elo 2450
            // the buffer then holds "1. <b>" plus the white name and " (2450)"; an Elo that is
            // empty or "?" is left out.
            textBuffer.append(syncGame.gameNo + 1).append(". ").append("<b>").append(white);

            if ((showElo || hideRatings) && !TextUtils.isEmpty(whiteElo)
                    && !"?".equals(whiteElo)) {
                textBuffer.append(' ').append('(').append(whiteElo).append(')');
            }

            // For a game that isGameAllowed rejects, the paid-only text replaces the black name
            // and rating; both branches close the bold tag.
            if (!isGameAllowed(syncGame.gameNo)) {
                textBuffer.append(" - ")
                        .append(activity.getString(AppResources.StringRes.paid_app_only)).append("</b>");
            } else {
                textBuffer.append(" - ").append(black);
                if ((showElo || hideRatings) && !TextUtils.isEmpty(blackElo)
                        && !"?".equals(blackElo)) {
                    textBuffer.append(' ').append('(').append(blackElo).append(')');
                }

                textBuffer.append("</b>");
            }

            // The compact layout renders both lines as HTML and puts the result in bold at the
            // front of the second line, for example "<b>1-0</b> B90, event, date".
            if (showCompactLayout) {
                gameRowHolder.infoView.setText(Html.fromHtml(textBuffer.toString()));
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("<b>");
                textBuffer.append(result).append("</b>").append(' ');
                if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                    textBuffer.append(eco).append(", ");
                }
                textBuffer.append(event).append(", ").append(date);

                gameRowHolder.info2View.setText(Html.fromHtml(textBuffer.toString()));
                textBuffer.delete(0, textBuffer.length());
            } else {
                // The wide layout appends the result to the first line and sets the second line as
                // plain text, with the annotator in brackets when present.
                textBuffer.append(' ');
                textBuffer.append(result);

                gameRowHolder.infoView.setText(Html.fromHtml(textBuffer.toString()));
                textBuffer.delete(0, textBuffer.length());
                // eco is left out when empty or "?", the same placeholder rule as for ratings.
                if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                    textBuffer.append(eco).append(", ");
                }
                textBuffer.append(event).append(", ").append(date);
                if (!TextUtils.isEmpty(annotator)) {
                    textBuffer.append(' ').append('[').append(annotator).append(']');
                }

                gameRowHolder.info2View.setText(textBuffer.toString());
                textBuffer.delete(0, textBuffer.length());
            }

            // The header gets only the number, for example "1. " for gameNo 0.
            textBuffer.append(syncGame.gameNo + 1).append(". ");

            gameRowHolder.headerView.setText(textBuffer.toString());
            textBuffer.delete(0, textBuffer.length());
            // The color is set on every bind in both cases, because a recycled row may still be
            // blue from the current game.
            if (syncGame.gameNo == currentGameNo && !isGameLoading) {
                gameRowHolder.infoView.setTextColor(Color.BLUE);
            } else {
                gameRowHolder.infoView.setTextColor(Color.BLACK);
            }
        }
        // Even rows use the caller-dependent selector and odd rows use white, loading rows
        // included, which gives alternating stripes.
        if (position % 2 == 0) {
            retval.setBackgroundResource(selectorRes);
        } else {
            retval.setBackgroundResource(AppResources.DrawableIds.list_selector_white);
        }

        return retval;
    }

    static class GameRowHolder {
        TextView infoView = null;
        TextView info2View = null;
        TextView headerView = null;

        public GameRowHolder(View row) {
            infoView = (TextView) row.findViewById(AppResources.Ids.tvGameInfo);
            info2View = (TextView) row.findViewById(AppResources.Ids.tvGameInfo2);
            headerView = (TextView) row.findViewById(AppResources.Ids.tvDummyGameHeader);
        }
    }

    /**
     * Keeps the adapter to read searchKey and filterText and to reach the activity;
     * performFiltering runs on Filter's worker thread and publishResults on the UI thread.
     */
    private static class GameFilter extends Filter {
        private GamesBrowserAdapter adapter;

        public GameFilter(GamesBrowserAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Returns the first empty slot, otherwise the slot with the smallest timestamp, where 0
         * counts as unset. For example, timestamps 500, 300 and 900 give index 1: index 0 is taken
         * first, then 300 beats 500, and 900 does not. An empty array gives -1.
         */
        private int findOldestCacheIndex(SearchCache[] searchCaches) {
            int index = searchCaches.length - 1;
            long oldestCacheTime = 0;
            for (int i = 0; i < searchCaches.length; i++) {
                SearchCache searchCache = searchCaches[i];
                if (searchCache == null) {
                    return i;
                }
                long timestamp = searchCache.timestamp;
                if (timestamp < oldestCacheTime || oldestCacheTime == 0) {
                    index = i;
                    oldestCacheTime = timestamp;
                }
            }

            return index;
        }

        /**
         * Looks up matches stored under key, which is the file fingerprint at the only call. If
         * the controller has no array yet, it first tries the file named after the key in the
         * activity's search cache directory, falls back to a new array, and registers the result
         * in the controller. It returns the games list of the first entry with that key, or null.
         * The only call passes a key other than -1, which is the path that fills caches before the
         * loop reads it.
         */
        private List<Integer> findCachedGames(long searchKey) {
            List<Integer> cachedGames = null;
            SearchCache[] caches;
            caches = com.dorvinex.common.controller.GameListController.getSearchCaches();
            if (caches == null) {
                if (searchKey != -1) {
                    String key = String.valueOf(searchKey);
                    caches = (SearchCache[]) FileUtils.readObject(adapter.activity.getSearchCacheDir() + File.separator + key);
                    if (caches == null) {
                        caches = com.dorvinex.common.controller.GameListController.getOrCreateSearchCaches();
                    }
                    com.dorvinex.common.controller.GameListController.setSearchCaches(caches);
                }
            } else {
                caches = com.dorvinex.common.controller.GameListController.getOrCreateSearchCaches();
            }

            for (int i = 0; i < caches.length; i++) {
                SearchCache searchCache = caches[i];
                if (searchCache == null) {
                    continue;
                }
                long searchCacheKey = searchCache.searchKey;
                if (searchCacheKey == searchKey) {
                    cachedGames = searchCache.games;
                    break;
                }
            }
            return cachedGames;
        }

        /**
         * Filters games by queries[queryIndex], then recurses for the next word on the narrowed
         * list, so all words must match. Only the first word opens the PGN file and does the
         * position search; later words see pgnReader null, so loadGame returns null and only the
         * text test applies.
         */
        private List<GameListObject> filterGames(List<GameListObject> games, String[] queries,
                                                 int queryIndex) {
            List<GameListObject> filteredGames = new ArrayList<GameListObject>();
            String query = queries[queryIndex];
            chesspresso.a.a searchGame = null;
            System.currentTimeMillis();
            chesspresso.pgn.c pgnReader = null;
            long searchCacheKey = adapter.activity.getFileFingerprint();
            List<Integer> cachedGames = null;
            // The position path runs only for queryIndex 0 and a searchKey other than both -1 and
            // 6186144174769381545L.
            if (queryIndex == 0 && adapter.searchKey != -1 && adapter.searchKey != 6186144174769381545L) {
                    pgnReader =
                            GamesBrowserActivity.gameController.openPgnFile(GamesBrowserActivity.gameController.currentPath);
                if (searchCacheKey != -1) {
                    cachedGames = findCachedGames(searchCacheKey);
                }
                // With cached indices for this file, only those entries are text-tested and the
                // file is not scanned. The indices come from storeCache and point into the full
                // games list, which is what games is at queryIndex 0.
                if (cachedGames != null) {
                    for (int i = 0; i < cachedGames.size(); i++) {
                        Integer cachedGameNumber = cachedGames.get(i);
                        GameListObject cachedGame = games.get(cachedGameNumber);
                        if (matchesGame(query, cachedGame)) {
                            filteredGames.add(cachedGame);
                        }
                    }
                    if (pgnReader != null) {
                        pgnReader.d();
                    }
                    // Recursion restarts at index 1, and later indices follow from that call's own
                    // recursion.
                    return queries.length > 1 ? filterGames(filteredGames, queries, 1) : filteredGames;
                }
            }
            // Indices in games of entries that matched the position; storeCache may keep them.
            List<Integer> cachableGames = new ArrayList<>();
            int gamesRead = 0;
            for (int i = 0; i < games.size(); i++) {
                GameListObject syncGame = games.get(i);
                // This is called before the text match, so one game is read for every list entry,
                // even an entry that is then skipped. Games that did not parse are left out of the
                // list, so the reader passes them to reach this entry's game number.
                do {
                    // For list entries with gameNo 0, 1 and 3, the first two entries each read
                    // once (gamesRead becomes 1, then 2), and the third reads twice (3, then 4),
                    // so searchGame holds the fourth game read.
                    searchGame = adapter.loadGame(pgnReader);
                } while (++gamesRead <= syncGame.gameNo);
                if (!matchesGame(query, syncGame)) {
                    continue;
                }
                // An entry for which loadGame returned null falls to the else branch and is kept
                // on the text match alone.
                if (adapter.searchKey != -1 && searchGame != null &&
                        adapter.searchKey != 6186144174769381545L) {
                    // walk through the game's moves looking for the searched position
                    searchGame.I();
                    do {
                        long positionHash = searchGame.b().m();
                        if (positionHash == adapter.searchKey) {
                            filteredGames.add(syncGame);
                            // Each match posts a copy of the list so far to the UI thread, so rows
                            // appear while the scan continues and the UI never holds the list this
                            // thread keeps appending to.
                            publishOnUi(new ArrayList<GameListObject>(filteredGames), query);
                            // i indexes games, the full list at this depth, which is how the
                            // cached path reads the indices back.
                            cachableGames.add(i);
                            break;
                        }
                    } while (searchGame.H() && !adapter.activity.isFinishing());
                    if (searchGame.a % 100 == 0) {
                    }
                } else {
                    filteredGames.add(syncGame);
                }
            }
            // Called at every depth; storeCache decides whether anything is kept.
            storeCache(searchCacheKey, cachableGames);
            if (pgnReader != null) {
                pgnReader.d();
            }

            queryIndex++;
            // An empty result stops the recursion, because later words can only narrow the list
            // further.
            if (queryIndex < queries.length && filteredGames.size() > 0) {
                filteredGames =
                        filterGames(new ArrayList<GameListObject>(filteredGames), queries, queryIndex);
            }
            return filteredGames;
        }

        /**
         * count is set to the list size, and values holds the list itself.
         */
        public FilterResults buildResults(final List<GameListObject> filteredGames) {
            FilterResults results = new FilterResults();
            results.values = filteredGames;
            results.count = filteredGames.size();
            return results;
        }

        public void storeCache(long searchCacheKey, List<Integer> cachableGames) {
            // A list is cached only if it is non-empty and the position search is on, the
            // fingerprint is known and there is no text filter, so a cached list is never narrowed
            // by words. With no array yet, one is created and slot 0 is used; otherwise the first
            // empty slot or the oldest slot is replaced.
            if (cachableGames.size() > 0 && adapter.searchKey != -1 && searchCacheKey != -1 &&
                    TextUtils.isEmpty(adapter.filterText)) {
                SearchCache newSearchCache =
                        new SearchCache(searchCacheKey, cachableGames, System.currentTimeMillis());
                int index = 0;
                SearchCache[] searchCaches =
                        com.dorvinex.common.controller.GameListController.getSearchCaches();
                if (searchCaches == null) {
                    searchCaches = com.dorvinex.common.controller.GameListController.getOrCreateSearchCaches();
                    index = 0;
                } else {
                    index = findOldestCacheIndex(searchCaches);
                }
                searchCaches[index] = newSearchCache;
            }
        }

        public void publishOnUi(final List<GameListObject> filteredGames, final String query) {
            // publishResults updates views, so partial results are posted to the UI thread instead
            // of being published from the worker.
            adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FilterResults results = buildResults(filteredGames);
                    publishResults(query, results);
                }
            });
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // filterText is set before scanning, so storeCache sees this run's constraint.
            adapter.filtering = true;
            adapter.filterText = constraint;
            List<GameListObject> games = com.dorvinex.common.controller.GameListController.games;
            FilterResults results = null;
            if (games != null && games.size() > 0) {
                System.currentTimeMillis();
                // The query is lowercased once here for containsIgnoreCase. split(" ") works on
                // single spaces: an empty query gives one empty word that matches any game with a
                // non-null field, and two spaces in a row add such a word.
                String query = constraint.toString().toLowerCase().trim();
                String[] queries = query.split(" ");
                int queryIndex = 0;
                List<GameListObject> filteredGames = filterGames(games, queries, queryIndex);

                results = buildResults(filteredGames);
                adapter.filtering = false;
            } else {
                // With no games loaded, results stays null, and publishResults ignores it.
                adapter.filtering = false;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Skips null results, such as those from an empty game list, and a missing
            // pendingGames.
            if (adapter != null && adapter.activity != null && results != null &&
                    results.values != null
                    && com.dorvinex.common.controller.GameListController.pendingGames != null) {
                adapter.activity.progressBar.setVisibility(View.GONE);
                List<GameListObject> filteredGames = (List<GameListObject>) results.values;
                // The contents of pendingGames are replaced rather than the list object, because
                // getVisibleGames and getCount read that controller list directly.
                com.dorvinex.common.controller.GameListController.pendingGames.clear();

                com.dorvinex.common.controller.GameListController.pendingGames.addAll(filteredGames);
                // Once the activity is finishing, pendingGames is still updated but the list is
                // not redrawn.
                if (!adapter.activity.isFinishing()) {
                    adapter.notifyDataSetChanged();
                    if (results.count == 0) {
                        Context context = adapter.getContext();
                        Toast.makeText(context, AppResources.StringRes.no_games_found, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // The title shows the match count while a filter is active and is passed -1
                    // otherwise.
                    if (adapter.hasSearchFilter()) {
                        adapter.activity.updateTitle(GamesBrowserActivity.gameController.currentPath, results.count);
                    } else {
                        adapter.activity.updateTitle(GamesBrowserActivity.gameController.currentPath, -1);
                    }
                }
            }
        }
    }
}
