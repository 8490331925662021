/*
 * Shows a list preference whose dialog rows each draw a small board in the starting position,
 * using the highlight style equal to the row's position, with the stored choice checked. Each
 * accepted change is sent as a local broadcast so listeners can apply the new style, and the value
 * is then stored.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.views.BaseBoardView;

/**
 * A preference that supports square highlight.
 * 
 */
public class SqHighlightPreference extends ListPreference implements
		Preference.OnPreferenceChangeListener {

	private static final String logTag = SqHighlightPreference.class
			.getSimpleName();
	private ListAdapter adapter;
	private final LayoutInflater inflater;

	private String boardColor;

	/**
	 * Setup a preference that supports square highlight.
	 */
	public SqHighlightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		// Only the first attribute named boardcolor is used; it serves as the default color when
		// no key_color preference is stored.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			if ("boardcolor".equals(name)) {
				boardColor = value;
				break;
			}
		}
		setOnPreferenceChangeListener(this);
	}

	/**
	 * An Adapter to support various square highlight types.
	 * 
	 */
	private class SquareHighlightAdapter extends ArrayAdapter<CharSequence> {
		private final int selectedIndex;
		private final int colorValue;

		public SquareHighlightAdapter(Context context, int resId,
				CharSequence[] objects, int selected) {
			super(context, resId, objects);
			selectedIndex = selected;
			// Parsed once per adapter; the stored value, or boardColor when it is absent, must be
			// a decimal integer string or parseInt throws NumberFormatException.
			colorValue = Integer
					.parseInt(PreferenceManager.getDefaultSharedPreferences(
							context).getString("key_color", boardColor));
		}

		void bindBoardView(BaseBoardView bv, int sqHighType) {
			byte[] layout = new byte[64];
			// Copies the 64 squares of the start position so the view receives its own array
			// rather than the shared constant.
			System.arraycopy(AppConstants.START_POSITION, 0, layout, 0, layout.length);

			bv.squareHighlightType = sqHighType;
			bv.setHighlights(4, 6, 4, 4);
			bv.setColor(colorValue);
			bv.setPieces(layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(AppResources.layout.row_square_highlight, parent,
					false);

			BaseBoardView bv = (BaseBoardView) view
					.findViewById(AppResources.id.boardView);

			// The row position doubles as the highlight type, so the entries must be listed in
			// highlight type order.
			bindBoardView(bv, position);

			CheckedTextView chkTextView = (CheckedTextView) view
					.findViewById(AppResources.id.tvColor);
			if (position == this.selectedIndex) {
				chkTextView.setChecked(true);
			}
			return view;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Returning true lets ListPreference store the new value; the broadcast carries it as a
		// string under key_sq_highlight.
		Intent intent = new Intent("intent_sq_high_type_changed");
		intent.putExtra("key_sq_highlight", String.valueOf(value));
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		return true;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		// findIndexOfValue returns -1 for a stored value that is not among the entry values,
		// leaving every row unchecked.
		final int selected = findIndexOfValue(sharedPreferences.getString(
				"key_sq_highlight", "0"));
		adapter = new SquareHighlightAdapter(getContext(), AppResources.layout.row_square_highlight,
				getEntries(), selected);

		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}

}
