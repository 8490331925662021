package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;

/**
 * A dialog fragment showing a message with optional feedback, website and
 * close buttons.
 */
public class MessageDialogFragment extends DialogFragment {

	/**
	 * Creates a dialog fragment with the given message and buttons. A button
	 * whose resource id is -1 is not shown.
	 *
	 * @param msgResId message text
	 * @param posResId positive button, sends feedback
	 * @param negResId negative button, opens the url
	 * @param neuResId neutral button, closes the dialog
	 * @param appName app name used in the feedback subject
	 * @param url url opened by the negative button
	 */
	public static MessageDialogFragment newInstance(String msgResId,
			int posResId, int negResId, int neuResId, String appName, String url) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		// The message is stored as text, not as a resource id.
		args.putString("msg", msgResId);
		args.putInt("posMsg", posResId);
		args.putInt("negMsg", negResId);
		args.putInt("neuMsg", neuResId);
		args.putString("appname", appName);
		args.putString("murl", url);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		String msg = b.getString("msg");
		final int posMsg = b.getInt("posMsg");
		final int negMsg = b.getInt("negMsg");
		int neuMsg = b.getInt("neuMsg");
		final String appName = b.getString("appname");
		final String murl = b.getString("murl");
		SpannableString s = new SpannableString(msg);
		// Any web, email, phone or map address in the message becomes a link.
		Linkify.addLinks(s, Linkify.ALL);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Back dismisses the dialog without running any button action.
		builder.setMessage(s).setCancelable(true);

		// -1 hides a button; any other value is passed to the builder as a string resource id.
		if (negMsg != -1) {
            builder.setNegativeButton(negMsg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {// go to website
							CommonUtils.openUri(getContext(),
									Uri.parse(murl));
							MessageDialogFragment.this.dismiss();
						}
					});
		}

		if (posMsg != -1) {// feedback
            builder.setPositiveButton(posMsg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
                            // The feedback subject is built from the feedback_on string with the
                            // app name filled in.
                            String subject=getString(AppResources.string.feedback_on, appName);
                            CommonUtils.sendErrorEmail(getContext(), subject);

							MessageDialogFragment.this.dismiss();
						}
					});
		}

		if (neuMsg != -1) {
			builder.setNeutralButton(neuMsg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							MessageDialogFragment.this.dismiss();
						}
					});
		}
		return builder.create();
	}

}
