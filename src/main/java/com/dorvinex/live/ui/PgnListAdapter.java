/*
 * Adapter for the live games list. Each row shows the result, bold player names (with Elo on
 * tablets), the ECO code, a "(round) event" line and a small board parsed from the game's PGN
 * text. Rows whose game id the activity reports as selected get an orange background. The filter
 * matches names, ECO, result and event title against allGames and swaps the shown games list,
 * while parsed boards are cached by row position in an LRU map.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PgnListAdapter extends BaseAdapter implements Filterable {
    /**
     * Colour and highlight type come from preferences stored as strings, hence parseInt, with
     * defaults 7 and 0. They are read once in the constructor, so a later preference change needs
     * a new adapter.
     */
    private final int highlightType;
    private final int color;
    private final boolean showElo;
    private final boolean compactNames;
    /**
     * games is what the rows show; allGames is the unfiltered list that every filter pass starts
     * from.
     */
    private List<PgnVO> games;
    private List<PgnVO> allGames;
    private GamesFilter filter = new GamesFilter();
    private LayoutInflater inflater;
    private LiveGamesListActivity activity;
    /**
     * getView is the only user, and it empties the buffer after each name so the next text starts
     * clean.
     */
    StringBuilder textBuffer = new StringBuilder();
    List<Integer> boardIndexes = new ArrayList<>();
    List<Integer> moveIndexes = new ArrayList<>();

    // access-ordered cache of parsed games, keeps the 40 most recently used
    Map<Integer, chesspresso.a.a> boardCache = new LinkedHashMap<Integer, chesspresso.a.a>(41, .75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 40;
        }
    };


    static class ViewHolder {

        public TextView result;
        public TextView eventName;
        public TextView white;
        public TextView black;
        public TextView eco;
        public BaseBoardView boardView;

        public ViewHolder(View v) {
            result = (TextView) v.findViewById(R.id.tvResult);
            white = (TextView) v.findViewById(R.id.tvWhite);
            black = (TextView) v.findViewById(R.id.tvBlack);
            eventName = (TextView) v.findViewById(R.id.tvEventName);
            eco = (TextView) v.findViewById(R.id.tvEco);
            boardView = (BaseBoardView) v.findViewById(R.id.boardView);
        }
    }

    public PgnListAdapter(LiveGamesListActivity activity, List<PgnVO> pgnList) {
        this.activity = activity;
        // showElo holds on tablets only, and compactNames only on phones in portrait. Both are
        // fixed when the adapter is built, so an orientation change reaches them only through a
        // new adapter.
        this.showElo = isTablet(activity);
        this.compactNames = useCompactNames();
        setGames(pgnList);
        inflater = activity.getLayoutInflater();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        color = Integer.parseInt(preferences.getString("key_color", String.valueOf(7)));
        highlightType = Integer.parseInt(preferences.getString("key_sq_highlight", String.valueOf(0)));

    }


    /**
     * Boards are cached by row position in games, not by game id. After setGames, a
     * cached position can belong to a different game until clearBoardCache is called.
     */
    private void showBoard(final int position, final ViewHolder holder, PGN game) {
        chesspresso.a.a parsedGame = null;
        System.currentTimeMillis();

        try {

            if (false) {
                throw (PGNSyntaxError) null;
            }
            Integer boardIndex = position;

            if (boardCache.containsKey(boardIndex)) {
                parsedGame = boardCache.get(boardIndex);
            } else {
                // On a cache miss the PGN is turned back into text and parsed again. Only a
                // non-null parse is cached, so a parse that yields null is retried on the next
                // bind.
                ByteArrayInputStream is = new ByteArrayInputStream(game.toString().getBytes(PgnBoardController.utf8Charset));

                parsedGame = new chesspresso.pgn.c(is, null,
                        PgnBoardController.utf8Charset).c();
                if (parsedGame != null) {
                    boardCache.put(boardIndex, parsedGame);
                }
            }
            if (parsedGame != null) {
                parsedGame.J();

                chesspresso.position.j position2 = parsedGame.b();

                String fen = position2.o();
                byte[] pieces = BoardUtil.parseBoard(fen);
                String toMove = BoardUtil.sideToMove(fen);

                // When BoardUtil reports Black to move, the piece array is flipped before it is
                // drawn.
                if ("Black".equals(toMove))
                    pieces = BoardUtil.flipBoard(pieces);
                BaseBoardView boardView = holder.boardView;
                chesspresso.move.a move = position2.C();
                // With a move, its from and to squares are highlighted after conversion by
                // squareToCoords; without one, the selection is cleared with (-1, -1).
                if (move != null) {
                    int x1 = move.b();
                    int y1 = move.c();
                    int[] from = PgnBoardController.squareToCoords(x1, false);
                    int[] to = PgnBoardController.squareToCoords(y1, false);

                    boardView.setHighlights(from[0], from[1], to[0], to[1]);
                } else {
                    boardView.setSelectedSquare(-1, -1);

                }
                boardView.setColor(color);
                boardView.setSquareHighlightType(highlightType);
                boardView.setPieces(pieces);

                // The row position is stored on the board view so it can be read back from the
                // view.
                boardView.setTag(Integer.valueOf(position));
                boardView.setVisibility(View.VISIBLE);


            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            holder.boardView.setVisibility(View.INVISIBLE);
        } catch (PGNSyntaxError pgnSyntaxError) {
            pgnSyntaxError.printStackTrace();
            holder.boardView.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            holder.boardView.setVisibility(View.INVISIBLE);
        }
    }


    private boolean isTablet(LiveGamesListActivity activity) {
        Resources res = activity.getResources();
        boolean isTablet = res.getBoolean(R.bool.isTablet);
        return isTablet;
    }

    private boolean useCompactNames() {
        boolean out = false;
        if (!isTablet(activity)) {
            out = CommonUtils.isPortrait((Context) activity);
        }
        return out;
    }

    public String getEventTitle(PgnVO vo) {
        String tagEvent = vo.trnCode;
        PGN pgnItem = vo.pgn;


        // Title order of preference: the activity's nameMap entry for trnCode, then the PGN event
        // tag if it is non-empty, then trnCode itself.
        if (activity.nameMap != null && activity.nameMap.containsKey(tagEvent)) {
            tagEvent = activity.nameMap.get(tagEvent);
        } else if (!TextUtils.isEmpty(pgnItem.event)) {
            tagEvent = pgnItem.event;

        }
        return tagEvent;
    }

    public void clearBoardCache() {
        if (boardCache != null)
            boardCache.clear();
    }

    public void setGames(List<PgnVO> g) {
        // Both lists are reset, so any filter in effect is dropped and every game shows again.
        games = g;
        allGames = g;
    }

    public int getCount() {
        return games.size();
    }

    public Object getItem(int position) {
        return games.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        System.currentTimeMillis();

        int size = games != null ? games.size() : 0;
        // For an empty list or an out-of-range position, convertView is returned unchanged, and it
        // may be null.
        if (games == null || size <= 0 || pos >= size) return convertView;
        View vi = convertView;

        if (vi == null) {
            vi = inflater.inflate(R.layout.row_add_games, parent, false);
            vi.setTag(new ViewHolder(vi));
        }
        ViewHolder viewHolder = (ViewHolder) vi.getTag();
        final PgnVO pgnVO = games.get(pos);

        PGN pgn = pgnVO.pgn;
        int id = pgn.fcGameId;

        // indexOfSelected gives -1 for an unselected game. isSelected is written back onto the
        // PgnVO so the item matches its highlight.
        int position = activity.indexOfSelected(id);
        if (position != -1) {
            // Context.getColor exists from API 23 (M); earlier releases go through
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vi.setBackgroundColor(activity.getColor(R.color.very_light_orange_transparent));
            } else {
                vi.setBackgroundColor(activity.getResources().getColor(R.color.very_light_orange_transparent));
            }

            pgnVO.isSelected = 1;
        } else {
            vi.setBackgroundColor(Color.TRANSPARENT);
            pgnVO.isSelected = 0;
        }

        String result = pgn.result;
        // Only the draw result is shortened, to "1/2"; every other result string is shown as is.
        if ("1/2-1/2".equals(result)) {
            result = "1/2";
        }
        viewHolder.result.setText(result);

        String white = pgn.white;
        if (compactNames) {
            // Example: "Last, First" becomes "Last\n First" before the text is passed through
            // Html.fromHtml.
            white = white.replace(',', '\n');
        }
        textBuffer.append("<b>").append(white);
        // The Elo line is added after a <br> only on tablets and only when the game has a
        // non-empty Elo.
        if (!(TextUtils.isEmpty(pgn.eloWhite)) && showElo)
            textBuffer.append("</b>").append("<br>").append(pgn.eloWhite);

        viewHolder.white.setText(Html.fromHtml(textBuffer.toString()));
        textBuffer.delete(0, textBuffer.length());
        String black = pgn.black;
        if (compactNames) {
            black = black.replace(',', '\n');
        }
        textBuffer.append("<b>").append(black);
        if (!(TextUtils.isEmpty(pgn.eloBlack)) && showElo)
            textBuffer.append("</b>").append("<br>").append(pgn.eloBlack);
        viewHolder.black.setText(Html.fromHtml(textBuffer.toString()));

        textBuffer.delete(0, textBuffer.length());
        String eco = pgn.eco;
        // The row position is kept on the result view as a tag.
        viewHolder.result.setTag(Integer.valueOf(pos));

        viewHolder.eco.setText(eco);

        String roundInfo = pgn.round;
        // A non-empty parentRound replaces the PGN round. Example: round "5" and title "Open" give
        // "(5) Open".
        if (!TextUtils.isEmpty(pgnVO.parentRound))
            roundInfo = pgnVO.parentRound;
        String eventName = getEventTitle(pgnVO);
        viewHolder.eventName.setText("(" + roundInfo + ") " + eventName);
        showBoard(pos, viewHolder, pgn);

        return vi;
    }

    public Filter getFilter() {
        return filter;
    }


    private class GamesFilter extends Filter {
        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
         * the games list is only swapped on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lower-cased, so matching ignores case. An empty constraint is
            // contained in every string, so it keeps all games.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Reading allGames means each query filters the full list, not the previous result.
            List<PgnVO> original = allGames;

            int count = original.size();
            ArrayList<PgnVO> filteredItems = new ArrayList<PgnVO>(count);

            for (int i = 0; i < original.size(); i++) {
                PgnVO item = original.get(i);
                PGN pgn = item.pgn;
                String tagEvent = getEventTitle(item);
                tagEvent = tagEvent.toLowerCase();

                if (pgn.black.toLowerCase().contains(constraint) || pgn.white.toLowerCase().contains(constraint) || pgn.eco.toLowerCase().contains(constraint) || pgn.result.toLowerCase().contains(constraint) || tagEvent.contains(constraint)) {
                    filteredItems.add(item);
                }
            }
            result.values = filteredItems;
            result.count = filteredItems.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only games is replaced; allGames keeps the full list. The position-keyed board cache
            // is cleared, since positions now belong to other games.
            games = (ArrayList<PgnVO>) results.values;
            clearBoardCache();
            notifyDataSetChanged();
        }
    }
}
