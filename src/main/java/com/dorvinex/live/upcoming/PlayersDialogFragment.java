/*
 * Shows a list of players in a dialog. newInstance stores the list in the fragment arguments, and
 * onCreate reads it back into players. onCreateDialog then builds an AlertDialog around an
 * inflated layout whose RecyclerView shows that list, with a Close button that dismisses the
 * fragment. Because the list lives in the arguments, it is there again whenever the system
 * recreates the fragment.
 */
package com.dorvinex.live.upcoming;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.adapters.PlayerAdapter;
import com.dorvinex.live.upcoming.pojo.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayersDialogFragment extends DialogFragment {
    List<Player> players;

    public static PlayersDialogFragment newInstance(ArrayList<Player> players) {
        PlayersDialogFragment f = new PlayersDialogFragment();
        Bundle args = new Bundle();
        // "p_r_p" must match the key read in onCreate. Player has to be Parcelable for this list
        // to be stored.
        args.putParcelableArrayList("p_r_p", players);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so players is already set when the adapter is built there;
        // this requires the arguments that newInstance supplies.
        players = getArguments().getParcelableArrayList("p_r_p");
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, since the view is handed to the builder rather than
        // attached to a container.
        View convertView = inflater.inflate(R.layout.layout_registered_players_sub, null);
        builder.setView(convertView);
        builder.setTitle(R.string.registered_players);

        RecyclerView registeredPlayersRecyclerView
                = (RecyclerView) convertView.findViewById(R.id.registered_players_recycler_view);
        registeredPlayersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.Adapter regPlayerAdapter
                = new PlayerAdapter(players, -1);
        // The whole received list goes to the adapter, with -1 where the detail screen passes 10.
        registeredPlayersRecyclerView.setAdapter(regPlayerAdapter);

        Button viewMorePlayersButton
                = (Button) convertView.findViewById(R.id.btnViewMorePlayers);
        // The layout carries a view-more button; it is hidden here and given no listener.
        viewMorePlayersButton.setVisibility(View.GONE);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing through the fragment lets the fragment manager remove the fragment
                // along with its dialog.
                PlayersDialogFragment.this.dismiss();
            }
        });

        return builder.create();
    }
}
