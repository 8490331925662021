/*
 * Holds a poll flag and a list of TourneyVO entries, and carries them through an Android Parcel.
 * writeToParcel writes dopoll and then trns, and the Parcel constructor reads them back in that
 * same order, so any added field must go in the same place in both methods.
 */
package com.dorvinex.live.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TourneyConfig implements Parcelable {

    public TourneyConfig(){}

    public int dopoll;
    public List<TourneyVO> trns;

    @Override
    public String toString() {
        return "TourneyConfig{" +
                "dopoll=" + dopoll +
                ", trns=" + trns +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dopoll);
        dest.writeTypedList(this.trns);
    }

    protected TourneyConfig(Parcel in) {
        this.dopoll = in.readInt();
        // If a null list was written, createTypedArrayList returns null, so trns can come back
        // null after unparcelling.
        this.trns = in.createTypedArrayList(TourneyVO.CREATOR);
    }

    public static final Parcelable.Creator<TourneyConfig> CREATOR = new Parcelable.Creator<TourneyConfig>() {
        public TourneyConfig createFromParcel(Parcel source) {
            return new TourneyConfig(source);
        }

        public TourneyConfig[] newArray(int size) {
            return new TourneyConfig[size];
        }
    };
}
