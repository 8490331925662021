/*
 * Builds and queries the list of chat groups shown to the user. buildGroupList puts the two
 * built-in groups and a create entry ahead of the groups stored on the current MyApplication user.
 * getGroupNames turns such a list into labels, and findGroupIndex maps a group back to its
 * position by groupId. The built-in public and premium groups are made fresh on each call by two
 * private factories, with groupType 0 and 1. formatTimestamp renders a message time for display.
 */
package com.dorvinex.live.chat.group;

import android.app.Application;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.chat.ChatVisibility;
import com.dorvinex.live.chat.pojo.Group;
import com.dorvinex.live.ui.TabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupHelper
{
    public static final String TAG = GroupHelper.class.getSimpleName();

    /**
     * Compares groupId with equals, so each list entry's id must be non-null. Returns the first
     * match; when nothing matches it returns 0, the same result as a match at the head of the
     * list.
     */
    public static int findGroupIndex(List<Group> groupList, Group group) {
        int idx = 0;
        for(int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).groupId.equals(group.groupId)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * A pro user gets the public group as default, and any other user gets the premium group.
     */
    public static Group getDefaultGroup(Context context) {
        return TabActivity.isProUser() ? createPublicGroup(context) : createPremiumGroup(context);
    }
    public static String formatTimestamp(long millis, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String formattedDate;
        // Times from today show only the clock and follow the device's 24-hour setting, e.g.
        // "14:05" or "02:05 PM". Older times show day and month, e.g. "03 Mar".
        if (DateUtils.isToday(millis)) {
            formattedDate = DateFormat.is24HourFormat(context)? "HH:mm" : "hh:mm a";
        }
        else {
            formattedDate = "dd MMM";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formattedDate);
        return sdf.format(millis);
    }
    /**
     * Order is public, then premium, then the entry that opens the create-group dialog (these three
     * only with a non-null idToken), then the current user's groups. With a null token and no user
     * groups the list is empty.
     */
    public static List<Group> buildGroupList(String idToken, Application application) {
        List<Group> groupList = new ArrayList<>();
        if (idToken != null) {
            groupList.add(createPublicGroup(application));
            groupList.add(createPremiumGroup(application));
            // Type -1 matches neither built-in type, and the id is "create".
            groupList.add(new Group(application.getString(R.string.create_group), "create", -1));
        }
        MyApplication myApplication = (MyApplication)application;
        if (myApplication.currentUser != null && myApplication.currentUser.groupList != null) {
            groupList.addAll(myApplication.currentUser.groupList);
        }
        return  groupList;
    }
    public static String[] getGroupNames(List<Group> groupList, Context context) {
        String[] names = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            names[i] = groupList.get(i).groupName;
        }
        return names;
    }
    private static Group createPublicGroup(Context context) {
        Group group = new Group();
        group.groupName = context.getString(R.string.public_group);
        // The id is read from the shared ChatVisibility.visibility field at call time, so it
        // follows whatever that field holds then.
        group.groupId = ChatVisibility.visibility;
        group.groupType = 0;
        return group;
    }
    private static Group createPremiumGroup(Context context) {
        Group group = new Group();
        group.groupName = context.getString(R.string.premium_group);
        group.groupId = "premium";
        group.groupType = 1;
        return group;
    }
}
