/*
 * Tells the user a gift purchase failed and offers to email the purchase details. newInstance
 * copies five values from a Reward into the arguments bundle, and onCreate restores them into
 * fields. reportFailure joins those fields into one line that becomes the message body. Share
 * details opens a chooser of send apps with that message, and close dismisses the dialog.
 */
package com.dorvinex.gift.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
public class PaymentFailureDialog extends DialogFragment {

    /**
     * Restored from the arguments in onCreate; the strings stay null and purchaseTime stays 0 when
     * there is no bundle.
     */
    String packageName;
    String toEmail;
    String fromEmail;
    String skuName;
    long purchaseTime;

    /**
     * The keys here must match those read in onCreate; a mismatched key leaves its field null or
     * 0.
     */
    public static PaymentFailureDialog newInstance(Reward reward) {

        Bundle args = new Bundle();
        args.putString("p_n", reward.getPkgName());
        args.putString("t_e", reward.getToEmailId());
        args.putString("f_e", reward.getFromEmailId());
        args.putString("s_n", reward.getSkuName());
        // The reward's start date is the value reported as the purchase time.
        args.putLong("p_t", reward.getSkuStartDate());

        PaymentFailureDialog dialogFragment = new PaymentFailureDialog();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    private void reportFailure() {

        // String concatenation prints a null field as "null". Example: package a.b, from x@y, to
        // z@w, name Gold and time 1000 give "PN : a.b | From : x@y | To : z@w | Purchase Name :
        // Gold | Purchase Time : 1000".
        String message = "PN : " + packageName + " | " + "From : " + fromEmail +
                " | " + "To : " + toEmail + " | " + "Purchase Name : " + skuName +
                " | " + "Purchase Time : " + purchaseTime;

        String[] TO = {"support@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipient strings, not a single string.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Payment Failure");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        // The chooser asks the user which app sends the report each time, with "Report" as its
        // title.
        startActivity(Intent.createChooser(emailIntent, "Report"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            packageName = bundle.getString("p_n");
            toEmail = bundle.getString("t_e");
            fromEmail = bundle.getString("f_e");
            skuName = bundle.getString("s_n");
            purchaseTime = bundle.getLong("p_t");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater
                .inflate(LayoutIds.payment_successful_dialog_fragment, null);

        TextView paymentOk = (TextView) dialogView.findViewById(ViewIds.payment_ok);

        // The shared layout's text view is filled with the failure message in place of whatever
        // text the layout holds.
        paymentOk.setText(getString(StringIds.msg_gift_purchase_error));
        builder.setView(dialogView);

        // Builder button listeners run before the dialog closes itself, so sharing the details
        // also closes this dialog.
        builder.setPositiveButton(StringIds.share_details,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reportFailure();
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
