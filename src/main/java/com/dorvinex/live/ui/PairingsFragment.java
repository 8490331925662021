/*
 * Fills a ListView with one round's PairingRecords through PlayerInfoAdapter. onCreate reads the
 * round index from the arguments before onCreateView chooses the source list. When the pairings
 * must be fetched, MoreDetailsTask runs with the tourney id and reports back through
 * onPairingsLoaded, which decodes the JSON pairings with Gson and renders the same round index.
 */
package com.dorvinex.live.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.details.MoreDetailsTask;
import com.dorvinex.live.upcoming.util.Callbacks;
import com.dorvinex.live.vo.TourneyVO;
import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.live.upcoming.pojo.PairingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one round's pairings, chosen by the "position" argument, from the parent
 * TourneyDetailFragment's roundPairings, or on a screen of its own from the pairings it was given
 * or, with none, from the tourney's details that it loads.
 */
public class PairingsFragment extends Fragment implements Callbacks.PairingsListener {

    public static final String TAG = PairingsFragment.class.getSimpleName();
    PlayerInfoAdapter adapter;
    ListView pairingsList;

    /**
     * Round index to display; it stays 0 when the arguments lack "position".
     */
    private int position;
    /**
     * Only the second newInstance and onPairingsLoaded set this. It is not stored in the
     * arguments, so an instance the framework recreates finds it null and falls back to loading by
     * the saved "id".
     */
    private List<PairingRecord.RoundPairings> roundPairings;


    /**
     * position is an index into the parent's roundPairings list. It is read back from the
     * arguments in onCreate.
     */
    public static PairingsFragment newInstance(int position) {
        PairingsFragment f = new PairingsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /** For a screen of its own: a null pairings list loads the tourney's details. */
    public static PairingsFragment newInstance(List<PairingRecord.RoundPairings> pairings, TourneyVO tourney,
                                               String favCountry, int position) {
        PairingsFragment f = newInstance(position);
        f.roundPairings = pairings;
        // The id goes into the Bundle made by newInstance(position), so it lasts as long as the
        // arguments do rather than only this instance.
        f.getArguments().putString("id", tourney.id);
        return f;
    }

    @Override
    public void onPairingsLoaded(TournamentDetails details) {
        // The view check skips results that arrive after onDestroyView, when there is no list to
        // fill.
        if (details != null && details.getPairings() != null && getView() != null) {
            roundPairings = new Gson().fromJson(details.getPairings(),
                    new TypeToken<ArrayList<PairingRecord.RoundPairings>>() {
                    }.getType());
            showRound(getView(), roundPairings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.pairing_list_layout, container, false);

        pairingsList = (ListView) v.findViewById(R.id.roundlist);

        Fragment parent = getParentFragment();
        // The parent's list takes priority over a list passed in, so inside TourneyDetailFragment
        // every page reads the parent's data.
        if (parent instanceof TourneyDetailFragment) {
            showRound(v, ((TourneyDetailFragment) parent).roundPairings);
        } else if (roundPairings != null) {
            showRound(v, roundPairings);
        } else if (getArguments().getString("id") != null) {
            // THREAD_POOL_EXECUTOR runs the load in parallel with other AsyncTasks instead of
            // queuing it on the default serial executor.
            new MoreDetailsTask(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    getArguments().getString("id"));
        }
        return v;
    }

    private void showRound(View v, List<PairingRecord.RoundPairings> roundPairings) {
        TextView roundId = (TextView) v.findViewById(R.id.roundId);
        // A null or empty list leaves the round label and the list untouched. Otherwise position
        // must be below the list size, or get throws IndexOutOfBoundsException.
        if (roundPairings == null || roundPairings.isEmpty())
            return;

        PairingRecord.RoundPairings roundPairings1 = roundPairings.get(position);
        // With no round value, the label keeps whatever text the layout gave it.
        if (roundPairings1.getRound() != null) {
            roundId.setText(getString(R.string.round_number,
                    new Object[]{roundPairings1.getRound()}));
        }


        ArrayList<PairingRecord> pr = roundPairings1.getPairings();
        adapter = new PlayerInfoAdapter(getContext(), pr);
        pairingsList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            position = b.getInt("position");


        }
    }
}
