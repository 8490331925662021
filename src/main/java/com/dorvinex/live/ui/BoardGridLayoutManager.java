package com.dorvinex.live.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the tournament's boards: as many columns as the screen's columns setting; the
 * video's split mode narrows it to one column and puts the count back afterwards.
 */
public class BoardGridLayoutManager extends GridLayoutManager {

    public BoardGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }
}
