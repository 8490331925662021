package com.dorvinex.live.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * A screen that owns its toolbar, so its fragments do not set up the drawer's.
 */
public interface ToolbarHost {

    Toolbar getToolbar();

    ActionBar getActionBarCompat();
}
