/*
 * Lists upcoming tourneys from a JSON document that is cached in default shared preferences and
 * refreshed from the network. onActivityCreated calls loadTourneys, which shows the cached copy at
 * once if there is one and then starts LoadTourneysTask. The task asks HttpHelper for the document
 * with the stored last-modified time and hands the result back to showTourneys on the main thread.
 * showTourneys turns the parsed JSON into a TourneyAdapter and writes the JSON back to the cache.
 * A null result shows the error text only when nothing was cached.
 */
package com.dorvinex.live.upcoming;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.common.HttpHelper;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.upcoming.util.UpcomingUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class TourneyListFragment extends Fragment {
    public static final String TAG = TourneyListFragment.class.getSimpleName();

    RecyclerView recyclerView;

    ProgressBar progressBar;
    TourneyAdapter adapter;
    TextView errorText;
    /**
     * Set once cached data has been shown. It keeps a later null refresh from showing the error
     * text over that list.
     */
    boolean cachedLoaded = false;

    public TourneyListFragment() {
    }

    public static TourneyListFragment newInstance() {
        TourneyListFragment fragment = new TourneyListFragment();
        return fragment;
    }

    private void loadTourneys() {
        Context context = getContext();
        // UpcomingUtils.FILE_NAME serves both as this preferences key and as the remote file name
        // in fetchInBackground.
        String tourneys = PreferenceManager.getDefaultSharedPreferences(context).getString(new String(UpcomingUtils.FILE_NAME), null);
        if (tourneys != null) {
            showTourneys(tourneys);
            cachedLoaded = true;
        }

        // The task runs even when the cache was shown, so that fresh data can replace it.
        new LoadTourneysTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showTourneys(String json) {
        progressBar.setVisibility(View.GONE);

        if (json != null) {
            Gson gson = new Gson();
            Type listFutureTourney = new TypeToken<List<FutureTourney>>() {}.getType();
            List<FutureTourney> fTourney = gson.fromJson(json, listFutureTourney);

            // showTourneys can run twice per load, once for the cache and once for the network.
            // Setting the layout manager only once keeps the divider decoration from being added a
            // second time.
            if (recyclerView.getLayoutManager() == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
            }

            adapter = new TourneyAdapter(fTourney, this);
            recyclerView.setAdapter(adapter);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            // The shown JSON, whether cached or fresh, becomes the cache for the next load.
            editor.putString(new String(UpcomingUtils.FILE_NAME), json);
            editor.apply();
        } else {
            if (!cachedLoaded) errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_future_tourney, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_ftourney);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_ftourney);
        errorText = (TextView) view.findViewById(R.id.error_text);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives activity recreation, so cachedLoaded and adapter carry
        // over while onActivityCreated runs loadTourneys again for each new activity.
        setRetainInstance(true);

        // onAttach runs before onCreate, so this false is the value left in place.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTourneys();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            AppUtils.trackScreen((MyApplication) getActivity().getApplication(), "Upcoming");
        }
    }

    static class LoadTourneysTask extends AsyncTask<Object, Void, String> {
        private final TourneyListFragment fragment;
        private final Context context;

        public LoadTourneysTask(TourneyListFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        protected String doInBackground(Object[] params) {
            return fetchInBackground(params);
        }

        protected String fetchInBackground(Object... args) {
            String urlString = AppUtils.configDir + new String(UpcomingUtils.FILE_NAME);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 is the default when no last-modified time has been stored yet.
            long time = prefs.getLong("upl_m", 0);

            HttpHelper.HttpResponse response = null;
            try {
                response = HttpHelper.fetchIfModified(urlString, time);
                if (response != null) {
                    String content = response.content;
                    // The last-modified time is stored only when a response comes back, ready for
                    // the next call to fetchIfModified.
                    prefs.edit().putLong("upl_m", response.lastModified).apply();
                    return content;
                }
            } catch (IOException e) { }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected void deliverResult(String network) {
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                // onPostExecute runs on the main thread, but the fragment may have lost its
                // activity by then, and in that case the result is dropped.
                if (activity != null && !activity.isFinishing()) {
                    fragment.showTourneys(network);
                    if (network != null) {
                        // Only fresh network data is reported.
                        fragment.getParentFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                }
            }
        }
    }


}
