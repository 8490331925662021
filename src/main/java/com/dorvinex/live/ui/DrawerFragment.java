/*
 * Base fragment for TabActivity screens: it makes the fragment's toolbar the activity's action bar
 * and ties a drawer toggle to the activity's drawer layout. Subclasses must assign toolbar in
 * onCreateView, because onActivityCreated passes it to setSupportActionBar. The "hamhint"
 * preference, true until the drawer is first opened, decides whether the toggle shows a
 * PulseDrawable instead of the default arrow icon. The first opening clears the flag and puts back
 * a plain DrawerArrowDrawable, and onDestroyView detaches the toggle again.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;

public class DrawerFragment extends Fragment {

    private static final String TAG = DrawerFragment.class.getSimpleName();
    protected Toolbar toolbar;
    protected com.dorvinex.live.ui.TabActivity activity;
    ActionBarDrawerToggle drawerToggle;
    public int drawerPosition;
    private SharedPreferences preferences;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means any host that is not a TabActivity fails here with a ClassCastException.
        this.activity = (TabActivity) context;
    }

    protected MyApplication getApp() {
        return (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        activity.setSupportActionBar(toolbar);

        final ActionBar actionBar = activity.getSupportActionBar();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference defaults to true, so a fresh install shows the pulsing hint until the
        // drawer has been opened once.
        final boolean showHint = preferences.getBoolean("hamhint", true);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        drawerToggle = new ActionBarDrawerToggle(activity, activity.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // showHint is captured when onActivityCreated runs. Every opening in this instance
                // therefore rewrites the preference and replaces the drawer icon again.
                if (showHint) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("hamhint", false);
                    PrefsCompat.applyOrCommit(editor);
                    drawerToggle.setDrawerArrowDrawable(new android.support.v7.graphics.drawable.DrawerArrowDrawable(activity));
                }

            }

        };
        // The pulse drawable is set before syncState below, so the synced open or closed indicator
        // state is applied to it.
        if (showHint) {
            PulseDrawable d = new PulseDrawable(activity);
            drawerToggle.setDrawerArrowDrawable(d);
        }
        // Without a drawer layout the toggle is still built, but it is never registered or synced.
        if (activity.drawerLayout != null) {
            activity.drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

        }


    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops the activity's drawer layout from keeping a toggle bound to
        // this fragment's destroyed toolbar; the next onActivityCreated registers a new one.
        if (activity.drawerLayout != null && drawerToggle != null) {
            activity.drawerLayout.removeDrawerListener(drawerToggle);
        }
        super.onDestroyView();
    }


}
