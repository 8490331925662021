/*
 * Shows one event's details: a title, an optional HTML info card, pairings paged by round with dot
 * indicators, and a schedule list. newInstance stores the event id, title and web link as
 * arguments; onCreate reads them and restores any details saved in the instance state.
 * onActivityCreated then either starts MoreDetailsTask for the event id or, when details were
 * restored, passes them straight to onPairingsLoaded, the method of the task's listener interface.
 * onSaveInstanceState writes the details as JSON, so a recreated fragment skips the fetch.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.live.R;
import com.dorvinex.live.details.MoreDetailsTask;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.upcoming.adapters.ScheduleAdapter;
import com.dorvinex.live.upcoming.util.Callbacks;
import com.dorvinex.live.upcoming.pojo.PairingRecord;
import com.dorvinex.live.upcoming.pojo.Schedule;
import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;

import java.util.ArrayList;
import java.util.List;

public class TourneyDetailFragment extends DrawerSetupFragment implements ViewPager.OnPageChangeListener, Callbacks.PairingsListener {

    public static final String TAG = TourneyDetailFragment.class.getSimpleName();
    private final static char[] SCREEN_NAME_CHARS = new char[]
            {'E', 'v', 'e', 'n', 't', 'D', 'e', 't', 'a', 'i', 'l', 's', 'S', 'c', 'r', 'e', 'e', 'n'};
    /**
     * Screen name passed to AppUtils.trackTourneyPage.
     */
    private final static String SCREEN_NAME = new String(SCREEN_NAME_CHARS);
    /**
     * Key for the JSON details in the saved instance state; ID, TTL and WEB_LINK key the
     * arguments.
     */
    private final static String DETAILS = "d";
    private static final String ID = "id";
    private static final String TTL = "ttl";
    private static final String WEB_LINK = "wl";
    TextView infoString;
    RecyclerView scheduleRecycler;
    private TextView emptyView;
    Button viewMorePlayersButton;
    ProgressBar progressBar;
    NestedScrollView scrollView;
    ViewPager pager;
    LinearLayout dotsLayout;
    /**
     * One indicator per pager page; it stays null until setupDots builds it for two or more pages,
     * and onPageSelected checks for that.
     */
    private ImageView[] dotViews;
    private int pageCount;
    private TextView infoTextView;
    /**
     * Set after the first tracking call so that rebuilding the options menu does not track again;
     * it is not saved, so a recreated fragment tracks once more.
     */
    private boolean analyticsLogged;
    CardView infoCard;
    private TextView titleView;
    PairingsPagerAdapter pagerAdapter;
    String eventId;
    public List<PairingRecord.RoundPairings> roundPairings;
    private String title;
    private String webLink;
    public TournamentDetails eventDetails;

    public static TourneyDetailFragment newInstance(String id, String title, String webLink) {
        TourneyDetailFragment f = new TourneyDetailFragment();
        Bundle bdl = new Bundle();
        bdl.putString(ID, id);
        bdl.putString(TTL, title);
        bdl.putString(WEB_LINK, webLink);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Called after each new pagerAdapter is set. A tap anywhere on the dot row toggles the page,
     * and with zero or one page the row is hidden.
     */
    private void setupDots() {
        dotsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePage();
            }
        });
        // Kept in a field so onPageSelected loops over exactly the dots created here.
        pageCount = pagerAdapter.getCount();

        if (pageCount <= 1) {
            dotsLayout.setVisibility(View.INVISIBLE);
        } else {
            dotViews = new ImageView[pageCount];

            // Clears old dots so that a later call does not append a second set.
            dotsLayout.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                dotViews[i] = new ImageView(getContext());
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselecteditem));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, giving 4 px on each side of every dot.
                params.setMargins(4, 0, 4, 0);

                dotsLayout.addView(dotViews[i], params);

            }
            // Dot 0 starts selected; onPageSelected moves the selection afterwards.
            dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selecteditem));
        }
    }

    /**
     * Skipped while the fragment has no context. Nested scrolling is turned off so the list
     * scrolls with the surrounding NestedScrollView.
     */
    private void setupSchedule(ArrayList<Schedule> schedules) {
        Context context = getContext();
        if (context != null) {
            scheduleRecycler.setLayoutManager(new LinearLayoutManager(context));
            scheduleRecycler.setAdapter(new ScheduleAdapter(context, schedules));
            scheduleRecycler.setNestedScrollingEnabled(false);
        }
    }

    // switches between the first and the second page
    private void togglePage() {
        pager.setCurrentItem(1 - pager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tourney_detail_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_event_details);
        scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        scheduleRecycler = (RecyclerView) view.findViewById(R.id.schedule_recycler_view);
        viewMorePlayersButton = (Button) view.findViewById(R.id.btnViewMorePlayers);
        // toolbar is inherited from DrawerSetupFragment; onActivityCreated installs it as the
        // action bar.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        infoString = (TextView) view.findViewById(R.id.infostring);
        infoTextView = (TextView) view.findViewById(R.id.info);
        infoCard = (CardView) view.findViewById(R.id.infoCard);
        pager = (ViewPager) view.findViewById(R.id.pager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
        emptyView = (TextView) view.findViewById(R.id.textViewEmpty);
        // Registered here so onPageSelected moves the dot selection as pages change.
        pager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getString(ID);
            title = bundle.getString(TTL);
            webLink = bundle.getString(WEB_LINK);
        }
        // Must follow the bundle reads; if saved details are found, onActivityCreated shows them
        // without fetching.
        restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With no web link, the items inflated in onCreateOptionsMenu are removed, so
        // menu_open_web cannot open an empty link.
        if (TextUtils.isEmpty(webLink)) {
            menu.clear();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        inflater.inflate(R.menu.menu_upcoming_event, menu);
        if (!analyticsLogged) {
            AppUtils.trackTourneyPage(SCREEN_NAME, SCREEN_NAME, eventId, getApp(), null);
            analyticsLogged = true;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPairingsLoaded(TournamentDetails tournamentDetails) {
        // This runs both with the fetch result and with details restored in onActivityCreated, so
        // it must rebuild every view from tournamentDetails alone.
        if (tournamentDetails != null && getActivity() != null && !getActivity().isFinishing()) {
            String info = tournamentDetails.getInfo();
            if (info != null) {
                // Info is rendered as HTML; without it, the label, text and card are all hidden.
                infoString.setText(Html.fromHtml(info));
                infoTextView.setVisibility(View.VISIBLE);
                infoString.setVisibility(View.VISIBLE);
                infoCard.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setVisibility(View.GONE);
                infoString.setVisibility(View.GONE);
                infoCard.setVisibility(View.GONE);
            }

            String pairings = tournamentDetails.getPairings();
            Gson gson = new Gson();
            if (pairings != null) {
                // The JSON becomes one RoundPairings per round, and a new adapter replaces any
                // earlier one, giving one page per round before the dots are rebuilt. Without
                // pairings the empty text shows and the pager keeps whatever adapter it had.
                roundPairings = gson.fromJson(pairings, new TypeToken<ArrayList<PairingRecord.RoundPairings>>() {
                }.getType());
                pagerAdapter = new PairingsPagerAdapter(getChildFragmentManager(), roundPairings);
                pager.setAdapter(pagerAdapter);
                setupDots();
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.sorry_no_pairings_available);
            }

            // Kept so onSaveInstanceState can save it and onActivityCreated can show it again
            // without a new fetch.
            this.eventDetails = tournamentDetails;
            // The progress bar gives way to the content even when info and pairings are both
            // missing.
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            ArrayList<Schedule> scheduleList = gson.fromJson(tournamentDetails.getSchedule(), new TypeToken<ArrayList<Schedule>>() {
            }.getType());
            setupSchedule(scheduleList);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_open_web) {
            AppUtils.openUrlInTab(getActivity(), webLink);
        }
        // Returns true for every item, so each is reported as handled whether or not it is
        // menu_open_web.
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        if (dotViews != null) {
            for (int i = 0; i < pageCount; i++) {
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselecteditem));
            }
            // Every dot is reset first, then only the one at position is marked, so exactly one
            // stays selected.
            dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.dot_selecteditem));
        }
    }

    /**
     * Rebuilds eventDetails from the JSON that onSaveInstanceState stored under DETAILS.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing or empty value leaves eventDetails unchanged, so onActivityCreated starts a
            // fetch if it is still null.
            String state = (String) savedInstanceState.get(DETAILS);
            if (!TextUtils.isEmpty(state)) {
                eventDetails = new Gson().fromJson(state, TournamentDetails.class);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity. Its built-in title is hidden because titleView
        // shows the title instead.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(title);
        if (eventDetails == null) {
            MoreDetailsTask moreDetailsTask = new MoreDetailsTask(this, getContext());
            // Runs on the thread pool executor rather than the default serial one, so it does not
            // wait behind other AsyncTasks; this fragment is passed as the pairings listener.
            moreDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventId);
        } else {
            onPairingsLoaded(eventDetails);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (eventDetails != null) {
            // Nothing is saved while details are still loading, so a recreation before they arrive
            // fetches again.
            outState.putString(DETAILS, new Gson().toJson(eventDetails));
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One page per round. getItem gives each page only its index; the list held here only decides
     * the page count.
     */
    public static class PairingsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public List<PairingRecord.RoundPairings> pairings;

        public PairingsPagerAdapter(android.support.v4.app.FragmentManager fm, List<PairingRecord.RoundPairings> pairings) {
            super(fm);
            this.pairings = pairings;
        }

        @Override
        public Fragment getItem(int position) {
            return PairingsFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, which setupDots handles like a single page by hiding
            // the dots.
            return pairings != null ? pairings.size() : 0;
        }


    }

}
