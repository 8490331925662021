package com.dorvinex.live.chat.groupchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.s;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.f;
import com.dorvinex.live.R;

/**
 * Dialog asking for a group name; the positive button passes non-empty text to createGroup.
 */
public class CreateGroupDialogFragment extends s {

    private static final String TAG = CreateGroupDialogFragment.class.getSimpleName();

    public static CreateGroupDialogFragment newInstance() {
        return new CreateGroupDialogFragment();
    }

    private void createGroup(String groupName) {
        f.a().b();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        LayoutInflater inflater = LayoutInflater.from(l());
        // Inflated without a root, so layout params on the root element of create_group_dialog are
        // not applied.
        View dialogLayout = inflater.inflate(R.layout.create_group_dialog, null);
        final EditText groupName = (EditText) dialogLayout.findViewById(R.id.groupName_edit_text);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input closes the dialog without calling createGroup. Whitespace-only text
                // counts as non-empty and still passes.
                if (!TextUtils.isEmpty(groupName.getText()))
                    createGroup(groupName.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                a();
            }
        });
        return builder.create();
    }
}
