package com.dorvinex.live.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.common.pgn.PGN;

/**
 * One live game of a tournament: its parsed PGN, the tournament code and when it last changed.
 * Lists of these are kept with Gson (watch list), sorted by LivePGNController, kept in a Bundle
 * (the boards screen's saved state) and passed back from LiveGamesListActivity as a serialized
 * extra.
 */
public class PgnVO implements Parcelable, java.io.Serializable {
    public PGN pgn;
    public String trnCode;
    public long lastModified;
    public int isSelected;
    public String parentRound;
    public int order;

    public PgnVO(PGN pgn, String trnCode, long lastModified, int isSelected, String parentRound, int order) {
        this.pgn = pgn;
        this.trnCode = trnCode;
        this.lastModified = lastModified;
        this.isSelected = isSelected;
        this.parentRound = parentRound;
        this.order = order;
    }

    protected PgnVO(Parcel in) {
        pgn = in.readParcelable(PGN.class.getClassLoader());
        trnCode = in.readString();
        lastModified = in.readLong();
        isSelected = in.readInt();
        parentRound = in.readString();
        order = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pgn, flags);
        dest.writeString(trnCode);
        dest.writeLong(lastModified);
        dest.writeInt(isSelected);
        dest.writeString(parentRound);
        dest.writeInt(order);
    }

    public static final Creator<PgnVO> CREATOR = new Creator<PgnVO>() {
        @Override
        public PgnVO createFromParcel(Parcel in) {
            return new PgnVO(in);
        }

        @Override
        public PgnVO[] newArray(int size) {
            return new PgnVO[size];
        }
    };
}
