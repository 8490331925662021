/*
 * Shows an information message whose links can be tapped, with proceed and cancel buttons. Proceed
 * calls onCancel2 on the purchase listener, which onAttach sets to the host activity, and then the
 * dialog closes; cancel only dismisses it. No arguments bundle is used, so the listeners passed to
 * newInstance live only in the instance fields.
 */
package com.dorvinex.gift.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.gift.AppResources.LayoutIds;
import com.dorvinex.gift.AppResources.StringIds;
import com.dorvinex.gift.AppResources.ViewIds;
import com.dorvinex.gift.GiftCallbacks.IabSetupCallback;
import com.dorvinex.gift.GiftCallbacks.PurchaseListener;

/**
 * A simple dialog fragment
 */
public class GiftInfoDialog extends DialogFragment {

    public static final String TAG = GiftInfoDialog.class.getSimpleName();

    private PurchaseListener purchaseListener;
    private IabSetupCallback callback;

    /**
     * Creates the fragment and stores both listeners directly on it; nothing is saved in an
     * arguments bundle.
     */
    public static GiftInfoDialog newInstance(IabSetupCallback callback,
                                             PurchaseListener purchaseListener) {

        GiftInfoDialog dialogFragment = new GiftInfoDialog();

        dialogFragment.callback = callback;
        // This value is replaced in onAttach, so the host's cast there decides which listener
        // receives onCancel2.
        dialogFragment.purchaseListener = purchaseListener;
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the purchase listener
        purchaseListener = (PurchaseListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(LayoutIds.gift_info_dialog_fragment, null);

        TextView message = (TextView) dialogView.findViewById(ViewIds.tvInfoMessage);

        // LinkMovementMethod makes link spans in the message respond to taps; without it they
        // would be drawn but do nothing when tapped.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(dialogView);

        // A click listener set through the builder runs before the dialog dismisses itself, so
        // proceed notifies the listener and then closes.
        builder.setPositiveButton(StringIds.proceed,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchaseListener.onCancel2();
                    }
                });

        builder.setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
