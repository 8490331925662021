/*
 * Holds one tournament's settings and carries them between Android components as a Parcelable. The
 * public constructor gives poll, video and logo defaults. writeToParcel and the Parcel constructor
 * must handle the same nine fields in the same order, because a Parcel stores bare values with no
 * field names. The games field is not written, so a copy rebuilt through CREATOR has games set to
 * null.
 */
package com.dorvinex.live.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TourneyVO implements Parcelable {

    public String id;
    public int status;
    public String url;
    public String slug;
    public String name;
    public int poll;
    public int video;
    public int g;
    public int logo;
    /** Not parcelled: read from the tourney list's "games" object when it has one. */
    public GamesVO games;

    /** The tourney's stored games: lastMod is their last-modified time on the server. */
    public static class GamesVO {
        /**
         * Inside TourneyVO the name GamesVO means this nested class, not
         * com.dorvinex.live.vo.GamesVO. lastMod is a boxed Long and can be null, so callers must
         * check it before unboxing getLastMod().
         */
        public Long lastMod;

        public Long getLastMod() {
            return lastMod;
        }
    }

    public TourneyVO() {
        // 1000 * 60 * 2 = 120000, which is two minutes if poll is read as milliseconds. A
        // TourneyVO read from a Parcel skips these defaults and takes the written values instead.
        this.poll = 1000 * 60 * 2;
        this.video = -1;
        this.logo = -1;
    }

    protected TourneyVO(Parcel in) {
        id = in.readString();
        status = in.readInt();
        url = in.readString();
        slug = in.readString();
        name = in.readString();
        poll = in.readInt();
        video = in.readInt();
        g = in.readInt();
        logo = in.readInt();
    }

    public static final Creator<TourneyVO> CREATOR = new Creator<TourneyVO>() {
        @Override
        public TourneyVO createFromParcel(Parcel in) {
            return new TourneyVO(in);
        }

        @Override
        public TourneyVO[] newArray(int size) {
            return new TourneyVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TourneyVO{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                ", poll=" + poll +
                ", video=" + video + ", g=" + g + ", logo=" + logo + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added both here and in TourneyVO(Parcel) at the same position, or
        // every later read picks up the wrong value.
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(slug);
        dest.writeString(name);
        dest.writeInt(poll);
        dest.writeInt(video);
        dest.writeInt(g);
        dest.writeInt(logo);
    }
}
