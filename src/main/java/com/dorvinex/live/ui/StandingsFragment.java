/*
 * Shows one standings table, parsed from JSON, in a ListView. It appears either as a page in
 * StandingsParentFragment's pager or on a screen of its own. Arguments from newInstance are read
 * in onCreate, and after a recreation from the saved state in onActivityCreated. onActivityCreated
 * then takes the JSON from those arguments or from the parent's per-round cache, or starts
 * StandingsLoadTask to fetch it. showStandings parses the JSON, sets the titles, puts a header row
 * built from the first player row in front, and binds StandingsAdapter. Fetched JSON is written
 * back into the parent's cachedStandings so a rebuilt page can reuse it.
 */
package com.dorvinex.live.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.TourneyController;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.vo.TourneyVO;
import com.dorvinex.pgnfetcher.admin.standings.StandingsVO;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StandingsFragment extends Fragment {

    /**
     * Tag for Log output.
     */
    private static final String logTag = StandingsFragment.class.getSimpleName();
    /**
     * teev is handed to StandingsLoadTask for the fetch; standingsJson stays null until JSON is
     * passed in, cached or fetched.
     */
    private String tournamentId, tournamentName, standingsJson, teev;
    /**
     * position is the page index in the parent pager: 0 is the group table, and n > 0 is a round
     * page that reads cachedStandings[n - 1].
     */
    private int generation, position;
    private ListView listView;
    private TextView emptyView;
    /** Set by the host that shows it on a screen of its own (DummyActivity), with no parent pager. */
    public boolean standalone;

    /**
     * position goes into the field, not the bundle, so after a recreation it returns only through
     * the "pos" key of onSaveInstanceState. The bundle keys must match readArguments.
     */
    public static StandingsFragment newInstance(int pos, String tournid, String tournamentName, String standings, int gen, String teev) {

        StandingsFragment sFragment = new StandingsFragment();
        sFragment.position = pos;

        Bundle bundle = new Bundle();
        bundle.putString("id", tournid);
        bundle.putString("name", tournamentName);
        bundle.putString("standings", standings);
        bundle.putInt("gen", gen);
        bundle.putString("teev", teev);
        sFragment.setArguments(bundle);
        return sFragment;
    }

    /**
     * One standings table on a screen of its own: teev names the standings to load (the tourney's
     * own when null). The linked rounds are paged only by StandingsParentFragment.
     */
    public static StandingsFragment newInstance(TourneyVO tourney, String teev, String standings,
                                                String linkedTrns, String linkedGroupNames) {
        // Passes position 0 and generation 0, so onActivityCreated fetches only when standings is
        // null and standalone is set.
        return newInstance(0, tourney.id, tourney.name, standings, 0, teev != null ? teev : tourney.id);
    }

    /**
     * Builds the header row from the first data row. Rank, name and tb2 always get a title; any
     * other column gets one only when the first row has a value there, and stays null otherwise.
     * For example, a first row with empty fed and rating gives a header with both set to null,
     * which the adapter reads as a compact header. A null or empty list returns null, and
     * showStandings treats that as no standings.
     */
    private StandingsVO.StandingsFields buildHeader(List<StandingsVO.StandingsFields> lstStandingFields) {

        StandingsVO.StandingsFields header = null;

        if (lstStandingFields != null && lstStandingFields.size() > 0) {

            StandingsVO.StandingsFields fields = lstStandingFields.get(0);
            header = new StandingsVO.StandingsFields();

            if (TextUtils.isEmpty(fields.sNo))
                header.sNo = null;
            else
                header.sNo = getString(R.string.standings_header_sno);

            header.rank = getString(R.string.standings_header_rank);
            header.name = getString(R.string.standings_header_name);

            if (TextUtils.isEmpty(fields.fed))
                header.fed = null;
            else
                header.fed = getString(R.string.standings_header_fed);

            if (TextUtils.isEmpty(fields.rating))
                header.rating = null;
            else
                header.rating = getString(R.string.standings_header_rating);

            if (TextUtils.isEmpty(fields.points))
                header.points = null;
            else
                header.points = getString(R.string.standings_header_points);

            if (TextUtils.isEmpty(fields.tb1))
                header.tb1 = null;
            else
                header.tb1 = getString(R.string.standings_header_tb1);

            // tb2 always has a title because the adapter shows tb2 in the points slot of any row
            // whose points are empty.
            header.tb2 = getString(R.string.standings_header_tb2);
        }
        return header;
    }

    /**
     * Leaves the list as it is and shows the no-standings text over it.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.no_standings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_standings, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.textViewEmpty);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            readArguments(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the host put in the menu while this table is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A null sp means the table is on a screen of its own. The title then goes to the activity,
     * which must implement TitleHost; on a page, only the round text goes to the parent's
     * roundTitle. Malformed JSON shows an error toast and finishes the whole host activity, not
     * just this page.
     */
    public void showStandings(final StandingsParentFragment sp, String standings) {
        boolean showEmptyViews = false;

        try {
            Type type = new TypeToken<StandingsVO>() {
            }.getType();
            Gson gson = new Gson();
            final StandingsVO vo = gson.fromJson(standings, type);

            if (vo != null) {

                String round = null;
                // The round suffix is built only when roundId is neither empty nor "0"; for
                // example, roundId "5" gives a space, the round string, a space and "5".
                if (!TextUtils.isEmpty(vo.roundId) && !"0".equals(vo.roundId))
                    round = " " + getString(R.string.round) + " " + vo.roundId;
                if (sp == null)
                    ((TitleHost) getActivity()).setTitles(getString(R.string.action_standings) + " - " + tournamentName, round, generation);
                else if (round != null)
                    sp.roundTitle.setText(round);

                final List<StandingsVO.StandingsFields> lstStandingFields = vo.lstStandingFields;
                StandingsVO.StandingsFields header = buildHeader(lstStandingFields);

                // header is null when the list is empty, so an empty list shows the empty state as
                // well.
                if (lstStandingFields == null || header == null) {
                    showEmptyViews = true;
                } else {
                    List<StandingsVO.StandingsFields> lstStandingsFieldsWithHeader = new ArrayList<>();
                    // The header goes in at index 0 so that it matches the adapter's view type 0.
                    lstStandingsFieldsWithHeader.add(header);

                    for (StandingsVO.StandingsFields spf : lstStandingFields) {
                        lstStandingsFieldsWithHeader.add(spf);
                    }

                    // On a page, the adapter takes its context and inflater from the parent
                    // fragment.
                    StandingsAdapter apter = new StandingsAdapter(sp != null ? sp : this, R.id.tvRank, lstStandingsFieldsWithHeader);

                    listView.setAdapter(apter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            Log.d(logTag, "In on itemClick " + view + "arg3 = " + id);

                            // Row 0 is the header and names no player.
                            if (position == 0)
                                return;

                            // The player name is read from the tapped row's name view, not from
                            // the list.
                            TextView tvNameView = (TextView) view.findViewById(R.id.tvName);
                            String playerName = tvNameView.getText().toString();

                            FragmentActivity act = StandingsFragment.this.getActivity();
                            if (act != null) {
                                // Skipped when the fragment is no longer attached, since
                                // fetchGames needs the activity.
                                TourneyListFragment.fetchGames(tournamentId, tournamentName,
                                        TourneyController.getInstance(act).tourneys, act, playerName, generation);
                            }
                        }
                    });
                }
            } else {
                showEmptyViews = true;
            }
            if (showEmptyViews)
                showEmptyState();
            else
                emptyView.setVisibility(View.GONE);
        } catch (JsonSyntaxException jse) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            StandingsFragment.this.getActivity().finish();
        }
    }

    public void readArguments(Bundle bundle) {
        // A missing "gen" reads as 0 and a missing string reads as null.
        tournamentId = bundle.getString("id");
        tournamentName = bundle.getString("name");
        standingsJson = bundle.getString("standings");
        generation = bundle.getInt("gen");
        teev = bundle.getString("teev");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state overrides the arguments, which restores JSON fetched after creation as well
        // as the page position.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
            position = savedInstanceState.getInt("pos");
        }

        // Null when the fragment has no parent. The cache is read below only when position > 0.
        StandingsParentFragment sp = (StandingsParentFragment) getParentFragment();
        // For round pages only, a cached entry replaces the JSON from the arguments; page 2, for
        // example, reads cachedStandings[1].
        if (position > 0 && sp.cachedStandings.length > 0) {
            if (sp.cachedStandings[position - 1] != null)
                standingsJson = sp.cachedStandings[position - 1];
        }

        // Only round pages and a page of its own fetch over the network. Page 0 is shown even
        // with null JSON, which parses to null and ends in the empty state.
        if (standingsJson == null && (position > 0 || standalone)) {

            StandingsLoadTask loadtask = new StandingsLoadTask(this, teev);
            // THREAD_POOL_EXECUTOR lets several round pages load at once instead of queueing on
            // AsyncTask's serial executor.
            loadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showStandings(sp, standingsJson);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", tournamentId);
        outState.putString("teev", teev);
        outState.putString("name", tournamentName);
        outState.putString("standings", standingsJson);
        outState.putInt("gen", generation);
        outState.putInt("pos", position);
    }

    /**
     * The adapter reads rows, which has the header at index 0. The ArrayAdapter super list stays
     * empty, which is why getCount and getItem are overridden to use rows.
     */
    static class StandingsAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private List<StandingsVO.StandingsFields> rows;
        private Fragment parentFragment;
        // -1 until the name view's default color has been read
        private int defaultTextColor = -1;

        /**
         * Set when the header row is bound without fed and rating. It then stays true for this
         * adapter, so fed and rating are hidden on every row bound after that.
         */
        boolean compactHeader = false;

        public StandingsAdapter(Fragment parentFragment, int textViewResId, List<StandingsVO.StandingsFields> lstStandingFields) {
            super(parentFragment.getContext(), textViewResId);
            this.parentFragment = parentFragment;
            this.rows = lstStandingFields;
            this.inflater = parentFragment.getActivity().getLayoutInflater();
        }

        public StandingsVO.StandingsFields getFields(int position) {
            return rows.get(position);
        }

        /**
         * Two view types keep recycled header views from being reused for player rows, and the
         * other way round.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Every row is clickable, including the header; the click listener returns early for
         * position 0.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        class ViewHolder {

            TextView rank = null;
            TextView name = null;
            TextView fed = null;
            TextView rating = null;
            TextView points = null;
            TextView tb1 = null;
            TextView tb2 = null;
            TextView spare = null;

            public ViewHolder(View view) {
                this.rank = (TextView) view.findViewById(R.id.tvRank);
                this.name = (TextView) view.findViewById(R.id.tvName);
                this.fed = (TextView) view.findViewById(R.id.tvFed);
                this.rating = (TextView) view.findViewById(R.id.tvRating);
                this.points = (TextView) view.findViewById(R.id.tvPoints);
                this.tb1 = (TextView) view.findViewById(R.id.tvTB1);
                this.tb2 = (TextView) view.findViewById(R.id.tvTB2);
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int pos) {
            return getFields(pos);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A new view is inflated with the layout for its type, and its holder is kept in the
            // tag so recycled views skip the findViewById calls.
            if (view == null) {
                if (getItemViewType(pos) == 0)
                    view = inflater.inflate(R.layout.list_row_standings_header, parent, false);
                else
                    view = inflater.inflate(R.layout.list_row_standings, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            StandingsVO.StandingsFields fields = getFields(pos);
            holder.rank.setText(fields.rank);
            String name = fields.name;
            holder.name.setText(name);
            // The default color is read once from the first bound name view, so highlighted rows
            // can be reset when their views are recycled.
            if (defaultTextColor == -1)
                defaultTextColor = holder.name.getTextColors().getDefaultColor();
            String fed = fields.fed;
            holder.fed.setText(fed);
            String rating = fields.rating;
            holder.rating.setText(rating);
            String points = fields.points;
            if (getItemViewType(pos) == 0 && fed == null && rating == null)
                compactHeader = true;

            if (compactHeader) {
                holder.fed.setVisibility(View.GONE);
                holder.rating.setVisibility(View.GONE);
            } else {
                holder.fed.setVisibility(View.VISIBLE);
                holder.rating.setVisibility(View.VISIBLE);
            }

            // Empty points show tb2 in their place; for example, a row with points "" and tb2
            // "3.5" hides the points view and shows 3.5.
            if (TextUtils.isEmpty(points)) {
                holder.points.setVisibility(View.GONE);
                String tb2 = fields.tb2;
                holder.tb2.setText(tb2);
                holder.tb2.setVisibility(View.VISIBLE);
            } else {
                holder.points.setText(points);
                holder.points.setVisibility(View.VISIBLE);
                holder.tb2.setVisibility(View.GONE);
            }
            String tb1 = fields.tb1;
            holder.tb1.setText(tb1);

            // A row whose fed equals MyApplication.sessionId is drawn in light_orange. Every other
            // row is reset to the default color, because a recycled view may still carry the
            // highlight.
            if (!TextUtils.isEmpty(fed) && fed.equals(MyApplication.sessionId)) {
                holder.name.setTextColor(getContext().getResources().getColor(R.color.light_orange));
            } else {
                holder.name.setTextColor(defaultTextColor);
            }
            return view;
        }
    }

    /**
     * Fetches the standings in the background and hands them to the fragment on the UI thread. It
     * is static, so it keeps only the reference it is given.
     */
    private static class StandingsLoadTask extends AsyncTask<Void, Void, LocalTourneyVO> {

        private StandingsFragment fragment;
        private String standingsUrl;

        StandingsLoadTask(StandingsFragment fragment, String standingsUrl) {
            this.fragment = fragment;
            // Holds the teev value given by onActivityCreated.
            this.standingsUrl = standingsUrl;
        }

        @Override
        protected LocalTourneyVO doInBackground(Void... params) {
            LocalTourneyVO vo = null;
            try {
                // An IOException leaves vo null, and onPostExecute then shows the empty text.
                vo = StandingsTask.fetchStandings(fragment.getContext(), new LocalTourneyDao(), standingsUrl, null, false);
            } catch (IOException e) {
            }
            return vo;
        }

        @Override
        protected void onPostExecute(LocalTourneyVO vo) {
            super.onPostExecute(vo);

            // The result is dropped when the fragment is detached or its activity is finishing,
            // since showStandings needs the activity and the views.
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                if (vo != null) {
                    StandingsParentFragment sp = (StandingsParentFragment) fragment.getParentFragment();
                    fragment.showStandings(sp, vo.standings);

                    // The fetched JSON is stored at position - 1, the same slot onActivityCreated
                    // reads for this page.
                    if (sp != null && sp.cachedStandings.length > 0)
                        sp.cachedStandings[fragment.position - 1] = vo.standings;
                } else {
                    fragment.showEmptyState();
                }
            }
        }
    }
}
