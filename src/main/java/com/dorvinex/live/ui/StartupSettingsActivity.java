/*
 * Shows the federation that matches the detected country code and lets the user confirm it, skip
 * it, or open a country picker. onCreate resolves the code to a FedVO and keeps it in a field.
 * saveCountryPref later reads that field to store a code, so a null field means nothing is saved.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.fed.FedVO;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.LivePGNController;
import com.dorvinex.live.purchase.AppUtils;

public class StartupSettingsActivity extends FragmentActivity {

	/**
	 * Null when no country code was detected or when the code has no match among the loaded
	 * federations.
	 */
	private FedVO fed;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_start_settings);
		final TextView txtCountry = (TextView) findViewById(R.id.tvCountry);
		final Button btnOk = (Button) findViewById(R.id.btnYes);
		final String fedCode = LivePGNController.getCountryCode(this);
		if (TextUtils.isEmpty(fedCode)) {
			txtCountry.setText(R.string.country_not_detected);
			btnOk.setText(R.string.button_skip);
		} else {
			fed = (FedVO) AppUtils.loadFederations((Context) this).get(fedCode);
			// The federation's name is wrapped in bold, big HTML and inserted into the
			// country_auto_set string.
			if (fed != null) {
				txtCountry.setText(Html.fromHtml(getString(R.string.country_auto_set, "<b><big>" + fed.countryName
						+ "</big></b>")));
			} else {
				txtCountry.setText(R.string.country_not_detected);
				btnOk.setText(R.string.button_skip);
			}
		}
	}

	public void saveCountryPref(View view) {
		if(fed != null) {
			// Uses the chess federation code first and falls back to the ISO3 code when that one
			// is empty.
			String countryCode = fed.chessFed3;
			if (TextUtils.isEmpty(countryCode)) {
				countryCode = fed.ISO3;
			}
			
			MyApplication.sessionId = countryCode;
		
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("key_fav_country", countryCode);
	
			PrefsCompat.applyOrCommit(prefsEditor);
	
			final Toast t = Toast.makeText(this, R.string.noted, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
		// Runs in both cases, so pressing skip with no federation closes the screen without saving
		// anything.
		finish();
	}

	public void showCountryPicker(View view) {
		CountryFragmentActivity.showCountryPicker(getSupportFragmentManager(), (MyApplication) getApplication(), this);
	}
}
