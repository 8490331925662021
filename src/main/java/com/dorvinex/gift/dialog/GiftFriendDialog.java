/*
 * Lets the user pick a gift from a spinner and type a recipient email, then passes both to a
 * purchase listener. newInstance puts the item list in the arguments bundle, and onCreate reads it
 * back into items. onCreateDialog fills the spinner with names built from that list in the same
 * order, so onItemSelected can map a spinner position straight to an item index. Each press of the
 * pay button checks the stored selection and the email, and calls onPurchaseItemSelected only when
 * both pass; otherwise a toast is shown and the dialog stays up.
 */
package com.dorvinex.gift.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorvinex.gift.AppResources.LayoutIds;
import com.dorvinex.gift.AppResources.StringIds;
import com.dorvinex.gift.AppResources.ViewIds;
import com.dorvinex.gift.GiftCallbacks.IabSetupCallback;
import com.dorvinex.gift.GiftCallbacks.PurchaseListener;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.gift.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftFriendDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

    public static final String TAG = GiftFriendDialog.class.getSimpleName();

    private PurchaseListener purchaseListener;
    private IabSetupCallback callback;
    /**
     * Filled from the arguments in onCreate; spinner positions index into this list, so its order
     * must match the order of getSkuNames.
     */
    ArrayList<PurchaseItem> items;
    /**
     * Null until the spinner reports a selection; while it is null the pay button only shows a
     * toast.
     */
    PurchaseItem selectedItem;
    EditText emailEntry;

    /**
     * The two listeners are set on the instance rather than put in the bundle, and onAttach later
     * replaces purchaseListener with the host.
     */
    public static GiftFriendDialog newInstance(ArrayList<PurchaseItem> items,
                                               IabSetupCallback callback, PurchaseListener purchaseListener) {

        GiftFriendDialog dialogFragment = new GiftFriendDialog();

        dialogFragment.callback = callback;
        dialogFragment.purchaseListener = purchaseListener;

        Bundle args = new Bundle();
        // Items travel in the arguments bundle under "p_l" and are read back under the same key in
        // onCreate, so the two keys must stay equal.
        args.putParcelableArrayList("p_l", items);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Builds one spinner label per item in list order, so a label's position equals its item's
     * index; items must already be set by onCreate, or the loop throws NullPointerException.
     */
    private List<String> getSkuNames() {

        List<String> skuNames = new ArrayList<>();

        for (PurchaseItem item : items) {
            skuNames.add(item.getSkuName());
        }

        return skuNames;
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

        if (getArguments() != null) {
            // Yields null if the bundle holds no list under this key.
            items = getArguments().getParcelableArrayList("p_l");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null listener still adds the button; its click handling is attached later, in onShow.
        builder.setPositiveButton(StringIds.pay_now, null);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(LayoutIds.gift_friend_dialog_fragment, null);

        emailEntry = (EditText) dialogView.findViewById(ViewIds.email_entry);

        Spinner spinner = (Spinner) dialogView.findViewById(ViewIds.spinner1);

        spinner.setOnItemSelectedListener(this);

        List<String> skuNames = getSkuNames();

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), LayoutIds.spinner_gift_row, skuNames);

        spinner.setAdapter(spinnerAdapter);

        builder.setView(dialogView);

        builder.setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();

        // The positive button gets its own listener so that the dialog stays open on invalid input
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                // getButton returns the button only once the dialog has been shown, which is why
                // this lookup runs in onShow rather than right after create.
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (selectedItem == null) {
                            Toast.makeText(getContext(), StringIds.select_gift,
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            String emailId = emailEntry.getText().toString();

                            // The empty check runs first, so isValidEmail only ever sees non-empty
                            // text.
                            if (!TextUtils.isEmpty(emailId)
                                    && AppUtil.isValidEmail(emailId)) {

                                // The dialog is not dismissed here; closing it after a purchase is
                                // left to the listener.
                                purchaseListener.onPurchaseItemSelected(selectedItem,
                                        emailId);
                            } else {
                                Toast.makeText(getContext(),
                                        StringIds.enter_valid_email, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
            }
        });

        // Create the AlertDialog object and return it
        return dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        // Example: choosing the third label gives pos 2, which selects items.get(2), the item that
        // label was built from.
        if (adapterView.getId() == ViewIds.spinner1) {
            selectedItem = items.get(pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // can leave this empty
    }
}
