/*
 * A plain chat group record of name, id and type that can be passed through Android Parcels.
 * GroupDetails and UserGroupInfo extend it and append their own fields after these three.
 */
package com.dorvinex.live.chat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {
    public String groupName;
    public String groupId;
    public int groupType; // 0 - public , 1 - premium

    public Group() {}
    public Group(String n, String u, int t) {
        groupName = n;
        groupId = u;
        groupType = t;
    }
    /**
     * Reads in the same order writeToParcel writes: name, id, type. Subclasses call this first, so
     * changing the order here also breaks their reading.
     */
    protected Group(Parcel in) {
        groupName = in.readString();
        groupId = in.readString();
        groupType = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        return "Group{" +
                "groupName='" + groupName + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupType=" + groupType +
                '}';
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(groupId);
        dest.writeInt(groupType);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
