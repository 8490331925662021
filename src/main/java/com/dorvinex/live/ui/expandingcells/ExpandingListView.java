package com.dorvinex.live.ui.expandingcells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvinex.live.R;
import com.dorvinex.live.ui.TourneyListFragment;

/**
 * A list of TourneyRowItem rows whose actions part (R.id.rowActions) opens below the row and
 * closes again. The views passed in are row views of this list.
 */
public class ExpandingListView extends ListView {

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapseAll() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            ((TourneyRowItem) adapter.getItem(i)).setExpanded(false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View actions = getChildAt(i).findViewById(R.id.rowActions);
            if (actions != null) {
                actions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the row's actions in and scrolls the row into view; with attention the actions also
     * pulse once.
     */
    public void expandView(View view, boolean attention) {
        int position = getPositionForView(view);
        if (position == INVALID_POSITION) {
            return;
        }
        ((TourneyRowItem) getAdapter().getItem(position)).setExpanded(true);
        View actions = view.findViewById(R.id.rowActions);
        actions.setVisibility(View.VISIBLE);
        actions.setAlpha(0f);
        actions.animate().alpha(1f).setDuration(300);
        if (attention) {
            TourneyListFragment.createPulseAnimatorDefault(actions).start();
        }
        smoothScrollToPosition(position);
    }

    public void collapseView(View view) {
        int position = getPositionForView(view);
        if (position == INVALID_POSITION) {
            return;
        }
        ((TourneyRowItem) getAdapter().getItem(position)).setExpanded(false);
        view.findViewById(R.id.rowActions).setVisibility(View.GONE);
    }
}
