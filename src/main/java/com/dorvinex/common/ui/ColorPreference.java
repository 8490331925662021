/*
 * A ListPreference whose dialog shows each entry beside a colour swatch and checks the currently
 * stored choice. Before the dialog is built, it looks up the index of the stored key_color value.
 * It then gives the builder a ColorAdapter, with this preference as the click listener.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dorvinex.common.AppResources;

public class ColorPreference extends ListPreference {
	private ListAdapter adapter;
	private final LayoutInflater inflater;

	public ColorPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		final SharedPreferences prefs = getSharedPreferences();
		// The index comes from key_color directly, not from this preference's key.
		// findIndexOfValue gives -1 for an unknown value, which leaves every row unchecked.
		int i = findIndexOfValue(prefs.getString("key_color", "0"));
		adapter = new ColorAdapter(getContext(), AppResources.LayoutRes.color_row,
				getEntries(), getContext().getResources().getStringArray(
				AppResources.ArrayRes.drawable_colors_old), i);
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}

	private class ColorAdapter extends ArrayAdapter<CharSequence> {

		/**
		 * Drawable resource names matched to entries by position. The array needs at least as many
		 * items as there are entries.
		 */
		private final String[] drawableNames;
		private final int selectedIndex;

		public ColorAdapter(final Context context, final int resourceId,
		                    final CharSequence[] colors, final String[] drawableNames,
		                    final int selectedIndex) {
			super(context, resourceId, colors);
			this.drawableNames = drawableNames;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public View getView(final int position, final View view,
		                    final ViewGroup parent) {
			// A new row is inflated on every call; the passed-in view is not used.
			View colRow = inflater.inflate(AppResources.LayoutRes.color_row, parent, false);
			ImageView color = (ImageView) colRow.findViewById(AppResources.IdRes.colorImage);
			// getIdentifier resolves the drawable name at run time and returns 0 when no resource
			// has that name.
			color.setBackgroundResource(getContext().getResources().getIdentifier(drawableNames[position], "drawable",
					getContext().getPackageName()));
			CheckedTextView checkedTv = (CheckedTextView) colRow.findViewById(AppResources.IdRes.tvColor);
			// The label is read from colors_old at the same position, not from the adapter's
			// entries.
			checkedTv.setText(getContext().getResources().getStringArray(AppResources.ArrayRes.colors_old)[position]);
			// Each row is freshly inflated and starts unchecked, so only the stored choice needs
			// setting.
			if (position == selectedIndex) {
				checkedTv.setChecked(true);
			}
			return colRow;
		}
	}
}
