/*
 * Lists an event's rounds, one row per Schedule, showing the round name and its start time
 * reformatted for display. The constructor builds one input and one output date format, and every
 * bind reuses them. bindViewHolder prefers the round alias and falls back to the round id. It then
 * parses the raw time string and reformats it, keeping the raw text when parsing fails. Unlike the
 * player list there is no placeholder, so an empty or null list shows no rows.
 */
package com.dorvinex.live.upcoming.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.upcoming.pojo.Schedule;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends RecyclerView.Adapter {
    public final static String TAG = ScheduleAdapter.class.getSimpleName();

    Context context;
    List<Schedule> schedules;

    private final SimpleDateFormat inputFormat;
    private final DateFormat outputFormat;

    public ScheduleAdapter(Context context, List<Schedule> schedules) {
        this.context = context;
        this.schedules = schedules;

        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if(is24Hour) {
        }
        // Expects a four-digit year, month, day, 24-hour hours and minutes, then a numeric zone
        // offset such as +0100 written directly after the minutes; parsing uses the default
        // locale.
        inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        // Shows the instant in the device's default time zone, with an abbreviated month name in
        // the default locale and that zone's offset.
        outputFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm Z", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        if(schedules == null || schedules.size() == 0) return 0;
        return schedules.size();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createScheduleViewHolder(parent, viewType);
    }

    public ScheduleViewHolder createScheduleViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upevent_details_schedule_row, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ScheduleViewHolder)holder, position);
    }

    public void bindViewHolder(ScheduleViewHolder holder, int position) {
        Schedule schedule = schedules.get(position);
        // Keeps the bound Schedule on the holder so code holding the row can reach its data.
        holder.schedule = schedule;

        String roundAlias = schedule.getRound_alias();
        // An alias that is null or empty falls back to the round id.
        if(TextUtils.isEmpty(roundAlias))
            roundAlias = schedule.getRound_id();

        holder.roundView.setText(roundAlias);

        String time = schedule.getTime();
        // If the time cannot be parsed, the exception is printed and the time view shows the
        // unparsed time text.
        try {
            Date date = inputFormat.parse(time);
            holder.timeView.setText(outputFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.timeView.setText(time);
        }
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public final TextView roundView;
        public final TextView timeView;

        public Schedule schedule;

        public ScheduleViewHolder(View v) {
            super(v);
            roundView = (TextView) v.findViewById(R.id.schedule_round);
            timeView = (TextView) v.findViewById(R.id.schedule_time);
        }
    }
}
