/*
 * Lists pairings with one row per PairingRecord, each showing the white and black player names
 * with a federation flag beside each. getView inflates a row only when no recycled view is
 * offered, and keeps its text views in a PlayerViewHolder set as the row's tag. Flag drawing is
 * delegated to MultiBoardAdapter.setFlagDrawable.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.pojo.PairingRecord;

import java.util.List;

public class PlayerInfoAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference; the list must not be null, since getCount reads its size.
     */
    List<PairingRecord> records;
    private final LayoutInflater inflater;

    public PlayerInfoAdapter(Context c, List<PairingRecord> infoList) {
        this.context = c;
        this.records = infoList;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the PairingRecord; callers that need the record must
        // read records directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PlayerViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached as the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            row = inflater.inflate(R.layout.playerinfo_layout, parent, false);
            holder = new PlayerViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (PlayerViewHolder) row.getTag();
        }

        TextView player1 = holder.whiteName;
        TextView player2 = holder.blackName;
        PairingRecord pairingRecord = records.get(position);
        PairingRecord.PlayerInfo whitePlayer = pairingRecord.getWhiteRecord();
        PairingRecord.PlayerInfo blackPlayer = pairingRecord.getBlackRecord();

        player1.setText(whitePlayer.getName());
        player2.setText(blackPlayer.getName());

        String fed = whitePlayer.getFed();
        // The flag is set only for a non-empty federation; otherwise the sub view's drawables
        // are cleared.
        if (!TextUtils.isEmpty(fed)) {
            MultiBoardAdapter.setFlagDrawable(holder.player1Sub, fed, context);
        } else {
            // Clearing matters on recycled rows, which could still carry the previous player's
            // flag.
            holder.player1Sub.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        fed = blackPlayer.getFed();
        if (!TextUtils.isEmpty(fed)) {
            MultiBoardAdapter.setFlagDrawable(holder.player2Sub, fed, context);
        } else {
            holder.player2Sub.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return row;
    }


    /**
     * Looks up the four text views once per inflated row.
     */
    class PlayerViewHolder {
        TextView player1Sub = null;
        TextView player2Sub = null;
        TextView whiteName = null;
        TextView blackName = null;

        public PlayerViewHolder(View v) {
            whiteName = (TextView) v.findViewById(R.id.playername);
            blackName = (TextView) v.findViewById(R.id.playername1);
            player1Sub = (TextView) v.findViewById(R.id.tvPlayer1Sub);
            player2Sub = (TextView) v.findViewById(R.id.tvPlayer2Sub);
        }
    }
}
