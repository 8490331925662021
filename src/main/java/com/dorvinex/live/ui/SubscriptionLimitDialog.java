/*
 * Alerts that a subscription limit has been reached, naming the existing tournament from the
 * "existing_sub_trnname" argument. The positive button opens the pro upgrade through the host
 * TabActivity. Both the showing and the upgrade tap are tracked with the tournament code from
 * "existing_sub_trncode".
 */
package com.dorvinex.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

public class SubscriptionLimitDialog extends DialogFragment {

	/**
	 * Set in onAttach, so the host must be a TabActivity.
	 */
	private TabActivity tabActivity;
	private String existingSubTournamentName, existingSubTournamentCode;

	private static final String logTag = SubscriptionLimitDialog.class.getSimpleName();
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabActivity = (TabActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The arguments must be set before the dialog is shown, or the reads below fail.
		Bundle args = getArguments();
		args.getString("name");
		existingSubTournamentName = args.getString("existing_sub_trnname");
		existingSubTournamentCode = args.getString("existing_sub_trncode");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.msg_notif_subscription_limit, new Object[] { existingSubTournamentName }));
		builder.setPositiveButton(R.string.live_upgrade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int which) {
				tabActivity.openProFromMenu();
				AppUtils.trackTourneyPage("TournamentFragment", "notification", "errupg",
						(MyApplication) getActivity().getApplication(), existingSubTournamentCode);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// Does nothing; the dialog just closes.
			@Override
			public void onClick(final DialogInterface dialog,
					final int which) {

			}
		});

		// Tracked each time onCreateDialog runs, whether or not the user taps a button.
		AppUtils.trackTourneyPage("TournamentFragment", "notification", "errlmt",
				(MyApplication) getActivity().getApplication(), existingSubTournamentCode);

		return builder.create();
	}
}
