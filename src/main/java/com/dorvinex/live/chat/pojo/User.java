/*
 * A chat user profile that can be parcelled. It holds identity fields, a type, a title and the
 * groups the user belongs to as UserGroupInfo entries. GroupHelper.buildGroupList appends this
 * groupList to the selectable groups.
 */
package com.dorvinex.live.chat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class User implements Parcelable {
    public String uuid;
    public String displayName;
    public String displayPic;
    /**
     * Each entry keeps an admin flag and a joining date in addition to the Group fields.
     */
    public List<UserGroupInfo> groupList;
    public int type;
    public String title;

    public User() {}
    /**
     * Order is uuid, displayName, displayPic, groupList, type, title, mirroring writeToParcel. Entries
     * come back as UserGroupInfo, and a null list stays null.
     */
    protected User(Parcel in) {
        uuid = in.readString();
        displayName = in.readString();
        displayPic = in.readString();
        groupList = in.createTypedArrayList(UserGroupInfo.CREATOR);
        type = in.readInt();
        title = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        // title is left out of this string even though it is parcelled.
        return "User{" +
                "uuid='" + uuid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayPic='" + displayPic + '\'' +
                ", groupList=" + groupList +
                ", type=" + type +
                '}';
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(displayName);
        dest.writeString(displayPic);
        // writeTypedList stores a count and then each element via UserGroupInfo.writeToParcel,
        // which the constructor reverses with createTypedArrayList.
        dest.writeTypedList(groupList);
        dest.writeInt(type);
        dest.writeString(title);
    }
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
