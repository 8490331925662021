/*
 * Backs a list of live chess games and filters it by search text. getView inflates or reuses a row
 * and fills it with the result, player names, opening code, event text and a spoken description.
 * It then passes the game to bindBoard, which draws the final position on a small board and caches
 * games by row position. allGames keeps the full list and games holds what is shown. GameFilter
 * searches allGames, swaps games, and clears the position-keyed cache so rows do not reuse games
 * from old positions. getDisplayTrnCode serves both rows and filter, so a search matches the same
 * tournament text the row shows.
 */
package com.dorvinex.live.ui;

import android.content.SharedPreferences;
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

import androidx.core.content.ContextCompat;

import com.dorvinex.common.controller.SquareUtil;
import com.dorvinex.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import chesspresso.move.Move;
import chesspresso.position.j_2;
import game.model.ChessGame;
import shared.ui.util.ScreenUtils;

public class LiveGameListAdapter extends BaseAdapter implements Filterable {
   /**
    * Supplies the inflater, context, strings, selection lookup and the tourney name map.
    */
   private LiveGamesFragment host;
   /**
    * The list currently shown. It is replaced by filter results, while allGames stays the search
    * source.
    */
   private List<PgnVO> games;
   private List<PgnVO> allGames;
   private LayoutInflater inflater;
   private GameFilter gameFilter = new GameFilter();
   /**
    * Shared scratch buffer for one name's markup. It is emptied after each use so white's text
    * never leaks into black's.
    */
   StringBuilder htmlBuilder = new StringBuilder();
   private final boolean tablet;
   /**
    * True only on narrow screens that are not tablets. In that case commas in names become line
    * breaks.
    */
   private final boolean multiLineNames;
   /**
    * Reused across rows and emptied at the start of every getView call.
    */
   private StringBuilder descriptionBuilder = new StringBuilder();
   /**
    * Read once in the constructor, so later preference changes only apply to a new adapter.
    */
   private final int boardColor;
   private final int highlightType;
   // access-ordered cache that keeps at most the 40 most recently shown games
   Map<Integer, ChessGame> gameCache = new LinkedHashMap<Integer, ChessGame>(41, 0.75f, true) {
      // Runs after each put. Because the map is access-ordered, a 41st key makes size() 41 > 40
      // and the least recently read or written position is evicted.
      protected boolean removeEldestEntry(Map.Entry eldest) {
         return size() > 40;
      }
   };

   /**
    * Holds the row's views, looked up once per inflated row and kept as the row's tag.
    */
   class RowHolder {
      public TextView resultView;
      public TextView whiteView;
      public TextView blackView;
      public TextView eventView;
      public TextView ecoView;
      public BoardView boardView;

      public RowHolder(View itemView) {
         resultView = (TextView) itemView.findViewById(R.id.tvResult);
         whiteView = (TextView) itemView.findViewById(R.id.tvWhite);
         blackView = (TextView) itemView.findViewById(R.id.tvBlack);
         eventView = (TextView) itemView.findViewById(R.id.tvEventName);
         ecoView = (TextView) itemView.findViewById(R.id.tvEco);
         boardView = itemView.findViewById(R.id.boardView);
      }
   }
   /**
    * host must be assigned first, because isTablet and computeMultiLine both read it.
    */
   public LiveGameListAdapter(LiveGamesFragment fragmentHost, List<PgnVO> listOfGames) {
      this.host            = fragmentHost;
      tablet               = isTablet(host);
      multiLineNames       = computeMultiLine();
      setGames(listOfGames);
      inflater             = host.getLayoutInflater();

      // defaults for the board colour and square highlight preferences
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(host.requireContext());
      // Preferences are stored as strings. They are parsed here with defaults 7 and 0, and a
      // non-numeric stored value throws NumberFormatException.
      boardColor           = Integer.parseInt(sp.getString("key_color", String.valueOf(7)));
      highlightType        = Integer.parseInt(sp.getString("key_sq_highlight", String.valueOf(0)));
   }
   private boolean isTablet(LiveGamesFragment host) {
      return host.getResources().getBoolean(R.bool.isTablet);
   }
   @Override
   public int getCount() { return games == null ? 0 : games.size(); }
   @Override
   public Filter getFilter() { return gameFilter; }
   @Override
   public Object getItem(int position) { return games.get(position); }
   @Override
   public long getItemId(int position) {
      return 0;
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      // Empties the description left over from the previous row.
      descriptionBuilder.delete(0, descriptionBuilder.length());
      long start = System.currentTimeMillis();
      int rowCount = games.size();
      // An out-of-range position returns convertView without binding it.
      if (null != games  && rowCount > 0 && position < rowCount) {
         // reuse row views
         if (rowView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            rowView = inflater.inflate(R.layout.row_add_games, parent, false);
            // configure view holder
            RowHolder viewHolder = new RowHolder(rowView);
            rowView.setTag(viewHolder);

         }
         // fill data
         RowHolder holder          = (RowHolder) rowView.getTag();
         PgnVO g                   = games.get(position);
         ChessGame game            = g.game;
         final int gameHash        = game.getGameHash();
         // A game counts as selected when the host finds its hash (index other than -1). The
         // outcome is also written back onto the PgnVO as 1 or 0.
         boolean isSelected        = host.getSelectedIndex(gameHash) != -1;
         if (isSelected) {
            rowView.setBackgroundColor(ContextCompat.getColor(host.requireContext(), R.color.very_light_orange_transparent));
            g.isSelected = 1;
         } else {
            // Resets to transparent because a recycled row may still carry a previous game's
            // highlight.
            rowView.setBackgroundColor(0);
            g.isSelected = 0;
         }

         String result = game.getResultStr();
         // Draws are shortened to "1/2" for the result column, and the shortened value also feeds
         // the accessibility text.
         if ("1/2-1/2".equals(result)) {
            result = "1/2";
         }
         holder.resultView.setText(result);
         String white = game.getWhite();
         // For example, "Lastname, First" becomes "Lastname<br> First" on narrow screens.
         white = multiLineNames ? white.replace(",", "<br>") : white;
         htmlBuilder.append("<b>").append(white);
         // Details are added only on tablets and only when non-empty. They go on a second line
         // after the bold is closed.
         if (!TextUtils.isEmpty(game.getWhiteDetails()) && tablet) {
            htmlBuilder.append("</b>").append("<br>").append(game.getWhiteDetails());
         }
         holder.whiteView.setText(Html.fromHtml(htmlBuilder.toString()));
         htmlBuilder.delete(0, htmlBuilder.length());

         String black = game.getBlack();
         black =  multiLineNames ? black.replace(",", "<br>") : black;
         htmlBuilder.append("<b>").append(black);
         if (!TextUtils.isEmpty(game.getBlackDetails()) && tablet) {
            htmlBuilder.append("</b>").append("<br>").append(game.getBlackDetails());
         }

         holder.blackView.setText(Html.fromHtml(htmlBuilder.toString()));
         htmlBuilder.delete(0, htmlBuilder.length());

         // The row position is kept on the result view.
         holder.resultView.setTag(position);

         String eco = game.getEco();
         holder.ecoView.setText(eco);
         String event = game.getRound();

         // A non-empty parent round takes the place of the game's own round in the event label.
         if (!TextUtils.isEmpty(g.parentRound)) {
            event = g.parentRound;
         }

         String trnCode        = getDisplayTrnCode(g);
         // For example, round "5" and tournament "Open A" display as "(5) Open A".
         holder.eventView.setText("(" + event + ") " + trnCode);
         bindBoard(position, holder, game);
         CharSequence colorResult = com.dorvinex.common.util.AccessibilityUtil.getResultDescription(host.requireContext(), result);
         if (isSelected) {
            descriptionBuilder.append(host.getString(R.string.acc_selected)).append('.');
         }
         // The order is: optional selected marker, white, "versus", black, spoken result, opening
         // code, round, then tournament. Names are taken from the views, so the rendered text is
         // used rather than the markup.
         descriptionBuilder.append(holder.whiteView.getText()).append(" ").append(host.getString(R.string.acc_versus)).append(" ").append(holder.blackView.getText()).append(". ").append(colorResult).append(". ");
         descriptionBuilder.append(holder.ecoView.getText()).append('.').append(host.getString(R.string.acc_round)).append(event)
                 .append(trnCode);
         rowView.setContentDescription(descriptionBuilder.toString());
      }

      return rowView;
   }
   /**
    * Shows the game's last position on the row's board. A game already cached for this position is
    * used in place of the argument; otherwise the argument is cached. This is why the cache must
    * be cleared whenever positions start to mean other games.
    */
   private void bindBoard(int position, RowHolder holder, ChessGame game) {
      long start = System.currentTimeMillis();

      try {
         Integer pos = Integer.valueOf(position);

         if (gameCache.containsKey(pos)) {
            game = gameCache.get(pos);
         } else if (null != game) {
            gameCache.put(pos, game);
         }

         if (null != game) {
            // Moves the shared game object to its end, so the board always shows the latest
            // position.
            game.goToEnd();
            j_2 pos1 = game.getPosition();
            String fen = pos1.r();
            // The position's string form is turned into a byte grid by FenUtil. The grid is
            // flipped when the point of view is "Black".
            byte[] _grid = com.dorvinex.common.util.FenUtil.toBoard(fen);
            String POV    = com.dorvinex.common.util.FenUtil.getPointOfView(fen);
            if ("Black".equals(POV)) {
               _grid = com.dorvinex.common.util.FenUtil.flip(_grid);
            }

            BoardView board        = holder.boardView;
            Move curMove = pos1.t0();
            // When the position yields a move, both of its squares are converted by SquareUtil and
            // highlighted. Otherwise -1, -1 is passed to highlightSquares.
            if (null != curMove) {
               int[] src        = SquareUtil.toCoordinates(curMove.d(), false);
               int[] dest       = SquareUtil.toCoordinates(curMove.q(), false);
               board.highlightMove(src[0], src[1], dest[0], dest[1]);
            } else {
               board.highlightSquares(-1, -1);
            }

            // Board colour and highlight type come from the preferences read in the constructor.
            board.setColor(boardColor);
            board.setSquareHighlightType(highlightType);
            board.setPosition(_grid);
            board.setTag(Integer.valueOf(position));
            board.setVisibility(View.VISIBLE);
         }
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }
   }
   private boolean computeMultiLine() {
      return !isTablet(host) && ScreenUtils.isNarrowScreen(host.getActivity());
   }
   /**
    * Both references point to the same list until a filter result replaces games.
    */
   public void setGames(List<PgnVO> games) {
      this.games        = games;
      this.allGames     = games;
   }
   /**
    * Must run whenever the list changes, because cache keys are row positions.
    */
   public void clearCache() {
      if (null != gameCache) {
         this.gameCache.clear();
      }
   }
   private class GameFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
         // The query is lower-cased once and matched as a substring against black, white, opening
         // code, result and tournament text. For example, "b2" matches opening code "B20". An
         // empty query matches every game.
         String searchCriteria = constraint.toString().toLowerCase();
         FilterResults results = new FilterResults();
         // Always searches allGames, so a wider query after a narrower one can find games again.
         List<PgnVO> list = allGames;
         ArrayList<PgnVO> filterList = new ArrayList<>(list.size());
         for (int i = 0; i < list.size(); i++) {
            PgnVO pgnVO = list.get(i);
            ChessGame game = pgnVO.game;
            String trnCode = getDisplayTrnCode(pgnVO).toLowerCase();

            if ( game.getBlack().toLowerCase().contains(searchCriteria) ||
                    game.getWhite().toLowerCase().contains(searchCriteria) ||
                    game.getEco().toLowerCase().contains(searchCriteria) ||
                    game.getResultStr().toLowerCase().contains(searchCriteria) ||
                    trnCode.contains(searchCriteria))
            {
               filterList.add(pgnVO);
            }
         }
         results.values = filterList;
         results.count = filterList.size();
         return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
         // Filter calls this on the UI thread with the list built in performFiltering. Rows now
         // map to new positions, so the cache is dropped before the list view is told to redraw.
         games = (ArrayList<PgnVO>) results.values;
         clearCache();
         notifyDataSetChanged();
      }
   }

   /**
    * Resolves the tournament label. A code found in the host's name map gives the mapped name;
    * otherwise a non-empty game event is used; otherwise the raw code is returned.
    */
   public String getDisplayTrnCode(PgnVO vo) {
      String result = vo.trnCode;
      ChessGame game = vo.game;
      HashMap<String, String> tourneyMap = host.tourneyNames;

      if (null != tourneyMap && tourneyMap.containsKey(result)) {
         result = tourneyMap.get(result);
      } else if (!TextUtils.isEmpty(game.getEvent())) {
         result = game.getEvent();
      }

      return result;
   }
}
