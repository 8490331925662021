/*
 * Shows a dialog where the user picks tournament notifications: a round-start checkbox and a
 * game-result radio group. On OK, the choices go to a background task. The dialog holds the
 * current choices as a byte bit mask plus a radio index. Both start from the fragment arguments
 * and are compared with those originals to decide whether anything must be sent. SubscribeTask
 * then subscribes or unsubscribes the stored GCM token on a per-tournament topic, registers with a
 * server endpoint when subscribing, records the choice through LocalTourneyDao and shows a toast
 * for the outcome.
 */
package com.dorvinex.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.deviceinfo.DeviceInfoEndpoint;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.gcm.RegistrationIntentService;
import com.dorvinex.live.purchase.AppUtils;

import java.io.IOException;

public class TourneyNotificationDialogFragment extends DialogFragment {

	/**
	 * Thrown by subscribeGcm when no GCM token is stored yet; SubscribeTask turns it into status 1
	 * and still saves the choice locally.
	 */
	public static class NoRegistrationTokenException extends Exception {

		public NoRegistrationTokenException(final String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Runs the subscription work off the main thread. Its params are the mask, the tourney id and
	 * the game-result index as strings, and it reads notifMask, originalNotifMask and insertFlag
	 * from the enclosing fragment when it runs.
	 */
	class SubscribeTask extends AsyncTask<String, Void, Integer> {

		private final Context context;

		public SubscribeTask(final Context context) {
			this.context = context;
		}

		/**
		 * Records the chosen flags and game-result index through LocalTourneyDao, passing the
		 * fragment's insertFlag as creatorFlag.
		 */
		private void saveSubscription(final int flag, final String tourneyId, final boolean creatorFlag,
				final int gameResultFlag) {
			new LocalTourneyDao().updateNotifCounts(context, flag, tourneyId, creatorFlag, gameResultFlag);
		}

		/**
		 * return 0 for success, 1 if no registration token exists, -2 if the gcm subscription failed,
		 * -1 if the server request failed
		 */
		@Override
		protected Integer doInBackground(final String... params) {
			int outcome = 0;
			int gcmError = -1, noRegToken = 1;
			// reqError starts at -2 and becomes -1 just before the server call. So an IOException
			// from subscribeGcm returns -2, one from sendTourneySubscription returns -1, and
			// reaching the success path sets it to 0.
			int reqError = -2;
			final FragmentActivity activity = getActivity();
			final int notifFlags = Integer.parseInt(params[0]);
			final String tourneyId = params[1];
			final int gameResultFlag = Integer.parseInt(params[2]);
			try {
				// GCM is contacted only when the bit mask changed, so a change to the game-result
				// index alone is only saved locally; a mask of 0 unsubscribes from the topic
				// without calling the server.
				if (notifMask != originalNotifMask) {
					final boolean subscribe = (notifFlags > 0);
					final String gcmToken = subscribeGcm(tourneyId, subscribe, context);
					if (subscribe && !CommonUtils.isEmpty(gcmToken)) {
						reqError = gcmError;
						sendTourneySubscription(context, gcmToken, tourneyId);
					}
				}
				reqError = outcome;
				// Saved only after the remote steps, so an IOException skips the local update.
				saveSubscription(notifFlags, tourneyId, insertFlag, gameResultFlag);

				if (activity != null) {
					final String tag = "TournamentFragment";
					AppUtils.trackTourneyPage(tag, "notif_game", tourneyId, (MyApplication) activity.getApplication(),
							String.valueOf(gameResultFlag));
					AppUtils.trackTourneyPage(tag, "notification", tourneyId, (MyApplication) activity.getApplication(),
							String.valueOf(notifMask));
				}
			} catch (final NoRegistrationTokenException e) {
				// A missing token still saves the choice locally and reports status 1.
				reqError = noRegToken;
				if (activity != null) {
					final String tag = "TournamentFragment";
					AppUtils.trackTourneyPage(tag, "notif_sub_err", "err", (MyApplication) activity.getApplication(),
							String.valueOf(reqError));
				}
				saveSubscription(notifFlags, tourneyId, insertFlag, gameResultFlag);
			} catch (final IOException e) {
				if (activity != null) {
					final String tag = "TournamentFragment";
					AppUtils.trackTourneyPage(tag, "notif_sub_err", "err", (MyApplication) activity.getApplication(),
							String.valueOf(reqError));
				}
			}
			return reqError;
		}

		@Override
		protected void onPostExecute(final Integer status) {
			showResult(status);
		}

		private void showResult(final Integer status) {
			// -1 and -2 share one error toast, 1 means no token, and any other value, which here
			// is 0, counts as success.
			if (status == -1 || status == -2) {
				final Toast t = Toast.makeText(context, R.string.notif_sub_status_error, Toast.LENGTH_LONG);
				t.show();
			} else if (status == 1) {
				final Toast t = Toast.makeText(context, R.string.notif_sub_status_noreg, Toast.LENGTH_LONG);
				t.show();
			} else {
				final Toast t = Toast.makeText(context, R.string.notif_sub_status_success, Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}

	private static final String tag = TourneyNotificationDialogFragment.class.getSimpleName();

	/**
	 * Bit value for each notification kind, indexed in step with the array from maskToFlags;
	 * restoreChecks reads index 0 as round start and index 1 as game results.
	 */
	public static final byte[] notifFlags = new byte[] { (byte) 0x0001, (byte) 0x0002, (byte) 0x0004, (byte) 0x0008 };

	/**
	 * Current selection as a bit mask, changed by the dialog's listeners; originalNotifMask keeps
	 * the value from the arguments so changes can be detected.
	 */
	private byte notifMask;

	private byte originalNotifMask;

	/**
	 * Index of the checked child in the game-result radio group, with its original kept alongside.
	 */
	private byte gameResultIndex;

	private byte originalGameResultIndex;

	private boolean insertFlag;

	/**
	 * Keeps onShow from attaching the neutral button's click listener more than once.
	 */
	private boolean settingsListenerAttached;

	private LayoutInflater inflater;

	private String favCountry;

	/**
	 * @return gcm registration token that can be used for subscribing
	 */
	public static String subscribeGcm(final String tourneyId, final boolean subscribe, final Context context)
			throws NoRegistrationTokenException, IOException {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The token is read from the gcmtok preference, and an empty or missing value throws
		// before GcmPubSub is used.
		final String gcmToken = prefs.getString("gcmtok", null);
		if (TextUtils.isEmpty(gcmToken)) {
			throw new NoRegistrationTokenException("No reg token yet");
		}
		final GcmPubSub gcmPubSub = GcmPubSub.getInstance(context);
		if (subscribe) {
			// The topic is RegistrationIntentService.TOPIC_PREFIX followed by the tourney id, for
			// both subscribe and unsubscribe.
			gcmPubSub.subscribe(gcmToken, RegistrationIntentService.TOPIC_PREFIX + tourneyId, null);
		} else {
			gcmPubSub.unsubscribe(gcmToken, RegistrationIntentService.TOPIC_PREFIX + tourneyId);
		}
		return gcmToken;
	}

	public static void sendTourneySubscription(final Context context, final String regId, final String tourneyId)
			throws IOException {
		final String id = AppUtils.deriveKey(context, new char[] { 's', 'u', 'b', 's', 'c', 'r', 'i', 'b', 'e', 'T', 'o',
				'T', 'o', 'u', 'r', 'n', 'e', 'y' });
		// Builds the DeviceInfoEndpoint client, lets AppUtils configure it and executes the
		// request synchronously, so callers must be off the main thread; an IOException goes back
		// to the caller.
		final DeviceInfoEndpoint.Builder endpointBuilder = new DeviceInfoEndpoint.Builder(
				AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
		AppUtils.configureEndpoint(context, endpointBuilder);
		final DeviceInfoEndpoint endpoint = endpointBuilder.build();
		endpoint.subscribeToTourney(id, regId, tourneyId).execute();
	}

	/**
	 * Expands a mask into one boolean per entry of notifFlags, true where CommonUtils.hasBits
	 * reports that flag in the mask.
	 */
	private boolean[] maskToFlags(final int mask) {
		final boolean[] result = new boolean[notifFlags.length];
		for (int i = 0; i < result.length; i++) {
			final boolean set = CommonUtils.hasBits(notifFlags[i], (byte) mask);
			if (set) {
				result[i] = true;
			}
		}
		return result;
	}

	/**
	 * Sets the checkbox from bools[0]. When bools[1] is set, it checks radioAllResult for index 0
	 * and otherwise the child at originalGameResultIndex; when bools[1] is not set, the group is
	 * left as it is.
	 */
	public RadioGroup restoreChecks(final boolean[] bools, final RadioGroup radios, final CheckBox chkRoundStart) {
		chkRoundStart.setChecked(bools[0]);
		if (bools[1] && originalGameResultIndex == 0) {
			((RadioButton) radios.findViewById(R.id.radioAllResult)).setChecked(true);
		} else if (bools[1]) {
			((RadioButton) radios.getChildAt(originalGameResultIndex)).setChecked(true);
		}
		return radios;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final Bundle args = getArguments();
		final String tourneyName = args.getString("name") + " - " + getString(R.string.menu_notifications);
		final String tourneyId = args.getString("id");
		// The int arguments are narrowed to bytes, and the originals are copied so the OK button
		// can tell whether anything changed.
		notifMask = (byte) args.getInt("notifmask");
		originalNotifMask = notifMask;
		gameResultIndex = (byte) args.getInt("gameresultidx");
		originalGameResultIndex = gameResultIndex;
		insertFlag = args.getBoolean("insert");
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final boolean[] bools = maskToFlags(notifMask);
		builder.setTitle(tourneyName);
		inflater = LayoutInflater.from(activity);
		final View dialogView = inflater.inflate(R.layout.layout_dialog_tourney_notif, null);
		builder.setView(dialogView);
		final CheckBox chkRoundStart = (CheckBox) dialogView.findViewById(R.id.chkNotifRoundStart);

		final RadioGroup radios = (RadioGroup) dialogView.findViewById(R.id.radioGameResult);

		// Checks are restored before the listeners are attached, so restoring them does not run
		// the listeners and change notifMask.
		restoreChecks(bools, radios, chkRoundStart);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		chkRoundStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Bit 1 is the round-start flag; on uncheck, applyMask runs only when hasBits
				// finds the bit present.
				if (isChecked) {
					notifMask = CommonUtils.mergeBits((byte) 1, notifMask);
				} else {
					if (CommonUtils.hasBits((byte) 1, notifMask)) {
						notifMask = CommonUtils.applyMask((byte) 1, notifMask);
					}
				}

			}
		});

		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				final RadioButton btnSelected = (RadioButton) group.findViewById(checkedId);
				// The position of the chosen child becomes gameResultIndex, so the radio order in
				// the layout defines the stored values.
				final int idx = group.indexOfChild(btnSelected);
				gameResultIndex = (byte) idx;
				// radioNone removes bit 2 through applyMask and any other choice merges it in, so
				// the game-result flag follows the radio selection.
				if (checkedId == R.id.radioNone) {
					notifMask = CommonUtils.applyMask((byte) 2, notifMask);
				} else {
					notifMask = CommonUtils.mergeBits((byte) 2, notifMask);
				}
				// Choosing index 2 reads key_fav_country and opens CountryFragmentActivity when it
				// is empty.
				if (idx == 2) {
					// get country from user prefs
					final Context context = getActivity();
					favCountry = prefs.getString("key_fav_country", null);
					if (TextUtils.isEmpty(favCountry)) {
						final Intent countrySelectActivity = new Intent(getActivity(), CountryFragmentActivity.class);
						startActivity(countrySelectActivity);
					}

				}
			}
		});

		// OK starts SubscribeTask only when the mask or radio index differs from its original,
		// using the serial executor so successive tasks run one at a time, and then dismisses.
		builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// save and close
				if (notifMask != originalNotifMask || gameResultIndex != originalGameResultIndex) {
					// trigger async task to contact gcm
					new SubscribeTask(getContext()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.valueOf(notifMask),
							tourneyId, String.valueOf(gameResultIndex));
				}
				dismiss();
			}
		}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dismiss();
			}
		}).setNeutralButton(R.string.sound_options, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {

			}
		});

		final AlertDialog dialog = builder.create();
		settingsListenerAttached = false;
		// The neutral button's click listener is replaced after the dialog is shown, so opening
		// sound settings does not dismiss the dialog as a builder-set button listener would.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog0) {
				if (!settingsListenerAttached) {
					final Button btnSound = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					btnSound.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(activity, SettingsActivity.class);
							intent.putExtra("launch_sound_opt", true);
							startActivity(intent);
							AppUtils.applyEnterAnimation(activity);
						}
					});
					settingsListenerAttached = true;
				}
			}
		});

		// With key_notify_wins_only on, a hint view is shown that opens SettingsActivity when
		// tapped.
		final boolean notifyWins = prefs.getBoolean("key_notify_wins_only", false);
		if (notifyWins) {
			final TextView tvWins = (TextView) dialogView.findViewById(R.id.tvNotifyWinsOnly);
			tvWins.setVisibility(View.VISIBLE);
			tvWins.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final Intent intent = new Intent(activity, SettingsActivity.class);
					activity.startActivity(intent);
					AppUtils.applyEnterAnimation(activity);
				}
			});
		}
		return dialog;
	}
}
