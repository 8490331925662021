/*
 * A ShimmerTextView that, outside the layout editor, reads a typeface name from the
 * TypefacedTextView styleable attributes and applies the font that FontLoader loads for it.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.views.FontLoader;
import com.romainpiel.shimmer.ShimmerTextView;

public class ShimmerTypefacedTextView extends ShimmerTextView {

	public ShimmerTypefacedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// In edit mode the font is not loaded, so layout previews use the default font.
		if (!isInEditMode()) {
			final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppResources.Styleable.TypefacedTextView);
			final String typeface = styledAttrs.getString(0);
			styledAttrs.recycle();
			if (typeface != null) {
				setTypeface(FontLoader.load(context, typeface));
			}
		}
	}

}
