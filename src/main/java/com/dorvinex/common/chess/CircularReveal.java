/*
 * Makes a board view visible with a 450 ms circular reveal from its centre; it needs API 21.
 */
package com.dorvinex.common.chess;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.dorvinex.common.views.BaseBoardView;

public class CircularReveal {
    
    @TargetApi(21)
    public static void reveal(BaseBoardView view) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // Half the diagonal, so the circle reaches the corners: a 400 by 300 view gives cx 200, cy
        // 150 and radius 250.
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0,
                finalRadius);
        anim.setDuration(450);
        view.setVisibility(View.VISIBLE);
        anim.start();
    }
}
