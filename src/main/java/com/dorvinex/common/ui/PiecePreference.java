/*
 * A list preference whose dialog draws each piece style as the letters "kqrbnp" in that style's
 * font, with a check on the current choice. The current value is read from "key_piece" (default
 * "0") and turned into a row index. The adapter is set on the dialog builder with this preference
 * as the click listener.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.views.FontLoader;

/**
 * Show chess pieces as preference dialog to select style
 */
public class PiecePreference extends ListPreference
{
    private final LayoutInflater inflater;
    private ListAdapter adapter;


    public PiecePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        String defaultSetting = "0";
        String selectedStyle = getSharedPreferences().getString("key_piece", defaultSetting);
        // findIndexOfValue gives -1 when the stored value is not among the entry values, and then
        // no row is checked.
        int selectedIndex = findIndexOfValue(selectedStyle);

        adapter = new PieceAdapter(getContext(), AppResources.LayoutRes.piece_row, getEntries(),
                getContext().getResources().getStringArray(AppResources.ArrayRes.array_piece_styles),
            selectedIndex);

        builder.setAdapter(adapter, this);

        super.onPrepareDialogBuilder(builder);
    }

    /** Adapter to show all piece styles */
    private class PieceAdapter extends ArrayAdapter<CharSequence>
    {
        private final int selectedIndex;

        public PieceAdapter(Context context, int itemResId,
            CharSequence[] objects, String[] fileNames, int selectedIndex)
        {
            super(context, itemResId, objects);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, so a recycled row never carries the checked
            // state of another position.
            convertView = inflater.inflate(AppResources.LayoutRes.piece_row, parent, false);
            CheckedTextView pieceTextView = (CheckedTextView) convertView.findViewById(AppResources.IdRes.tvPiece);
            // The same six letters are drawn in each style's font as a preview. position indexes
            // AppConstants.fontFiles, which needs an entry for every list entry.
            pieceTextView.setText("kqrbnp");
            Typeface typeface = FontLoader.load(getContext(), AppConstants.fontFiles[position]);

            pieceTextView.setTypeface(typeface);

            // Only the stored selection is marked checked.
            if (position == selectedIndex)
            {
                pieceTextView.setChecked(true);
            }
            return convertView;
        }
    }
}
