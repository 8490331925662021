/*
 * Hosts PositionSetupFragment full screen, passing it the FEN, board color, orientation and font
 * from the launching intent, and returns the chosen FEN as an activity result. Back presses go
 * through the fragment, which can hold them while it asks whether to keep or discard edits.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class PositionSetupActivity extends AppCompatActivity implements PositionSetupFragment.PositionSetupListener {

	private static final String TAG = PositionSetupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on a fresh start.
		if (savedInstanceState == null) {

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			Intent intent = getIntent();

				String fen = intent.getStringExtra(PositionSetupFragment.KEY_FEN);
				int boardColor = intent.getIntExtra(PositionSetupFragment.EXTRA_BOARD_COLOR, 0);
				boolean flipped = intent.getBooleanExtra(PositionSetupFragment.KEY_FLIPPED, false);
				int fnt = intent.getIntExtra(PositionSetupFragment.EXTRA_FONT,0);
			PositionSetupFragment fragment = PositionSetupFragment.newInstance(fen,
							boardColor,
							flipped, fnt);

			// onBackPressed uses the tag posfrag to find this fragment again.
			transaction.add(android.R.id.content, fragment, "posfrag");
			transaction.commit();
		}
	}

	@Override
	public void onFenChosen(String fen) {
		Intent i = new Intent();
		i.putExtra(PositionSetupFragment.KEY_FEN, fen);

		// The caller reads the FEN back from the result under the same KEY_FEN key used for input.
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void onCancelled() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		PositionSetupFragment fragment = (PositionSetupFragment) getSupportFragmentManager().findFragmentByTag("posfrag");

		if (fragment.canExit()) {
			super.onBackPressed();
		}
	}
}
