package com.dorvinex.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dorvinex.common.AppResources;

/**
 * Single-choice dialog built from the promote array. The chosen index goes to the target
 * fragment's onActivityResult with request code 1 and the extra "wh", or, with no target, to the
 * board screen that shows it.
 */
public class PromoteDialogFragment extends DialogFragment {
    public PromoteDialogFragment() {

    }

    public static PromoteDialogFragment newInstance() {
        PromoteDialogFragment fragment = new PromoteDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] values = getResources().getStringArray(AppResources.ArrayRes.promote);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(AppResources.StringRes.promote_to));
        // Item 0 starts checked. A tap reports the choice at once and closes the dialog.
        builder.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent();
                intent.putExtra("wh", item);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                } else {
                    ((ParentBoardActivity) getActivity()).onPromotionChosen(item);
                }

                dialog.cancel();
            }
        });

        return builder.create();
    }
}
