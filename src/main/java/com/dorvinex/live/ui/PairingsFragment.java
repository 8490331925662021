package com.dorvinex.live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.pojo.PairingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one round's pairings, chosen by the "position" argument, from the parent
 * TourneyDetailFragment's roundPairings.
 */
public class PairingsFragment extends Fragment {

    public static final String TAG = PairingsFragment.class.getSimpleName();
    PlayerInfoAdapter adapter;
    ListView pairingsList;

    private int position;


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

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.pairing_list_layout, container, false);

        pairingsList = (ListView) v.findViewById(R.id.roundlist);
        TextView roundId = (TextView) v.findViewById(R.id.roundId);

        Fragment parent = getParentFragment();
        if (parent instanceof TourneyDetailFragment) {
            List<PairingRecord.RoundPairings> roundPairings = ((TourneyDetailFragment) parent).roundPairings;
            // A null or empty list leaves the view blank. Otherwise position must be below the
            // list size, or get throws IndexOutOfBoundsException.
            if (roundPairings == null || roundPairings.isEmpty())
                return v;

            PairingRecord.RoundPairings roundPairings1 = roundPairings.get(position);
            // The round label is set only when the round is known.
            if (roundPairings1.getRound() != null) {
                roundId.setText(getString(R.string.round_number,
                        new Object[]{roundPairings1.getRound()}));
            }


            ArrayList<PairingRecord> pr = roundPairings1.getPairings();
            adapter = new PlayerInfoAdapter(getContext(), pr);
            pairingsList.setAdapter(adapter);

        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            // A missing "position" key gives 0.
            position = b.getInt("position");


        }
    }
}
