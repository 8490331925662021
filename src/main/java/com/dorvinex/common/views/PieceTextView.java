/*
 * Sets the ChessCases.ttf typeface, loaded through FontLoader, in each of the three constructors,
 * so any text on this TextView is drawn in that font.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PieceTextView extends TextView {

public PieceTextView(Context context) {
super(context);
setPieceFont(context);
}

public PieceTextView(Context context, AttributeSet attrs) {
super(context, attrs);
setPieceFont(context);
}

public PieceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
super(context, attrs, defStyleAttr);
setPieceFont(context);
}


    private void setPieceFont(Context context)
    {
    	setTypeface(FontLoader.load(context, "ChessCases.ttf"));

    }
}
