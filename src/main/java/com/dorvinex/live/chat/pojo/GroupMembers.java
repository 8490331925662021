/*
 * Wraps a list of User objects so a whole member list can go through a Parcel in one piece.
 * writeTypedList writes each User with its own writeToParcel, and createTypedArrayList rebuilds
 * them through User.CREATOR. A null list is written as null and read back as null.
 */
package com.dorvinex.live.chat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupMembers implements Parcelable {
    public List<User> membersList;

    public GroupMembers() {}
    protected GroupMembers(Parcel in) {
        membersList = in.createTypedArrayList(User.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        return "GroupMembers{" +
                "membersList=" + membersList +
                '}';
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(membersList);
    }
    public static final Creator<GroupMembers> CREATOR = new Creator<GroupMembers>() {
        @Override
        public GroupMembers createFromParcel(Parcel in) {
            return new GroupMembers(in);
        }

        @Override
        public GroupMembers[] newArray(int size) {
            return new GroupMembers[size];
        }
    };
}
