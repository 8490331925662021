/*
 * Extends Group with a creation time and two comma-joined strings, and carries them through a
 * Parcel. The superclass writes and reads the Group fields first. These three follow in the order
 * creation time, admins, blocked users, and the reader and writer must keep that order.
 */
package com.dorvinex.live.chat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupDetails extends Group implements Parcelable {
    public long groupCreatedDate;
    public String adminCommaSep;
    /**
     * Held as one comma-separated string, in the same form as adminCommaSep.
     */
    public String blockedUserCommaSep;

    public GroupDetails() {}
    public GroupDetails(String n, String u, int t, long c, String a, String b) {
        super(n, u, t);
        groupCreatedDate = c;
        adminCommaSep = a;
        blockedUserCommaSep = b;
    }
    protected GroupDetails(Parcel in) {
        // Must run before the reads below, because the parent wrote its three fields first.
        super(in);
        groupCreatedDate = in.readLong();
        adminCommaSep = in.readString();
        blockedUserCommaSep = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        // Lists only the fields added here, not the inherited name, id or type.
        return "GroupDetails{" +
                "groupCreatedDate=" + groupCreatedDate +
                ", adminCommaSep='" + adminCommaSep + '\'' +
                ", blockedUserCommaSep='" + blockedUserCommaSep + '\'' +
                '}';
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(groupCreatedDate);
        dest.writeString(adminCommaSep);
        dest.writeString(blockedUserCommaSep);
    }
    public static final Creator<GroupDetails> CREATOR = new Creator<GroupDetails>() {
        @Override
        public GroupDetails createFromParcel(Parcel in) {
            return new GroupDetails(in);
        }

        @Override
        public GroupDetails[] newArray(int size) {
            return new GroupDetails[size];
        }
    };
}
