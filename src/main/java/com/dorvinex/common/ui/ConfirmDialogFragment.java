/*
 * Shows an AlertDialog with a message and an optional title, positive button and negative button,
 * and reports which button was pressed to a DialogResultListener. The listener also gets back the
 * request code given to newInstance.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * newInstance assigns this directly instead of storing it in the arguments, so an instance the
     * system re-creates from saved state has it null. The null checks in the button handlers then
     * let the buttons close the dialog without a callback.
     */
    DialogResultListener listener;
    private int dialogId;

    public ConfirmDialogFragment() {
    }

    public static ConfirmDialogFragment newInstance(DialogResultListener listener,
                                                    int msgTitle,
                                                    String msgBody, int positiveCaption,
                                                    int negativeCaption,
                                                    int requestCode) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.listener = listener;
        Bundle args = new Bundle();
        args.putInt("title", msgTitle);
        args.putString("msg", msgBody);
        args.putInt("posMsg", positiveCaption);
        args.putInt("negMsg", negativeCaption);
        // Stored under "dlgid" and handed back unchanged as requestCode, which lets one listener
        // tell several dialogs apart.
        args.putInt("dlgid", requestCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int title = args.getInt("title");
        String message = args.getString("msg");
        int positiveMessage = args.getInt("posMsg");
        int negativeMessage = args.getInt("negMsg");
        dialogId = args.getInt("dlgid");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A resource id of -1 for the title or either caption leaves that element out; for
        // example, negativeCaption -1 gives a dialog with only a positive button.
        if (title != -1) builder.setTitle(title);
        // Cancelling, for example with the back button, calls neither listener method, because
        // only the button handlers report.
        builder.setMessage(message).setCancelable(true);
        if (negativeMessage != -1) {
            builder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onNegativeClick(dialogId);
                    }
                }
            });
        }
        if (positiveMessage != -1) {
            builder.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onPositiveClick(dialogId);
                    }
                }
            });
        }
        return builder.create();
    }
}
