package com.dorvinex.live.ui.expandingcells;

/**
 * One row of the live tournament list: its title and whether its actions are shown.
 */
public class TourneyRowItem {
    private final String title;
    private boolean expanded;

    public TourneyRowItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
