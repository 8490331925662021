package com.dorvinex.live.branding.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An ImageView that sizes itself to the aspect ratio of its drawable.
 * The width or the height has to be bounded (an explicit size, MATCH_PARENT or AT_MOST);
 * if neither is, measuring throws an IllegalStateException.
 */
public class ScaleImageView extends ImageView {

    /**
     * convenience listener for any special empty image settings
     */
    public interface ImageChangeListener {
        /**
         * called after a bitmap or drawable is set; isEmpty is true when it was null
         */
        void onEmptyStateChanged(boolean isEmpty);
    }

    // true when the width is bounded and the height follows from it, false when the height leads
    private boolean exactSize = false;

    public ScaleImageView(Context context) {
        super(context);
        initScaleType();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    /**
     * Starts as CENTER_INSIDE. onMeasure switches to CENTER_CROP once a drawable is measured with
     * a bounded width, and nothing switches it back.
     */
    private void initScaleType() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    private ImageChangeListener imageChangeListener;

    public ImageChangeListener getImageChangeListener() {
        return imageChangeListener;
    }

    /**
     * Set the view's size based on the image
     * (unless they've set a fixed size based on the LayoutParams)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // A bounded width wins even when the height is bounded too. Only two UNSPECIFIED specs
        // throw.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            exactSize = true;
        } else if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode ==
                MeasureSpec.AT_MOST) {
            exactSize = false;
        } else {
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }
        // A zero intrinsic width would divide by zero below.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            // no image yet, measure normally
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (exactSize) {
                int intrinsicWidth = getDrawable().getIntrinsicWidth();
                int intrinsicHeight = getDrawable().getIntrinsicHeight();
                // Height follows the image ratio, with integer truncation: width 300 and a 400x200
                // image give 300 * 200 / 400 = 150.
                int height = widthSpecSize * intrinsicHeight / intrinsicWidth;

                int width = widthSpecSize;
                // A height size of 0 means no cap. Width 300 and a 200x400 image give height 600;
                // a cap of 450 gives 450 high and 450 * 200 / 400 = 225 wide.
                if (heightSpecSize > 0 && height > heightSpecSize) { //size larger than allowed
                    height = heightSpecSize;
                    width = heightSpecSize * intrinsicWidth / intrinsicHeight;
                }
                setScaleType(ScaleType.CENTER_CROP);
                setMeasuredDimension(width, height);
            } else {
                int subtractHeight = 0;

                // Only a grandparent RelativeLayout has its padding subtracted.
                if ((getParent() == null) || !(getParent().getParent() instanceof RelativeLayout)) {
                    // no grandparent RelativeLayout, nothing to subtract
                } else {
                    // subtract the vertical padding of the grandparent RelativeLayout
                    subtractHeight += ((RelativeLayout) getParent().getParent()).getPaddingTop();
                    subtractHeight += ((RelativeLayout) getParent().getParent()).getPaddingBottom();
                }

                // Width uses the full height size before padding is subtracted: height 500 and a
                // 400x200 image always give width 1000.
                int width = (getDrawable().getIntrinsicWidth() * heightSpecSize / getDrawable().getIntrinsicHeight());
                int height = heightSpecSize - subtractHeight;

                setMeasuredDimension(width, height);
            }
        }
    }


    // listeners

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (imageChangeListener != null) {
            // Fires on every call, even when the empty state did not change. It runs after super,
            // so the view already holds the new bitmap.
            imageChangeListener.onEmptyStateChanged((bm == null));
        }
    }


    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageChangeListener != null) {
            imageChangeListener.onEmptyStateChanged(drawable == null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

}
