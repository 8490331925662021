/*
 * Fragment base that sets up the host's action bar and drawer toggle in setUpDrawer, which
 * onActivityCreated calls. A ToolbarHost host only supplies its action bar through
 * getActionBarCompat. For a TabActivity, the fragment's toolbar becomes the support action bar,
 * and a fresh toggle is attached to the activity's drawer layout in place of any toggle this
 * fragment attached before. The actionBar field is left for subclasses to use, and onDestroyView
 * detaches and forgets the toggle.
 */
package com.dorvinex.live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;

public class DrawerSetupFragment extends Fragment {
    protected Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    protected ActionBar actionBar;

    public void setUpDrawer() {
        // A host with its own toolbar (DummyActivity) has no drawer: its action bar is used. Any
        // other host must be a TabActivity, and toolbar must already be assigned.
        if (getActivity() instanceof ToolbarHost) {
            actionBar = ((ToolbarHost) getActivity()).getActionBarCompat();
            return;
        }
        TabActivity activity = (TabActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        actionBar = null;
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Dropping the previous toggle first lets setUpDrawer run again without stacking listeners
        // on the drawer layout.
        if (activity.drawerLayout != null && drawerToggle != null) {
            activity.drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(activity, activity.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        if (activity.drawerLayout != null) {
            activity.drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

    }

    protected MyApplication getApp() {
        return (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpDrawer();

    }

    @Override
    public void onDestroyView() {
        // The instanceof test covers ToolbarHost hosts, which never receive a toggle.
        if (getActivity() instanceof TabActivity && drawerToggle != null) {
            TabActivity activity = (TabActivity) getActivity();
            if (activity.drawerLayout != null) {
                activity.drawerLayout.removeDrawerListener(drawerToggle);
            }
        }
        // Clearing the field stops a later setUpDrawer from removing a toggle that is already
        // detached.
        drawerToggle = null;
        super.onDestroyView();
    }


}
