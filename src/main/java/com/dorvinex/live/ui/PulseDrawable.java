/*
 * Draws a cyan, anti-aliased filled circle on top of the drawer-arrow drawing, fading its alpha
 * once from 0 to 125 over three seconds, starting as soon as the drawable is constructed.
 */
package com.dorvinex.live.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PulseDrawable extends android.support.v7.graphics.drawable.DrawerArrowDrawable {
	
	private final static String TAG = PulseDrawable.class.getSimpleName();
	private final Paint paint;
	/**
	 * Written by the animator's update listener and read in draw(); it ends at 125 when the
	 * animation finishes.
	 */
	int alpha;
		
	public PulseDrawable(Context context) {
	  super(context);

	  paint = new Paint();
	  paint.setStyle(Paint.Style.FILL);
	  paint.setColor(Color.CYAN);
	  paint.setAntiAlias(true);

	  com.nineoldandroids.animation.ValueAnimator alphaIn = new com.nineoldandroids.animation.ValueAnimator();
	  alphaIn.setObjectValues(new Object[]{Integer.valueOf(0x00), Integer.valueOf(125)});
	  alphaIn.setDuration(3000);
	  alphaIn.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
	    @Override
	    public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
	      alpha = (Integer) animation.getAnimatedValue();
	      invalidateSelf();
	    }
	  });

	  alphaIn.start();
	}

	@Override
	public void draw(Canvas canvas) {
	  super.draw(canvas);

	  int centerX = canvas.getWidth() / 2;
	  paint.setAlpha(alpha);
	  // Centre and radius both come from half the canvas width: for a 200-pixel-wide canvas,
	  // centerX is 100, so the circle sits at (50, 50) with radius 96.
	  canvas.drawCircle(centerX/2, centerX/2, centerX-4, paint);
	}
}
