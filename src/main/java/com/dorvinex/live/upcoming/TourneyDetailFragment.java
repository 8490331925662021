/*
 * Shows one upcoming event: its title, a registered-player list and a schedule. newInstance stores
 * the event id, title and web link as arguments, and onCreate reads them and restores any
 * previously saved Record. onCreateView binds the views, and onActivityCreated sets up the
 * toolbar, then either starts FetchRecordTask or reuses the restored Record. onResultLoaded is
 * where a Record becomes visible: it keeps it in detail, hides the progress bar and parses the
 * player and schedule JSON into the two lists. onSaveInstanceState writes detail back as JSON so
 * that a recreated fragment skips the fetch.
 */
package com.dorvinex.live.upcoming;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backend.endpoint.api.model.Record;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.DrawerSetupFragment;
import com.dorvinex.live.upcoming.adapters.PlayerAdapter;
import com.dorvinex.live.upcoming.adapters.ScheduleAdapter;
import com.dorvinex.live.upcoming.tasks.FetchRecordTask;
import com.dorvinex.live.upcoming.util.Callbacks;
import com.dorvinex.live.upcoming.pojo.Player;
import com.dorvinex.live.upcoming.pojo.Schedule;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TourneyDetailFragment extends DrawerSetupFragment
        implements Callbacks.ResultListener {

    public static final String TAG = TourneyDetailFragment.class.getSimpleName();

    RecyclerView scheduleRecycler;

    RecyclerView playersRecycler;
    Button viewMorePlayersButton;

    ProgressBar progressBar;
    NestedScrollView nestedScrollView;

    String eventId;
    private String title;
    private String webLink;

    private TextView titleView;
    /**
     * Holds the last shown Record. It is both the source for onSaveInstanceState and the value
     * onActivityCreated checks to decide whether to fetch.
     */
    private Record detail;

    public TourneyDetailFragment() {
    }

    private void showSchedule(ArrayList<Schedule> schedule) {
        Context context = getContext();
        // getContext() is null once the fragment is detached, and in that case the schedule is
        // left empty.
        if (context != null) {
            scheduleRecycler.setLayoutManager(new LinearLayoutManager(context));
            ScheduleAdapter scheduleAdapter =  new ScheduleAdapter(context, schedule);
            scheduleRecycler.setAdapter(scheduleAdapter);
            scheduleRecycler.setNestedScrollingEnabled(false);
        }
    }

    private void showPlayers(final ArrayList<Player> regPlayers) {

        Context context = getContext();
        if (context != null) {
            playersRecycler.setLayoutManager(new LinearLayoutManager(context));
            // The adapter is given 10, the same count the view-more check below compares against.
            PlayerAdapter eventsPlayerAdapter = new PlayerAdapter(regPlayers, 10);
            playersRecycler.setNestedScrollingEnabled(false);
            playersRecycler.setAdapter(eventsPlayerAdapter);

            View.OnClickListener viewMorePlayerListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the full list, not only the rows shown here.
                    PlayersDialogFragment f = PlayersDialogFragment.newInstance(regPlayers);
                    f.show(getActivity().getSupportFragmentManager(), "Dialog Fragment");
                }
            };

            // Only a list with more players than the 10 shown keeps the button wired to open the
            // dialog.
            if (regPlayers != null && regPlayers.size() > 10) {
                viewMorePlayersButton.setOnClickListener(viewMorePlayerListener);
            } else {
                viewMorePlayersButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The keys "id", "ttl" and "wl" must match the ones read back in onCreate.
     */
    public static TourneyDetailFragment newInstance(String eventId, String title, String web_link) {
        TourneyDetailFragment fragment = new TourneyDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString("id", eventId);
        arguments.putString("ttl", title);
        arguments.putString("wl", web_link);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upevents_detail_fragment, container,
                false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_event_details);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        playersRecycler = (RecyclerView) view.findViewById(R.id.registered_players_recycler_view);
        scheduleRecycler = (RecyclerView) view.findViewById(R.id.schedule_recycler_view);
        viewMorePlayersButton = (Button) view.findViewById(R.id.btnViewMorePlayers);
        // toolbar is not declared in this class, so it is a field inherited from
        // DrawerSetupFragment.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            eventId = arguments.getString("id");
            title = arguments.getString("ttl");
            webLink = arguments.getString("wl");
        }
        // A detail restored here makes onActivityCreated reuse it instead of starting a second fetch.
        restoreDetail(savedInstanceState);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu runs after onCreateOptionsMenu has inflated the menu, so clearing
        // here removes the open-web item when there is no link to open.
        if (TextUtils.isEmpty(webLink)) {
            menu.clear();   //no option to open web
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu before this fragment's own menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_upcoming_event, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResultLoaded(Record detail) {
        // Results can arrive after the user has left. A null Record, or an activity that is
        // missing or finishing, ends the call with nothing changed, so detail keeps its previous
        // value.
        if (detail == null || getActivity() == null || getActivity().isFinishing()) return;

        this.detail = detail;
        progressBar.setVisibility(View.GONE);

        nestedScrollView.setVisibility(View.VISIBLE);

        Gson gson = new Gson();
        // The TypeToken keeps the element type, which plain ArrayList.class would lose to erasure.
        // A null players JSON parses to null, which shows the no-players row.
        Type listReg = new TypeToken<ArrayList<Player>>() {
        }.getType();
        showPlayers(gson.fromJson(detail.getPlayersJson(), listReg));

        Type listSchedule = new TypeToken<ArrayList<Schedule>>() {
        }.getType();
        showSchedule(gson.fromJson(detail.getScheduleJson(), listSchedule));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_open_web) {
            AppUtils.openUrlInTab(getActivity(), webLink);
        }
        // Returns true for every item, so any selection is reported as handled here.
        return true;
    }

    public void restoreDetail(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Object json = savedInstanceState.get("d");
            // A missing key also passes the cast, because get returns null and isEmpty treats null
            // as empty.
            if (!TextUtils.isEmpty((String)json)) {
                detail = new Gson().fromJson((String)json, Record.class);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView.setText(title);
        // restoreDetail has already run in onCreate, so detail is non-null here when saved state
        // held a Record or this instance already loaded one.
        if (detail == null) {
            // This fragment is passed as the ResultListener, making onResultLoaded the place where
            // the fetched Record is delivered.
            new FetchRecordTask(activity, eventId, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onResultLoaded(detail);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (detail != null) {
            Object json = new Gson().toJson(detail);
            // Stored under "d", the key restoreDetail reads. With no Record yet nothing is saved,
            // and the next instance fetches again.
            outState.putString("d", (String) json);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
