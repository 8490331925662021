/*
 * Asks the user for a group name and, on confirm, creates a group record for the signed-in user in
 * the Firebase database. onCreateDialog builds an AlertDialog from the create_group_dialog layout;
 * its positive button calls createGroup, which writes the record under the user's groupList,
 * appends it to MyApplication's cached currentUser, and asks the host activity to rebuild its
 * options menu so the group spinner picks up the new entry.
 */
package com.dorvinex.live.chat.groupchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.chat.pojo.UserGroupInfo;

import java.util.ArrayList;

public class CreateGroupDialogFragment extends DialogFragment {

    private static final String TAG = CreateGroupDialogFragment.class.getSimpleName();

    public static CreateGroupDialogFragment newInstance() {
        return new CreateGroupDialogFragment();
    }

    /**
     * Makes a new group (type 2, its messages under multichat/groups/{groupId}) with the signed-in
     * user as its admin, and adds it to the user's groups, where GroupHelper lists it.
     */
    private void createGroup(String groupName) {
        MyApplication application = (MyApplication) getActivity().getApplication();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in Firebase user nothing is written and the menu is not rebuilt.
        if (user == null) {
            return;
        }
        DatabaseReference root = application.getFirebaseDatabase().getReference().child("multichat");
        // push().getKey() only generates a unique key locally; it becomes the group id and the key
        // of the groupList entry, and nothing is stored under groups here.
        String groupId = root.child("groups").push().getKey();
        UserGroupInfo group = new UserGroupInfo(groupName, groupId, 2, true, System.currentTimeMillis());
        // setValue is not awaited, so the local list below is updated even if the write later
        // fails.
        root.child("users").child(user.getUid()).child("groupList").child(groupId).setValue(group);
        // The in-memory copy is updated too, so the rebuilt spinner lists the group without
        // waiting for a database read; a null list is created first.
        if (application.currentUser != null) {
            if (application.currentUser.groupList == null) {
                application.currentUser.groupList = new ArrayList<>();
            }
            application.currentUser.groupList.add(group);
        }
        // The group spinner is built with the options menu.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because AlertDialog attaches it itself through
        // setView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogLayout = inflater.inflate(R.layout.create_group_dialog, null);
        final EditText groupName = (EditText) dialogLayout.findViewById(R.id.groupName_edit_text);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank name creates nothing, yet the dialog still closes, as AlertDialog
                // buttons dismiss it after the click.
                if (!TextUtils.isEmpty(groupName.getText()))
                    createGroup(groupName.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
