package com.dorvinex.live.chat.chatui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.dorvinex.live.R;

/**
 * Asks which problem to report (R.array.user_report_issues) and for an optional text, and hands
 * them to the target fragment's onActivityResult as "pos" and "extra".
 */
public class ReportIssueDialog extends DialogFragment {

    private int selected;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText extra = new EditText(getActivity());
        extra.setHint(R.string.report_issue_details);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_issue)
                .setSingleChoiceItems(R.array.user_report_issues, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                    }
                })
                .setView(extra)
                .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent().putExtra("pos", selected).putExtra("extra", extra.getText().toString());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
