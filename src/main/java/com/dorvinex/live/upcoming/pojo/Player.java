/*
 * Carries one registered player's name, federation, FIDE id and FIDE rating as strings, and lets
 * Android pass it between components as a Parcelable. The only constructor reads from a Parcel, so
 * instances come through CREATOR. Parcel fields are positional, so the constructor's read order
 * must match writeToParcel's write order exactly.
 */
package com.dorvinex.live.upcoming.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {

    String name;

    String fed;

    String fideId;

    String fideRating;

    /**
     * Reads name, fed, fideId and fideRating in that order; adding or reordering a field means
     * changing writeToParcel the same way.
     */
    public Player(Parcel in) {
        name = in.readString();
        fed = in.readString();
        fideId = in.readString();
        fideRating = in.readString();
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {

        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            // Used when a Player array is read back; every slot starts null.
            return new Player[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getFed() {
        return fed;
    }

    public String getFideId() {
        return fideId;
    }

    public String getFideRating() {
        return fideRating;
    }

    public String getName() {
        return name;
    }

    public void setFed(String fed) {
        this.fed = fed;
    }

    public void setFideId(String fideId) {
        this.fideId = fideId;
    }

    public void setFideRating(String fideRating) {
        this.fideRating = fideRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Player{" +
                "name='" + name + '\'' +
                ", fed='" + fed + '\'' +
                ", fideId='" + fideId + '\'' +
                ", fideRating='" + fideRating + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fed);
        dest.writeString(fideId);
        dest.writeString(fideRating);
    }
}
