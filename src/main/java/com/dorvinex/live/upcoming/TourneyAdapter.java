/*
 * Binds a list of upcoming tourneys to RecyclerView rows and opens a detail screen when a row is
 * tapped. onCreateViewHolder inflates a row and wraps it in a TourneyViewHolder. onBindViewHolder
 * fills the row's title, details and top-players text from the list entry at that position. On a
 * tap, the holder reads the same list and replaces the main content frame with a
 * TourneyDetailFragment. The owning list fragment supplies both the context and the activity whose
 * fragment manager performs that swap.
 */
package com.dorvinex.live.upcoming;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.util.UpcomingUtils;

import java.util.List;

public class TourneyAdapter extends RecyclerView.Adapter {

    Context context;
    List<FutureTourney> tourneys;
    private final TourneyListFragment fragment;

    public TourneyAdapter(List<FutureTourney> tourneys, TourneyListFragment tourneyListFragment) {
        this.tourneys = tourneys;
        this.fragment = tourneyListFragment;
        // Taken once at construction, so the fragment must already be attached for this to be
        // non-null.
        this.context = this.fragment.getContext();
    }

    @Override
    public int getItemCount() {
        return tourneys.size();
    }

    public class TourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public View rootView;
        public TextView titleView;
        public TextView detailsView;
        public TextView topPlayersView;

        public TourneyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            detailsView = (TextView) itemView.findViewById(R.id.details);
            topPlayersView = (TextView) itemView.findViewById(R.id.top_players);

            // The holder itself is the click listener, so each row looks up its tourney at click
            // time instead of capturing it at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time, so it reflects the row's current place in the adapter rather
            // than where it was first bound.
            int adapterPosition = getAdapterPosition();
            final FutureTourney tourney
                    = tourneys.get(adapterPosition);

            //TourneyDetailFragment
            final FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame,
                    TourneyDetailFragment.newInstance(tourney.getId(), tourney.getTitle(), tourney.getWeb_link()), "upevdet");

            // Putting the replacement on the back stack lets Back return to this list.
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }

    public TourneyViewHolder createTourneyViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.ftourney_row, parent, false);
        return (new TourneyViewHolder(itemView));
    }

    public void bindTourney(TourneyViewHolder holder, int position) {
        FutureTourney tourney = tourneys.get(position);

        // A null entry in the list is skipped, and its row's views are not touched.
        if (tourney != null) {
            holder.titleView.setText(tourney.title);
            // Example: country "Norway" and 9 rounds give the formatted date range followed by ",
            // Norway, 9 rounds".
            String details = UpcomingUtils.formatDateRange(tourney.getStart_date(),
                    tourney.getEnd_date()) + ", " + tourney.getCountry() + ", " + tourney.getRounds() + " rounds";
            holder.detailsView.setText(details);

            holder.topPlayersView.setText(tourney.getTopPlayers());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int position) {
        bindTourney((TourneyViewHolder) u, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is passed on but unused, so every row uses the same layout.
        return createTourneyViewHolder(viewGroup, i);
    }
}
