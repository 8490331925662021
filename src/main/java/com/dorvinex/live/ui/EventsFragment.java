/*
 * Drawer screen with a two-tab pager: page 0 is the ui TourneyListFragment and page 1 the upcoming
 * TourneyListFragment. The adapter is built in onActivityCreated, after DrawerFragment has set up
 * the toolbar, and is held in pagerAdapter only between onStart and onStop. A RESULT_OK for
 * request code 1 puts a bullet in front of the second tab's title, and selecting that tab restores
 * the plain title. onStop also stops the first page's attention pulse when it is running.
 */
package com.dorvinex.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.live.R;

public class EventsFragment extends DrawerFragment {

    private static final String TAG4 = EventsFragment.class.getSimpleName();
    public ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_events, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.container);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: with titles.get(1) equal to T, the second tab reads "• T" until page 1 is
        // selected.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && pagerAdapter != null)
            this.setUpcomingTitle("\u2022 " + pagerAdapter.titles.get(1));
    }

    /**
     * True once the tab pager has been given its adapter in onActivityCreated.
     */
    public boolean isPagerEnabled() {
        return viewPager != null && viewPager.getAdapter() != null;
    }

    public TourneyListFragment getTournamentFragment() {
        // The tag comes from activity.getSwitcherTag for the container and page 0. The lookup
        // gives null while no child fragment has that tag, a case onStop checks for.
        TourneyListFragment f2 = (TourneyListFragment) getChildFragmentManager().findFragmentByTag(activity.getSwitcherTag(R.id.container, 0));
        return f2;
    }

    /**
     * Index 1 is the upcoming tab, added second in onActivityCreated. notifyDataSetChanged makes
     * the pager re-read its page titles, which the TabLayout linked in onCreateView displays.
     */
    public void setUpcomingTitle(String title) {
        if (pagerAdapter != null) {
            pagerAdapter.titles.set(1, title);
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment instance is kept across configuration changes, but this method still builds
        // a new adapter each time the activity is created.
        setRetainInstance(true);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        Fragment f1 = new TourneyListFragment();

        pagerAdapter.addFragment(f1, getString(R.string.tournament_fragment));

        com.dorvinex.live.upcoming.TourneyListFragment pairingFragment = com.dorvinex.live.upcoming.TourneyListFragment.newInstance();

        // request code 1 is checked in onActivityResult; the result comes through the parent
        // fragment, and the support library refuses a target in another FragmentManager
        pairingFragment.setTargetFragment(null, 1);

        pagerAdapter.addFragment(pairingFragment, getString(R.string.upcoming));

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the upcoming tab removes the bullet that onActivityResult added.
                if (position == 1)
                    setUpcomingTitle(getString(R.string.upcoming));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter set in onActivityCreated is taken back from the pager, because onStop
        // cleared the field.
        if (viewPager != null && viewPager.getAdapter() instanceof TabPagerAdapter)
            pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
    }

    @Override
    public void onStop() {

        super.onStop();
        TourneyListFragment tournamentFragment = getTournamentFragment();
        if (tournamentFragment != null && tournamentFragment.attentionEnabled && tournamentFragment.adapter != null) {
            tournamentFragment.adapter.stopAttentionPulse();
        }
        // With the adapter cleared, setUpcomingTitle and onActivityResult become no-ops until onStart.
        this.pagerAdapter = null;
    }
}
