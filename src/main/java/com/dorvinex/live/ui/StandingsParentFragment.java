/*
 * Hosts a tournament's standings as tabbed ViewPager pages of StandingsFragment. Page 0 shows the
 * group table from the JSON argument, and there is one further page for each round label in the
 * comma-separated "ltn" argument. cachedStandings holds one JSON string per round page; the child
 * pages fill it after fetching, and it survives recreation so that rebuilt pages can reuse it. The
 * child pages also write the round text into roundTitle. Apart from the pager, it sets the title
 * and shows a tip once.
 */
package com.dorvinex.live.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;

public class StandingsParentFragment extends DrawerSetupFragment {

    private String tournamentId, tournamentName, standingsJson, groupName, roundLabelsCsv;
    private int generation;
    private ViewPager pager;
    private TabLayout tabs;

    public TextView roundTitle;
    private ShimmerTextView titleView;

    /**
     * roundNames may be null or shorter than roundLabels; getPageTitle falls back to the label in
     * that case.
     */
    private String[] roundNames, roundLabels;
    private RoundPagerAdapter pagerAdapter;
    private boolean hasAccess;

    /**
     * Slot n - 1 holds page n's JSON. It is never created when there are no round labels, in which
     * case only page 0 exists.
     */
    public String[] cachedStandings;

    /**
     * These keys must match the ones read in readArguments.
     */
    public static StandingsParentFragment newInstance(String tournamentId, String tournamentName, int generation, String standingsJson, String groupName, String roundCSVs, String roundNameCSVs) {

        Bundle bundle = new Bundle();
        StandingsParentFragment standingsParentFragment = new StandingsParentFragment();
        bundle.putString("name", tournamentName);
        bundle.putString("id", tournamentId);
        bundle.putString("standings", standingsJson);
        bundle.putString("gpn", groupName);
        bundle.putString("ltn", roundCSVs);
        bundle.putString("lngns", roundNameCSVs);
        bundle.putInt("gen", generation);
        standingsParentFragment.setArguments(bundle);

        return standingsParentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_standings, container, false);

        roundTitle = (TextView) v.findViewById(R.id.txtTitleRound);
        titleView = (ShimmerTextView) v.findViewById(R.id.txtTitle);

        tabs = (TabLayout) v.findViewById(R.id.tabs);
        pager = (ViewPager) v.findViewById(R.id.container);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            readArguments(bundle);
    }

    public void readArguments(Bundle bundle) {

        tournamentId = bundle.getString("id");
        tournamentName = bundle.getString("name");
        standingsJson = bundle.getString("standings");
        generation = bundle.getInt("gen");
        groupName = bundle.getString("gpn");
        roundLabelsCsv = bundle.getString("ltn");
        String inputROundnamesCSV = bundle.getString("lngns");

        // Names are only split when labels exist. getPageTitle reads roundNames at the same index
        // as roundLabels and falls back to the label when no name is there.
        if (!CommonUtils.isEmpty(roundLabelsCsv)) {
            // For example, "r1,r2,r3" gives three labels, and getCount then returns 4 pages.
            roundLabels = roundLabelsCsv.split(",");
            if (!TextUtils.isEmpty(inputROundnamesCSV))
                roundNames = inputROundnamesCSV.split(",");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getString(R.string.action_standings) + " - " + tournamentName;
        // Generation 1 sets the title through MultiBoardFragment.setTitle; every other generation
        // sets plain text.
        if (generation == 1)
            MultiBoardFragment.setTitle(titleView, title);
        else
            titleView.setText(title);

        if (!CommonUtils.isEmpty(roundLabelsCsv)) {
            // A saved cache is restored; otherwise a new array of nulls is made, one slot per
            // round label.
            if (savedInstanceState != null && savedInstanceState.getStringArray("c_st") != null) {
                cachedStandings = savedInstanceState.getStringArray("c_st");
            } else {
                cachedStandings = new String[roundLabels.length];
            }
        } else {
            // With no round labels there is a single page, so the tabs are hidden.
            tabs.setVisibility(View.GONE);
        }

        // The child fragment manager makes getParentFragment on each page return this fragment,
        // which the pages need for the cache and roundTitle.
        pagerAdapter = new RoundPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        hasAccess = TabActivity.isProUser();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference defaults to true and is set to false right after the toast, so the tip
        // appears once.
        if (sharedPrefs.getBoolean("key_standing_game_tip", true)) {
            Toast toast = Toast.makeText(getContext(),
                    R.string.tip_player_detail, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("key_standing_game_tip", false);
            PrefsCompat.applyOrCommit(editor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cache exists only when there are round labels, so nothing is saved otherwise.
        if (cachedStandings != null)
            outState.putStringArray("c_st", cachedStandings);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen((MyApplication) getActivity().getApplication(), "StandingsParentFragment");
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
     * otherwise reuses the existing one.
     */
    public class RoundPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public RoundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            String input = null;
            String roundId = null;

            // Page 0 gets the JSON and a null teev, while a round page gets null JSON and its
            // label as teev; with labels {"r1","r2"}, for example, page 2 gets "r2".
            if (position > 0) {
                roundId = roundLabels[position - 1];
            } else {
                input = standingsJson;
            }

            return StandingsFragment.newInstance(position, tournamentId, tournamentName, input, generation, roundId);
        }

        @Override
        public int getCount() {
            // Returns one page for the group table plus one per round label, or just 1 when there
            // are no labels.
            return roundLabels == null || roundLabels.length <= 0 ? 1 : roundLabels.length + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled with the group name; page n uses roundNames[n - 1], or the label if missing.
            String title = groupName;
            if (position > 0)
                title = roundNames != null && position - 1 < roundNames.length ? roundNames[position - 1] : roundLabels[position - 1];
            return title;
        }
    }
}
