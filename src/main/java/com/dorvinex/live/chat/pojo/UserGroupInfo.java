/*
 * One membership of a user in a group: the inherited Group fields plus whether the user is an
 * admin and when they joined. The Group part is parcelled first and then these two, and the
 * protected constructor reads them back in that same order.
 */
package com.dorvinex.live.chat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserGroupInfo extends Group implements Parcelable {
    public boolean isAdmin;
    public long joiningDate;

    public UserGroupInfo() {}

    public UserGroupInfo(String n, String u, int t, boolean a, long j) {
        super(n, u, t);
        isAdmin = a;
        joiningDate = j;
    }

    protected UserGroupInfo(Parcel in) {
        super(in);
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isAdmin = in.readByte() != 0;
        joiningDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Shows only the two added fields, not the inherited Group ones.
        return "UserGroupInfo{" +
                "isAdmin=" + isAdmin +
                ", joiningDate=" + joiningDate +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeLong(joiningDate);
    }

    public static final Parcelable.Creator<UserGroupInfo> CREATOR = new Parcelable.Creator<UserGroupInfo>() {
        @Override
        public UserGroupInfo createFromParcel(Parcel in) {
            return new UserGroupInfo(in);
        }

        @Override
        public UserGroupInfo[] newArray(int size) {
            return new UserGroupInfo[size];
        }
    };
}
