/*
 * Lets the user pick a board color theme from a horizontal list and one of two square-highlight
 * styles, and previews them on a board view. Arguments from newInstance fill the fields in
 * onCreate, and saved state can override color and sqHighlight in onActivityCreated. The preview
 * is drawn and the list adapter is set only after that, because both need the views bound in
 * onCreateView. A theme tap in ThemeAdapter updates the owner's color and redraws the preview,
 * while the highlight style is written to preferences and broadcast only in onStop.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.chess.CircularReveal;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;

public class BoardThemeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BoardThemeFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity and cleared in onStop; the interface it is typed as
     * declares no methods.
     */
    private OnBoardThemeFragInteractionListener listener;
    private BaseBoardView boardView;
    private ImageButton btnSqHighRect;
    private ImageButton btnSqHighArrow;
    private FrameLayout boardLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String fen;
    /**
     * Theme index, used for the list position, the colors title array and the board's color; it is
     * kept across re-creation under "color".
     */
    private int color;
    /**
     * When false, themes after index 7 show a pro-only label, and tapping them previews the theme
     * without saving it.
     */
    private boolean isPro;
    // 0: rectangle highlight, 1: arrow highlight
    private int sqHighlight;

    public BoardThemeFragment() {

    }

    /**
     * The four values go into the arguments bundle under "fen", "color", "isp" and "sqhigh", the
     * same keys onCreate reads back, so they survive the system re-creating the fragment.
     */
    public static BoardThemeFragment newInstance(String deviceFen, int color, boolean isPro,
                                                 int squareHighlightType) {
        BoardThemeFragment fragment = new BoardThemeFragment();
        Bundle args = new Bundle();
        args.putString("fen", deviceFen);
        args.putInt("color", color);
        args.putBoolean("isp", isPro);
        args.putInt("sqhigh", squareHighlightType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parsed position is passed to applyBoardTheme, but the preview pieces come from
     * configureBoard. The title is read from the colors string array at colorPosition, so that
     * array needs an entry for every index the theme list can report.
     */
    private void loadPosition(String deviceFen, int colorPosition) {
        byte[] position = PgnBoardController.parseBoardFen(deviceFen);
        applyBoardTheme(position, colorPosition);
        String[] boardDrawables =
                getResources().getStringArray(AppResources.ArrayRes.colors);
        getActivity().setTitle(boardDrawables[colorPosition]);
    }

    /**
     * The frame takes the board's border color after configureBoard has set the theme, so the two
     * match; Color.parseColor throws IllegalArgumentException if getBorderColor returns a string
     * it cannot parse.
     */
    private void applyBoardTheme(byte[] position, int colorPosition) {
        configureBoard(boardView, colorPosition);
        int boardBorderColor = Color.parseColor(boardView.getBorderColor());
        boardLayout.setBackgroundColor(boardBorderColor);
    }

    private void bindViews(View view) {
        boardView = (BaseBoardView) view.findViewById(AppResources.Ids.boardView);
        boardLayout = (FrameLayout) view.findViewById(AppResources.Ids.boardLayout);
        btnSqHighRect = (ImageButton) view.findViewById(AppResources.Ids.btnSqHighRect);
        btnSqHighArrow = (ImageButton) view.findViewById(AppResources.Ids.btnSqHighArrow);
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        btnSqHighRect.setOnClickListener(this);
        btnSqHighArrow.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(AppResources.Ids.board_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snap helper for the theme list
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // After a fling, LinearSnapHelper settles the list with the nearest theme item centered.
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(AppResources.Layouts.fragment_board_theme, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Only the selected state of the two buttons changes here; onClick is what sets sqHighlight
     * and the board's style.
     */
    public void selectArrowHighlight() {
        btnSqHighArrow.setSelected(true);
        btnSqHighRect.setSelected(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host activity does not implement the
        // listener.
        if (!(context instanceof OnBoardThemeFragInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardThemeFragInteractionListener");
        }
        listener = (OnBoardThemeFragInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fen = getArguments().getString("fen");
            color = getArguments().getInt("color");
            isPro = getArguments().getBoolean("isp");
            sqHighlight = getArguments().getInt("sqhigh");
        }

        // The instance and its fields are kept across a configuration change while the views are
        // rebuilt, so onActivityCreated redraws the new views from the kept fields.
        setRetainInstance(true);
    }

    /**
     * The preview always shows AppConstants.START_POSITION. It is copied first, so the board
     * never holds the shared constant array. squareHighlightType is assigned before setPieces, and
     * onClick keeps the same order.
     */
    void configureBoard(BaseBoardView board, int colorPosition) {
        byte[] position = new byte[64];
        System.arraycopy(AppConstants.START_POSITION, 0, position, 0, position.length);
        board.setHighlights(4, 6, 4, 4);

        board.squareHighlightType = sqHighlight;
        board.setColor(colorPosition);
        board.setPieces(position);
    }

    public void selectRectHighlight() {
        btnSqHighRect.setSelected(true);
        btnSqHighArrow.setSelected(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop writes the current style as a string, for example 1 becomes "1", to default
        // SharedPreferences under key_sq_highlight and sends the same string in a local broadcast,
        // so button clicks alone never persist anything.
        String sqHighlightString = String.valueOf(sqHighlight);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_sq_highlight", sqHighlightString);
        PrefsCompat.applyOrCommit(editor);
        Intent intent = new Intent("intent_sq_high_type_changed");
        intent.putExtra("key_sq_highlight", sqHighlightString);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // onAttach sets the listener again the next time the fragment is attached.
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values take precedence over those read from the arguments in onCreate; fen is not
        // saved here and keeps its argument value.
        if (savedInstanceState != null) {
            color = savedInstanceState.getInt("color");
            sqHighlight = savedInstanceState.getInt("sqhigh");
        }

        // Runs after onCreateView, so boardView, boardLayout and recyclerView are already bound.
        loadPosition(fen, color);
        ThemeAdapter adapter = new ThemeAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Only 0 selects the rectangle button; 1 or any other value selects the arrow button.
        if (sqHighlight == 0) {
            selectRectHighlight();
        } else {
            selectArrowHighlight();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as the arguments, read back in onActivityCreated.
        outState.putInt("color", color);
        outState.putInt("sqhigh", sqHighlight);
    }

    @Override
    public void onClick(View v) {
        // Each branch sets both the field and the board's squareHighlightType, then hands the
        // board its own pieces again so it redraws in the new style.
        if (v.getId() == AppResources.Ids.btnSqHighRect) {
            selectRectHighlight();
            sqHighlight = 0;
            boardView.squareHighlightType = sqHighlight;
            boardView.setPieces(boardView.pieces);
        } else if (v.getId() == AppResources.Ids.btnSqHighArrow) {
            selectArrowHighlight();
            sqHighlight = 1;
            boardView.squareHighlightType = sqHighlight;
            boardView.setPieces(boardView.pieces);
        }
    }

    public interface OnBoardThemeFragInteractionListener {
    }

    /**
     * Static, so it keeps an explicit owner reference to reach the fragment's private fields. One
     * click listener is shared by all rows.
     */
    private static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
        private final TypedArray themeDrawables;
        private final BoardThemeFragment owner;
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition gives the tapped row's adapter index, which is the theme
                // index. Indexes 0 to 7 are open to all users; for example, position 9 with isPro
                // false shows the toast and saves and broadcasts nothing, but the lines after the
                // if still set color to 9 and preview theme 9.
                int position = owner.recyclerView.getChildAdapterPosition(v);
                //check for the free or the pro version
                if (position > 7 && !owner.isPro) {
                    Toast toast = Toast.makeText(owner.getContext(),
                            AppResources.StringRes.sry_pro_only, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(owner.getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // The index is stored as a string, for example "3", under key_color and sent
                    // with the same key in the "intent_color_changed" local broadcast.
                    String colorValue = String.valueOf(position);
                    editor.putString("key_color", colorValue);
                    PrefsCompat.applyOrCommit(editor);
                    Intent intent = new Intent("intent_color_changed");
                    intent.putExtra("key_color", colorValue);
                    LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
                }
                owner.color = position;
                owner.loadPosition(owner.fen, position);
                // Smooth-scrolls to the first item that is at least partly visible, which the snap
                // helper then settles.
                int reveal = owner.layoutManager.findFirstVisibleItemPosition();
                owner.layoutManager.smoothScrollToPosition(owner.recyclerView, null, reveal);
                // CircularReveal.reveal is only called on API 21 (Lollipop) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CircularReveal.reveal(owner.boardView);
                }
            }
        };

        public ThemeAdapter(Context context, BoardThemeFragment fragment) {
            // This TypedArray sets both the item count and each row's background, so the list
            // length follows new_board_drawable rather than the colors title array.
            themeDrawables =
                    context.getResources().obtainTypedArray(AppResources.ArrayRes.new_board_drawable);
            owner = fragment;
        }

        @Override
        public int getItemCount() {
            return themeDrawables.length();
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.row_board_theme, parent, false);
            // All rows share clickListener, which finds the position from the tapped view at click
            // time, so recycled rows need no rebinding.
            itemView.setOnClickListener(clickListener);
            return new ThemeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            // getResourceId returns -1 when the entry at this position is not a resource
            // reference.
            int drawableResId = themeDrawables.getResourceId(position, -1);
            holder.icon.setBackgroundResource(drawableResId);
            // Same threshold as the click listener, so the label appears on index 8 onward unless
            // isPro is true.
            if (position > 7 && !owner.isPro) {
                holder.proOnlyLabel.setVisibility(View.VISIBLE);
            } else {
                holder.proOnlyLabel.setVisibility(View.GONE);
            }
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView proOnlyLabel;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(AppResources.Ids.boardicon);
                proOnlyLabel = (TextView) itemView.findViewById(AppResources.Ids.tvProOnly);
            }
        }
    }
}
