/*
 * A RecyclerView adapter that draws each PGN in games as a small board with player names, flags,
 * ratings or federations, clocks and the result. Parsing is lazy: bindBoard parses on demand
 * through loadAndStore and caches the BoardData in boards, while preloadAhead parses the next
 * three games and marks them in preloadMask. boards is allocated once, on the first bind, with
 * games.size() slots; positions beyond its length are parsed on every bind and never cached. When
 * the listener is a WatchListFragment, a long press opens an action mode in which board taps
 * toggle entries in selectedPositions, shown as a white border.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.chess.MoveDescriber;
import com.dorvinex.common.chess.PgnText;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.fed.EmojiVO;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.LivePGNController;
import com.dorvinex.live.purchase.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MultiBoardAdapter extends RecyclerView.Adapter implements OnClickListener {
    private final String tourneyKey;
    private final int boardMode;
    private AppCompatActivity activity = null;
    private final LayoutInflater inflater;
    /**
     * These are static, so every adapter instance shares the values last read by loadPreferences.
     */
    private static int squareHighlight;
    private static int boardColor;
    /**
     * Holds Integer positions whose board border is drawn white while the action mode is open.
     */
    List<Integer> selectedPositions =  new ArrayList<Integer>();
    public OnBoardClickListener boardClickListener;
    /**
     * Each slot matches games by index; a null slot means not yet parsed, or parsing failed.
     */
    public BoardData[] boards;
    private final StringBuilder textBuilder;
    /**
     * One builder is shared by all text views. Each user empties it after setText, so the next
     * view does not inherit earlier text.
     */
    private SpannableStringBuilder spannableBuilder;
    private final Hashtable<String, EmojiVO> emojiByFed;
    /**
     * Together with animated, this lets animateIn play only for rows beyond the furthest one
     * already animated.
     */
    private int lastAnimatedPosition;
    private boolean animated;
    private final RelativeSizeSpan sizeSpan;
    private ForegroundColorSpan highlightSpan;
    List<PgnVO> games = new ArrayList<PgnVO>();
    // one bit per board index that has already been scheduled for preloading
    public volatile long preloadMask;
    private int viewMode;

    /**
     * Loads the emoji table and the board preferences, and creates the clock highlight span once
     * for reuse on every bind.
     */
    public MultiBoardAdapter(android.support.v7.app.AppCompatActivity activity,
                             OnBoardClickListener boardClickListener, String tourneyKey, int boardMode, int viewMode) {
        super();
        this.activity = activity;
        this.tourneyKey = tourneyKey;
        this.boardMode = boardMode;
        this.viewMode = viewMode;
        System.currentTimeMillis();

        emojiByFed = AppUtils.loadEmojis(activity);
        this.boardClickListener = boardClickListener;
        inflater = LayoutInflater.from(activity);

		loadPreferences(activity);

        textBuilder = new StringBuilder();
        spannableBuilder = new SpannableStringBuilder();
        int highlightFg = activity.getResources().getColor(R.color.clock_notation_highlight);
        sizeSpan = new RelativeSizeSpan(1.3f);
        highlightSpan = new ForegroundColorSpan(highlightFg);
    }

    private BoardData getBoard(final PgnVO pgnVO, final int index) {
        return loadAndStore(pgnVO, index);
    }

    /**
     * Returns the emoji followed by the country name. It returns null when the id is empty, has no
     * table entry, or its entry has an empty countryName.
     */
    public static String countryFlag(String id, final Hashtable<String, EmojiVO> emojis) {
        String flag = null;
        if (!TextUtils.isEmpty(id)) {
            EmojiVO emojiVO = emojis.get(id);
            if (emojiVO != null) {
                if (!TextUtils.isEmpty(emojiVO.countryName)) {
                    flag = emojiVO.emoji + emojiVO.countryName;
                }
            }
        }
        return flag;
    }

    /**
     * v must be a BaseBoardView tagged with its Integer position inside a LinearLayout. Selecting
     * paints the container white; deselecting restores the board's border colour.
     */
    private void toggleSelection(View v) {
        BaseBoardView boardView = (BaseBoardView) v;
        Integer position = (Integer) boardView.getTag();
        LinearLayout boardContainer = (LinearLayout) boardView.getParent();
        if (selectedPositions.contains(position)) {
            boardContainer.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));
            // position is an Integer, so remove(Object) deletes by value; an int here would delete
            // by index instead.
            selectedPositions.remove(position);
        } else {
            boardContainer.setBackgroundColor(Color.WHITE);
            selectedPositions.add(position);
        }
    }

    @Override
    public int getItemCount() {
        return games != null ? games.size() : 0;
    }

    /**
     * The PGN text's bytes, in the platform charset, go to the chesspresso.pgn.c reader. When its
     * c() yields an object, J() is called on it before the clocks are read. Returns null on a
     * syntax or IO error or when c() yields null, and bindBoard then draws a blank row.
     */
    public BoardData parseBoard(PgnVO pgnVO) {
        BoardData board = null;
        final String pgnStr = pgnVO.pgn.toString();
        ByteArrayInputStream s = new ByteArrayInputStream(pgnStr.getBytes());
        chesspresso.pgn.c reader = new chesspresso.pgn.c(s, null);
        try {
            chesspresso.a.a game = reader.c();
            if (game != null) {
                game.J();
                String[] clocks = getClocks(pgnStr, game);
                board = new BoardData(game, clocks);
            }
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return board;
    }

    /**
     * Example: binding rows 0, 1 and 2 animates each one, but scrolling back to row 1 does not,
     * because 1 is not greater than 2.
     */
    private void animateIn(final View v, final int pos) {
        if (pos > lastAnimatedPosition || !animated) {
            animated = true;
            Animation a = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            v.startAnimation(a);
            lastAnimatedPosition = pos;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * The row is inflated with a null root, so the layout_ attributes on its root element are not
     * applied against parent.
     */
    public BoardViewHolder inflateHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.row_multi_board, null);
        return  new BoardViewHolder(v, this);
    }

    /**
     * Clears any earlier drawable first, so a recycled view does not keep a stale flag. The region
     * is looked up as a drawable of the same name in lower case (for example "NOR" becomes "nor");
     * if no such drawable exists, no flag is shown.
     */
    public static void setFlagDrawable(final TextView tvWhite, final String region, final Context context) {
        tvWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (!TextUtils.isEmpty(region)) {
            int id = context.getResources().getIdentifier(region.toLowerCase(), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable dr = context.getResources().getDrawable(id);
                dr.setBounds(0, 0, 0, tvWhite.getMeasuredHeight());
                tvWhite.setCompoundDrawablePadding(4);
                tvWhite.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
            }
        }
    }

    /**
     * Prefers the clock data found by readClockInfo. It falls back to the WhiteClock and
     * BlackClock tags only when both are non-empty; otherwise it returns null.
     */
    private String[] getClocks(final String pgnStr, final chesspresso.a.a game) {
        String[] annotation = PgnBoardController.readClockInfo(pgnStr, game);
        if (annotation == null) {
            String wclk = game.a("WhiteClock");
            String bclk = game.a("BlackClock");
            if (!TextUtils.isEmpty(wclk) && !TextUtils.isEmpty(bclk)) {
                annotation = new String[] {wclk, bclk};
            }
        }
        return annotation;
    }

    /**
     * Returns the raw PGN text until a parsed board is cached. After that, the game is serialised
     * again, with clock annotations added first when the text has no "[%clk " comment but clocks
     * were found, for example from the clock tags.
     */
    public String getPgnText(final int pos, final PGN pgn) {
        String text = pgn.toString();
        if (boards != null && boards[pos] != null) {
            BoardData boardData = boards[pos];
            chesspresso.a.a game = boardData.game;

            if (game != null) {
                String[] clocks = boardData.clocks;
                if (!text.contains("[%clk ") && clocks != null) {
                    AppUtils.annotateClockTimes(clocks,  game);
                }
                text = PgnBoardController.toPgn(game);
            }
        }
        return text;
    }

    public interface OnBoardClickListener {
        void onBoardClick(View view);
    } 

    /**
     * Ignored while boards is unallocated or when pos is past its end.
     */
    public void setBoard(final int pos, final BoardData boardData) {
        if (boards != null && pos < boards.length) {
            this.boards[pos] = boardData;
        }
    }

    /**
     * The preferences are stored as strings, so they are parsed; a non-numeric value throws
     * NumberFormatException.
     */
    public void loadPreferences(Context context) {
        SharedPreferences sharedPreferences =	PreferenceManager.getDefaultSharedPreferences(context);
        boardColor = Integer.parseInt(sharedPreferences.getString("key_color", String.valueOf(7)));
        squareHighlight = Integer.parseInt(sharedPreferences.getString("key_sq_highlight", String.valueOf(0)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBoard((BoardViewHolder) holder, position);
    }

    /**
     * The list position comes from the view's tag, while pos is passed to the fragment unchanged.
     * The enter transition needs API 19 and the explode exit needs API 21.
     */
    public void openBoard(View view, int pos, boolean showRound) {
        int position = (Integer) view.getTag();
        if (games != null && position < games.size()) {
            PgnVO p = games.get(position);
            String pgn = getPgnText(position, p.pgn);

            LinearLayout v = (LinearLayout) view.getParent().getParent();
            TextView whiteName = (TextView) v.findViewById(R.id.tvWhite);
            LinearLayout boardContainer = (LinearLayout) v.findViewById(R.id.parentBlack);
            android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            AnalysisBoardFragment f = AnalysisBoardFragment.newInstance(pgn, -1,
                    p.trnCode, pos, p.lastModified, -1, tourneyKey, boardMode, false,
                    false, viewMode, showRound);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Transition transition = TransitionInflater.from(activity.getApplicationContext())
                        .inflateTransition(R.transition.board_transform);
                f.setEnterTransition(transition);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transition = TransitionInflater.from(activity.getApplicationContext())
                            .inflateTransition(android.R.transition.explode);
                    f.setExitTransition(transition);
                }
            }
            transaction.replace(R.id.content_frame, f, "anbofrag");
            transaction.addToBackStack(null);
            transaction.commit();
            // Stores the text handed to the fragment, which may now carry clock annotations, so
            // the next open starts from it.
            p.pgn = LivePGNController.parsePgn(pgn);
        }
    }

    public void clearItemAnimation(BoardViewHolder holder) {
        holder.clearAnimation2();
    }

    /**
     * Reuses the cached BoardData or parses it now. It then colours the names by result, writes
     * names with flags, writes rating or federation plus clock, highlights the last move, and sets
     * the pieces and the spoken description. The name rows are tagged with pos because onClick
     * reads the position from them.
     */
    public void bindBoard(final BoardViewHolder holder, final int pos) {
        if (games != null && games.size() > 0 && pos < games.size()) {
            if (boards == null) {
                boards = new BoardData[games.size()];
            }

            BoardData boardData = null;
            if (pos < boards.length && boards[pos] != null) {
                boardData = boards[pos];
            }
            if (boardData == null) {
                final PgnVO vo = games.get(pos);
                boardData = loadAndStore(vo, pos);
            }
            // A game that does not parse is not drawn; its views still carry its position for taps.
            if (boardData == null) {
                holder.whiteNameView.setText("");
                holder.blackNameView.setText("");
                setFlagDrawable(holder.whiteNameView, null, activity);
                setFlagDrawable(holder.blackNameView, null, activity);
                holder.resultView.setText("");
                holder.resultView.setContentDescription(null);
                holder.whiteSubView.setText("");
                holder.blackSubView.setText("");
                holder.boardView.setSelectedSquare(-1, -1);
                holder.boardView.setPieces(new byte[64]);
                holder.boardView.setContentDescription(null);
                holder.boardView.setTag(pos);
                // Even a blank row must show its selection state, because recycled views keep the
                // old background.
                updateSelectionColor(holder.boardView);
                ((View) holder.whiteNameView.getParent()).setTag(pos);
                ((View) holder.blackNameView.getParent()).setTag(pos);
                return;
            }

            LinearLayout parent = holder.boardContainer;
            BaseBoardView boardView = holder.boardView;
            // Applied on every bind because the static preference values may have changed since
            // this view was last drawn.
            boardView.setColor(boardColor);
            parent.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));
            boardView.setSquareHighlightType(squareHighlight);

            TextView whiteName = holder.whiteNameView;
            TextView blackName = holder.blackNameView;
            TextView resultView = holder.resultView;
            TextView whiteSub = holder.whiteSubView;
            TextView blackSub = holder.blackSubView;
            String[] clocks = boardData.clocks;
            chesspresso.a.a game = boardData.game;
            chesspresso.position.j pos2 = game.b();
            String fenStr = pos2.o();
            // The pieces come from the position string returned by o(). They are flipped when
            // BoardUtil reports that Black is to move.
            byte[] p = BoardUtil.parseBoard(fenStr);
            boolean flip = "Black".equals(BoardUtil.sideToMove(fenStr));
            p = flip ? BoardUtil.flipBoard(p) : p;
            chesspresso.move.a move = pos2.C();
            final String whiteNameStr = game.j();
            final String blackNameStr = game.k();

            String outCome = game.l();
            // A draw is shown as "½-½" with both names white. Otherwise the name coloured
            // tourney_status_bar depends on p(): 0 selects the white player, 2 the black player,
            // and any other value leaves both names white.
            if ("1/2-1/2".equals(outCome)) {
                outCome = "½-½";
                whiteName.setTextColor(activity.getResources().getColor(android.R.color.white));
                blackName.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else if (game.p() == 0) {
                whiteName.setTextColor(activity.getResources().getColor(R.color.tourney_status_bar));
                blackName.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else if (game.p() == 2) {
                blackName.setTextColor(activity.getResources().getColor(R.color.tourney_status_bar));
                whiteName.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                whiteName.setTextColor(activity.getResources().getColor(android.R.color.white));
                blackName.setTextColor(activity.getResources().getColor(android.R.color.white));
            }

            bindPlayerName(game, whiteNameStr, whiteName, "WhiteFed");
            bindPlayerName(game, blackNameStr, blackName, "BlackFed");

            resultView.setText(outCome);
            CharSequence resultDescription = AnalysisBoardFragment.describeResult(activity, outCome);
            resultView.setContentDescription(resultDescription);
            final String blackFed = game.a("BlackFed");
            String whiteFed = game.a("WhiteFed");
            int whiteElo = game.q();
            // The line shows the value from q() when it is non-zero and the WhiteFed tag
            // otherwise. Example: 2750 with clocks {"1:30:00","1:29:10"} gives "2750  1:30:00".
            String whiteRig = whiteElo != 0 ? String.valueOf(whiteElo) : whiteFed;
            appendClock(clocks, whiteSub, whiteRig, 0, game, null);
            // appendClock leaves its text in the shared builder, so the builder is emptied before
            // the black player's line.
            spannableBuilder.delete(0, spannableBuilder.length());
            int bElo = game.r();
            final String blackRig = bElo != 0 ? String.valueOf(bElo) : blackFed;
            appendClock(clocks, blackSub, blackRig, 1, game, null);
            spannableBuilder.delete(0, spannableBuilder.length());
            spannableBuilder.removeSpan(highlightSpan);
            ((View) whiteName.getParent()).setTag(pos);
            ((View) blackName.getParent()).setTag(pos);
            whiteName.setOnClickListener(this);
            blackName.setOnClickListener(this);
            whiteSub.setOnClickListener(this);
            blackSub.setOnClickListener(this);
            // When C() returns a move, its b() and c() squares become coordinates for the
            // highlight; otherwise the previous selection is cleared.
            if (move != null) {
                int[] cords = PgnBoardController.squareToCoords(move.b(), false);
                int[] cords2 = PgnBoardController.squareToCoords(move.c(), false);
                boardView.setHighlights(cords[0], cords[1], cords2[0], cords2[1]);
            } else {
                boardView.setSelectedSquare(-1, -1);
            }

            View boardContainer = (View) parent.getParent();
            boardView.setPieces(p);
            boardView.setTag(pos);
            updateSelectionColor(boardView);
            animateIn(boardContainer, pos);
            // Screen readers hear both names, the localised "versus", the result description and
            // then MoveDescriber's account of the position.
            String description = whiteName.getText() + " " +
                    activity.getString(R.string.acc_versus) + " " +
                    blackName.getText() + ". " + resultDescription + ". ";
            boardView.setContentDescription(description + MoveDescriber.describePosition(activity, pos2));
        }
    }

    /**
     * The federation tag named by key chooses the flag. The formatted name passes through the
     * shared builder, which is emptied afterwards.
     */
    private void bindPlayerName(final chesspresso.a.a game, String name, final TextView tvWhite, String key) {
        name = PgnText.formatPlayerName(name, false);
        setFlagDrawable(tvWhite, game.a(key),  activity);
        spannableBuilder.append(name);
        tvWhite.setText(spannableBuilder);
        spannableBuilder.delete(0, spannableBuilder.length());
    }

    private void updateSelectionColor(View v) {
        BaseBoardView boardView = (BaseBoardView) v;
        Integer position = (Integer) boardView.getTag();
        LinearLayout boardContainer = (LinearLayout) boardView.getParent();
        if (selectedPositions.contains(position)) {
            boardContainer.setBackgroundColor(Color.WHITE);
        } else {
            boardContainer.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));
        }
    }

    /**
     * Only successful parses are cached, so a game that fails is parsed again at its next bind.
     */
    private BoardData loadAndStore(final PgnVO pgnVO, final int index) {
        BoardData boardData = parseBoard(pgnVO);
        if (boardData != null) {
            setBoard(index, boardData);
        }
        return boardData;
    }

    /**
     * Appends str, then two spaces and the clock at index (0 for White, 1 for Black) when cl has
     * exactly two entries. The span covers the spaces and the clock, and setting the same span
     * object again moves it, so one object serves every line. The text stays in the shared
     * builder, and callers must empty it.
     */
    public void appendClock(final String[] cl, final TextView move, final String str, final int index,
                            final chesspresso.a.a game, final String result) {
        if (str != null) {
            spannableBuilder.append(str);
        }

        if (cl != null && cl.length == 2  && !TextUtils.isEmpty(cl[index])) {
            int start = spannableBuilder.length();
            spannableBuilder.append(' ').append(' ').append(cl[index]);
            int end = spannableBuilder.length();
            spannableBuilder.setSpan(highlightSpan, start, end, 0);

        }
        move.setText(spannableBuilder);
    }

    /**
     * Example: pos 4 parses games 5, 6 and 7 when each is in range, uncached and not yet flagged.
     * The bit is set before parsing, so a game that fails to parse is not preloaded again. Parsing
     * runs on the calling thread, and nothing happens before boards is allocated.
     */
    public void preloadAhead(int pos) {
        int games = this.games.size();
        if (pos < games) {
            final int start = pos + 1;
            for (int i = start; i < start+3; i++) {
                if (boards != null) {
                    boolean preload = CommonUtils.containsBits(1 << i, preloadMask);
                    if (i < games && i < boards.length && boards[i] == null && !preload) {
                        preloadMask = CommonUtils.bitwiseOr(1 << i, preloadMask);
                        getBoard(this.games.get(i), i);
                    }
                }
            }
        }
    }

    /**
     * Reads the position from the parent's tag, which bindBoard sets. Only the four name and
     * sub-line ids produce text: the player's name, plus " | " and the country when countryFlag
     * finds one. That text is shown centred and sent to AppUtils.trackTourneyPage as "PlayerInfo".
     */
    @Override
    public void onClick(View v) {
        View parent = (View) v.getParent();
        if (parent != null) {
            int pos = (Integer) parent.getTag();
            if (boards != null && pos < boards.length) {
                BoardData boardData = boards[pos];
                chesspresso.a.a game = boardData == null ? null : boardData.game;
                if (game != null) {
                    String str = null;
                    switch (v.getId()) {
                        case R.id.tvWhite:
                        case R.id.tvWhiteSub: 
                            String name = game.j();
                            String region = countryFlag(game.a("WhiteFed"), emojiByFed);
                            if (!TextUtils.isEmpty(region)) {
                                name += " | " + region;
                            }
                            str = name;
                            break;
                        case R.id.tvBlack:
                        case R.id.tvBlackSub:
                            name = game.k();
                            region = countryFlag(game.a("BlackFed"), emojiByFed);
                            if (!TextUtils.isEmpty(region)) {
                                name += " | " + region;
                            }
                            str = name;
                            break;
                    }
                    if (str != null) {
                        Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if (games != null) {
                            AppUtils.trackTourneyPage(null, "PlayerInfo", games.get(pos).trnCode,
                                    (MyApplication) activity.getApplication(), str);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a parsed game with its clocks, which are two strings or null.
     */
    static class BoardData {
        public String[] clocks;
        public chesspresso.a.a game;
        public BoardData(final chesspresso.a.a game, final String[] clocks) {
            this.game = game;
            this.clocks = clocks;
        }
    }

    /**
     * Board taps come here. A long-press listener, and with it callback, is set only when the
     * adapter's listener is a WatchListFragment.
     */
    static class BoardViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener, OnClickListener {
        private final MultiBoardAdapter adapter;
        TextView whiteNameView = null;
        TextView blackNameView  = null;
        TextView resultView = null;
        TextView whiteSubView = null;
        TextView blackSubView = null;
        LinearLayout boardContainer = null;
        BaseBoardView boardView = null;
        LinearLayout clockLayout  = null;
        WatchListFragment callback = null;

        public BoardViewHolder(final View v, MultiBoardAdapter adapter) {
            super(v);
            this.adapter = adapter;

            whiteNameView = (TextView) v.findViewById(R.id.tvWhite);
            blackNameView = (TextView) v.findViewById(R.id.tvBlack);
            resultView = (TextView) v.findViewById(R.id.tvResult);
            whiteSubView = (TextView) v.findViewById(R.id.tvWhiteSub);
            blackSubView = (TextView) v.findViewById(R.id.tvBlackSub);
            boardView = (BaseBoardView) v.findViewById(R.id.boardView);
            clockLayout = (LinearLayout) v.findViewById(R.id.layoutClock);
            boardContainer = (LinearLayout) v.findViewById(R.id.parentBoardLayout);

            boardView.setOnClickListener(this);
            boardView.setBitmapCache(adapter.activity.getSupportFragmentManager(), adapter.activity.getApplicationContext());

            if (adapter.boardClickListener instanceof WatchListFragment) {
                callback = (WatchListFragment) adapter.boardClickListener;
                boardView.setOnLongClickListener(this);
            }
        }

        /**
         * Falls back to white when the background is not a plain colour.
         */
        private int getBackgroundColor(LinearLayout boardContainer) {
            int color = Color.WHITE;
            Drawable bg = boardContainer.getBackground();
            if (bg instanceof ColorDrawable) {
                color = ((ColorDrawable) bg).getColor();
            }
            return color;
        }

        /**
         * During the action mode a tap toggles selection, and clearing the last selection ends the
         * mode. Otherwise the border flashes white for 50 ms before the listener is told. If the
         * saved colour was already white, the row is rebound instead of repainted so that the
         * right border is drawn again.
         */
        @Override
        public void onClick(View view) {
            if (callback != null && callback.actionMode != null) {
                adapter.toggleSelection(view);
                if (adapter.selectedPositions.isEmpty()) {
                    callback.actionMode.finish();
                }
            } else {
                BaseBoardView boardView = (BaseBoardView) view;
                LinearLayout boardContainer = (LinearLayout) boardView.getParent();
                int color = getBackgroundColor(boardContainer); boardContainer.setBackgroundColor(Color.WHITE);

                final int bgColor = color;

                final LinearLayout f = boardContainer;
                android.os.Handler handler = new Handler();
                // briefly flash the border white, then restore it
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bgColor != Color.WHITE) {
                            f.setBackgroundColor(bgColor);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 50);

                adapter.boardClickListener.onBoardClick(view);
            }
        }

        /**
         * Returns true only when this press starts the action mode. While the mode is open it
         * returns false, so Android also delivers the click on release, and the click toggles the
         * board.
         */
        @Override
        public boolean onLongClick(View view) {
            boolean toggle = false;
            if (callback != null && callback.actionMode != null) {
                toggle = false;
            } else {
                adapter.toggleSelection(view);
                callback.actionMode = callback.openActionMode();
                toggle = true;
            }
            return toggle;
        }

        /**
         * Stops the animation that animateIn started on the row, which is the container's parent.
         */
        public void clearAnimation2() {
            ((View) boardContainer.getParent()).clearAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // A detached row is recycled, so its entry animation is stopped here rather than resumed
        // on reuse.
        clearItemAnimation((BoardViewHolder) holder);
    }
}
