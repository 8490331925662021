package com.dorvinex.live.common.helpers;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Colours chat bubbles.
 */
public class DrawableUtils {

    /** The drawable in the given colour; the drawable is mutated first, so other users of the resource keep theirs. */
    public static Drawable tint(Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
