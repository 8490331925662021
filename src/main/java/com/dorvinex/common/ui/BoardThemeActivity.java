/*
 * Shows a BoardThemeFragment for choosing the board look. Colour and square-highlight settings
 * come from stored preferences, falling back to the values in the starting intent. The fragment is
 * added only on first creation, because after recreation the fragment manager restores it.
 * onPathSelected closes the progress dialog if one exists.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.controller.PathListener;

public class BoardThemeActivity extends AppCompatActivity implements
		PathListener, BoardThemeFragment.OnBoardThemeFragInteractionListener {

	public static final char[] BOARDS_URL = {'h', 't', 't', 'p', 's', ':', '/', '/', 's', 't', 'o', 'r', 'a', 'g', 'e', '.', 'g',
			'o', 'o', 'g', 'l', 'e', 'a', 'p', 'i', 's', '.', 'c', 'o', 'm', '/', 'a', 's', 's', 'e', 't', 's', '.',
			'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'b', 'o', 'a', 'r', 'd',
			's', '.', 'z', 'i', 'p'};
	private ProgressDialog progressDialog;

	/**
	 * Sets a fade-in for the incoming screen and a right slide-out for the leaving one. It takes
	 * effect only when called right after the finishing call, as in onBackPressed.
	 */
	public static void overrideTransition(Activity activity) {
		activity.overridePendingTransition(AppResources.AnimRes.fade_in, AppResources.AnimRes.right_slide_out);
	}

	@Override
	public void onPathSelected(String path) {
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition runs only when this app's package name equals the one held in
		// AppConstants.packageName.
		if (getPackageName().equals(new String(AppConstants.packageName))) {
			overrideTransition(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean isp = intent.getBooleanExtra("isp", false);
		if (savedInstanceState == null) {
			FragmentTransaction fragTxn = getSupportFragmentManager().beginTransaction();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// A stored preference string wins. Otherwise the intent extra (default 0) is turned
			// into a string and parsed back. A non-numeric stored string makes parseInt throw
			// NumberFormatException.
			int whiteColor = Integer.parseInt(prefs.getString("key_color",
					String.valueOf(intent.getIntExtra("key_color", 0))));
			int highlightIndex = Integer.parseInt(prefs.getString("key_sq_highlight",
					String.valueOf(intent.getIntExtra("key_sq_highlight", 0))));
			// The fragment previews the standard starting-position FEN, with the chosen colour,
			// the isp flag and the highlight index.
			fragTxn.add(android.R.id.content, BoardThemeFragment.newInstance(
					"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", whiteColor, isp, highlightIndex));

			fragTxn.commit();
		}
	}
}
