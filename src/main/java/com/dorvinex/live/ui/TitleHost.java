package com.dorvinex.live.ui;

import android.widget.TextView;

/**
 * A screen whose toolbar holds a title and a round line that its fragments fill.
 */
public interface TitleHost {

    void setTitleText(String title);

    TextView getTitleRoundView();

    ShimmerTypefacedTextView getTitleView();

    /**
     * flag 1 sets the title through MultiBoardFragment.setTitle; a null or empty subtitle hides
     * the round line.
     */
    void setTitles(String title, String subtitle, int flag);
}
