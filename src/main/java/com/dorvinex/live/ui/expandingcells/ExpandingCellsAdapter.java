package com.dorvinex.live.ui.expandingcells;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.ui.TourneyListFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the live tournament list: the title and the actions button, and below them the actions
 * (all games, standings, details, website, notifications), shown while the row is expanded. The
 * actions button and each action carry the row position as their tag, which the fragment's
 * handlers read. While the fragment's attentionEnabled is set, the first row's actions button
 * pulses.
 */
public class ExpandingCellsAdapter extends ArrayAdapter<TourneyRowItem> {

    private static final int[] ACTION_IDS = {R.id.btnAllGames, R.id.btnStandings, R.id.btnDetails,
            R.id.btnWebsite, R.id.btnNotify};

    private final TourneyListFragment fragment;
    private final int layoutId;
    private ObjectAnimator attentionAnimator;

    private final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnAllGames) {
                fragment.showAllGames(v);
            } else if (id == R.id.btnStandings) {
                fragment.viewStandings(v);
            } else if (id == R.id.btnDetails) {
                fragment.viewTourneyDetails(v);
            } else if (id == R.id.btnWebsite) {
                fragment.viewWebsite(v);
            } else if (id == R.id.btnNotify) {
                fragment.openNotifDialog(v);
            }
        }
    };

    public ExpandingCellsAdapter(Fragment fragment, int layoutId, List<TourneyRowItem> items) {
        super(fragment.getActivity(), layoutId, items);
        this.fragment = (TourneyListFragment) fragment;
        this.layoutId = layoutId;
    }

    /**
     * The small text after the title of a tournament that is being played.
     */
    public static String getTitleSuffix() {
        return " LIVE";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            for (int id : ACTION_IDS) {
                row.findViewById(id).setOnClickListener(actionListener);
            }
        }
        TourneyRowItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(titleOf(item, position));
        View actionsButton = row.findViewById(R.id.imgActions);
        actionsButton.setTag(position);
        for (int id : ACTION_IDS) {
            row.findViewById(id).setTag(position);
        }
        row.findViewById(R.id.rowActions).setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

        if (!fragment.attentionEnabled || (attentionAnimator != null
                && (position == 0) != (attentionAnimator.getTarget() == actionsButton))) {
            stopAttentionPulse();
        }
        if (fragment.attentionEnabled && position == 0 && attentionAnimator == null) {
            attentionAnimator = TourneyListFragment.createPulseAnimatorDefault(actionsButton);
            attentionAnimator.setRepeatCount(ValueAnimator.INFINITE);
            attentionAnimator.start();
        }
        return row;
    }

    /**
     * A tournament with status 1 in the fragment's list gets the suffix at two thirds size.
     */
    private CharSequence titleOf(TourneyRowItem item, int position) {
        JSONObject node = TourneyListFragment.tourneys == null ? null : TourneyListFragment.tourneys.optJSONObject(position);
        if (node == null || node.optInt("status") != 1) {
            return item.getTitle();
        }
        String sup = getTitleSuffix();
        SpannableString text = new SpannableString(item.getTitle() + sup);
        text.setSpan(new RelativeSizeSpan(0.66f), item.getTitle().length(), text.length(), 0);
        return text;
    }

    /**
     * Collapses every row; the row expanded next is then the only open one.
     */
    public void collapseOthers() {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setExpanded(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops the attention pulse of the first row.
     */
    public void stopAttentionPulse() {
        if (attentionAnimator != null) {
            attentionAnimator.end();
            attentionAnimator = null;
        }
    }
}
