package com.dorvinex.live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.dorvinex.live.MyApplication;

/**
 * A fragment of any of the app's screens: the host's action bar, for the title, and the app.
 */
public class BaseFragment extends Fragment {
    protected ActionBar actionBar;

    protected MyApplication getApp() {
        return (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
