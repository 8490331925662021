/*
 * Feeds a RecyclerView with one card per registered player, showing name and rating. When the list
 * is null or empty it shows a single placeholder card saying there are no players. getItemViewType
 * and getItemCount test the same emptiness condition, so the placeholder count of one always pairs
 * with view type 0. Both view types inflate the same card layout, and bindViewHolder decides what
 * goes into it. An optional limit caps how many players are shown.
 */
package com.dorvinex.live.upcoming.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.pojo.Player;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays registered {@link Player}s.
 */
public class PlayerAdapter extends RecyclerView.Adapter {
    public final static String TAG = PlayerAdapter.class.getSimpleName();

    List<Player> players;
    /**
     * Maximum number of rows to show; -1 means no cap.
     */
    int limit;

    public PlayerAdapter(List<Player> players, int limit) {
        this.limit = limit;
        this.players = players;
    }

    @Override
    public int getItemViewType(int position) {
        if(players == null || players.size() == 0) return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        // Returns 1, not 0, for an empty list so the placeholder row is drawn. Otherwise the count
        // is capped: 10 players with limit 5 give 5 rows, and with limit -1 give 10.
        if(players == null || players.size() == 0) return 1;
        else {
            if (limit != -1 && players.size() > limit) return limit;
            else return players.size();
        }
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlayerViewHolder(parent, viewType);
    }

    public PlayerViewHolder createPlayerViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_registeredplayer_card, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlayerViewHolder)holder, position);
    }

    public void bindViewHolder(PlayerViewHolder holder, int position) {
        // Placeholder row: centres the name view and fills it with the no-players message, leaving
        // the rating view as it is.
        if(getItemViewType(position) == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            holder.nameView.setLayoutParams(lp);
            lp.setMargins(4, 4, 4, 4);
            holder.nameView.setText(R.string.msg_no_players);
        } else {
            Player item = this.players.get(position);

            String name = item.getName();
            // A null name is shown as empty text.
            if (name != null)
                holder.nameView.setText(name);
            else
                holder.nameView.setText("");

            String rating = item.getFideRating();
            // A null or empty rating is shown as a dash.
            if (!TextUtils.isEmpty(rating))
                holder.ratingView.setText(rating);
            else
                holder.ratingView.setText("-");

            // Only data rows carry their adapter position as the view tag.
            holder.view.setTag(position);
        }
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView nameView;
        public final TextView ratingView;

        public PlayerViewHolder(View view) {
            super(view);
            this.view = view;
            nameView = (TextView) view.findViewById(R.id.playerName);
            ratingView = (TextView) view.findViewById(R.id.fideRating);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + ratingView.getText() + "'";
        }
    }
}
