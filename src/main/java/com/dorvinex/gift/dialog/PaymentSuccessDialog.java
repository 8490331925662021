/*
 * Confirms a gift purchase by showing the recipient's email in an HTML-formatted message, and lets
 * the user share instructions about the gift. newInstance stores the reward's package name, both
 * email addresses and an instructions template in the arguments bundle. onCreate restores them
 * into fields before onCreateDialog reads toEmail. The share button fills the template with the
 * recipient email and sends it through a plain-text send intent; close dismisses the dialog.
 */
package com.dorvinex.gift.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.gift.AppResources.LayoutIds;
import com.dorvinex.gift.AppResources.StringIds;
import com.dorvinex.gift.AppResources.ViewIds;
import com.dorvinex.gift.pojo.Reward;

/**
 * A simple dialog fragment
 */
public class PaymentSuccessDialog extends DialogFragment {

    public static final String TAG = PaymentSuccessDialog.class.getSimpleName();

    String packageName;
    String toEmail;
    String fromEmail;
    /**
     * A format template whose first placeholder receives toEmail in shareGift.
     */
    String instructions;

    public static PaymentSuccessDialog newInstance(Reward reward,
                                                   String instructions) {

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate, and a mismatch leaves that field
        // null.
        args.putString("p_n", reward.getPkgName());
        args.putString("t_e", reward.getToEmailId());
        args.putString("f_e", reward.getFromEmailId());
        args.putString("instructions", instructions);

        PaymentSuccessDialog dialogFragment = new PaymentSuccessDialog();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            packageName = bundle.getString("p_n");
            toEmail = bundle.getString("t_e");
            fromEmail = bundle.getString("f_e");
            instructions = bundle.getString("instructions");
        }
    }

    /**
     * Must run after onCreate has restored instructions, since String.format throws
     * NullPointerException on a null template.
     */
    public void shareGift() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Example: the template "Gift sent to %s" and toEmail z@w give "Gift sent to z@w".
        String shareMessage = String.format(instructions, toEmail);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(StringIds.msg_subject_gift));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("text/plain");
        // No chooser is built here, so the system resolves the handler for the plain-text send on
        // its own.
        getContext().startActivity(shareIntent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater
                .inflate(LayoutIds.payment_successful_dialog_fragment, null);

        TextView paymentOk = (TextView) dialogView.findViewById(ViewIds.payment_ok);

        // toEmail is substituted into the string resource before the result is parsed as HTML.
        String message = getString(StringIds.msg_gift_purchase_success,
                toEmail);

        // From API 24 on, the overload with a mode flag is used; older versions only have the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            paymentOk.setText(Html.fromHtml(message,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            paymentOk.setText(Html.fromHtml(message));
        }

        builder.setView(dialogView);

        // Sharing starts the send intent, after which the dialog closes itself, as with any
        // builder button.
        builder.setPositiveButton(StringIds.share,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        shareGift();
                    }
                });

        builder.setNegativeButton(StringIds.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
