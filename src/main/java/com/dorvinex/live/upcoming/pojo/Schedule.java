/*
 * Describes one round of an event: its round id, its start time as raw text and an optional
 * display alias. It travels between Android components as a Parcelable. Fields are written and
 * read positionally in the order round_id, time, round_alias, so the constructor and writeToParcel
 * must stay in step.
 */
package com.dorvinex.live.upcoming.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Schedule implements Parcelable {
    String round_id;
    /**
     * Raw text; ScheduleAdapter parses it with the pattern yyyy-MM-dd HH:mmZ and shows it
     * unchanged if parsing fails.
     */
    String time;
    String round_alias;

    /**
     * Protected, so code outside this package and its subclasses gets instances through CREATOR.
     */
    protected Schedule(Parcel in) {
        round_id = in.readString();
        time = in.readString();
        round_alias = in.readString();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRound_alias() {
        return round_alias;
    }

    public String getRound_id() {
        return round_id;
    }

    public String getTime() {
        return time;
    }

    public void setRound_alias(String round_alias) {
        this.round_alias = round_alias;
    }

    public void setRound_id(String round_id) {
        this.round_id = round_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "round_id='" + round_id + '\'' +
                ", time='" + time + '\'' +
                ", round_alias='" + round_alias + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(round_id);
        dest.writeString(time);
        dest.writeString(round_alias);
    }
}
