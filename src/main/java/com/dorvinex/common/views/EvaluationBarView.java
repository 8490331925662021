/*
 * Draws a vertical evaluation bar: black fills the inner area, a white fill whose edge marks the
 * score sits over it, seven separators split it into eight sections, and a border is drawn on top.
 * The host must call setHeight first, because onMeasure builds the rectangles and position limits
 * only once that height is positive. setEvaluation moves the white edge with a short animation
 * whose frames write position and invalidate, and onDraw reads position to place the edge.
 * setDirection chooses whether white grows up from the bottom or down from the top.
 */
package com.dorvinex.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorvinex.common.R;

public class EvaluationBarView extends View {

    int separatorColor;
    private int blackColor,
            whiteColor,
            borderColor,
            centerSeparatorColor;
    /**
     * Last score passed in; it is kept even before layout so onMeasure can place the edge from it.
     */
    private double evaluation;
    private RectF viewBounds;
    private RectF whiteRect, innerRect, separatorRect, blackRect;
    /**
     * maxPosition is height minus borderWidth and stays 0 until onMeasure runs with a positive
     * height; setEvaluation treats 0 as not yet laid out.
     */
    private int maxPosition, height, width;

    /**
     * Pixel y of the white edge; 0 means onDraw paints nothing.
     */
    private float position;
    private float borderWidth = 3f,
            separatorWidth = 4f,
            radius = 5f;

    Paint whitePaint = new Paint(),
            borderPaint = new Paint(),
            separatorPaint = new Paint(),
            blackPaint = new Paint();
    private boolean flipped = false;

    /**
     * Resource colours and the black and white defaults are set first so that XML attributes in
     * initFromAttributes can override them.
     */
    public EvaluationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewBounds = new RectF();
        innerRect = new RectF();
        separatorColor = getResources().getColor(R.color.evalbar_seperator);
        blackColor = Color.BLACK;
        whiteColor = Color.WHITE;
        borderColor = getResources().getColor(R.color.evalbar_border);
        centerSeparatorColor = getResources().getColor(R.color.evalbar_seperator_center);
        initFromAttributes(context, attrs, 0);
    }

    public EvaluationBarView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        viewBounds = new RectF();
        innerRect = new RectF();
        separatorColor = getResources().getColor(R.color.evalbar_seperator);
        blackColor = Color.BLACK;
        whiteColor = Color.WHITE;
        borderColor = getResources().getColor(R.color.evalbar_border);
        centerSeparatorColor = getResources().getColor(R.color.evalbar_seperator_center);
        initFromAttributes(context, attrs, defaultStyleAttr);
    }

    private int getSectionSize(int viewHeight) {
        return (viewHeight / 8);
    }

    /**
     * Maps a score to a y pixel, where one unit equals one eighth of the height, counted down from
     * a top value of +4. On a 400 bar (section 50), 0 gives 200 and +2 gives 100. A score of -10
     * is capped at 8 sections (400), then clamped to maxPosition 397 with border 3. A score of +10
     * gives -300, which is raised to the border.
     */
    public int computePosition(double evaluation, int height) {
        int sectionSize = getSectionSize(height);
        double eval = 4 - evaluation;
        if (eval > 8) {
            eval = 8;
        }
        double pos = eval * sectionSize;

        // Mirrors against the height field, not the argument, so +2 on a 400 bar becomes 300.
        if (flipped) {
            pos = this.height - pos;
        }

        // Keeps the edge inside the border; while maxPosition is still 0, the second check forces
        // every result to 0.
        if (pos <= borderWidth) {
            pos = borderWidth;
        }
        if (pos > maxPosition) {
            pos = maxPosition;
        }
        return (int) pos;
    }

    void initFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {

        // Attributes are read only when an AttributeSet is given, but the paints are set up either
        // way from the resulting values.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EvaluationBarView, defStyleAttr, 0);
            separatorColor = ta.getColor(R.styleable.EvaluationBarView_separatorColor, separatorColor);
            blackColor = ta.getColor(R.styleable.EvaluationBarView_blacksideColor, blackColor);
            whiteColor = ta.getColor(R.styleable.EvaluationBarView_whitesideColor, whiteColor);
            borderColor = ta.getColor(R.styleable.EvaluationBarView_borderColor, borderColor);
            borderWidth = ta.getDimension(R.styleable.EvaluationBarView_borderWidth, borderWidth);
            separatorWidth = ta.getDimension(R.styleable.EvaluationBarView_separatorWith, separatorWidth);
            radius = ta.getDimension(R.styleable.EvaluationBarView_viewRadius, radius);
            centerSeparatorColor = ta.getColor(R.styleable.EvaluationBarView_centerSeparatorColor, centerSeparatorColor);
            ta.recycle();
        }

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);

        whitePaint.setColor(whiteColor);
        whitePaint.setAntiAlias(true);

        blackPaint.setColor(blackColor);
        blackPaint.setAntiAlias(true);

        separatorPaint.setAntiAlias(true);
        separatorPaint.setColor(separatorColor);
    }

    public void animateTo(float from, float to) {
        // Each frame of this 500 ms eased animation stores the interpolated value in position and
        // invalidates, so onDraw redraws the white edge at the new value.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(500);

        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                EvaluationBarView.this.position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // position stays 0 until measured with a positive height, and only then do the rectangles
        // exist.
        if (position > 0) {
            canvas.drawRoundRect(blackRect, radius, radius, blackPaint);
            // Black was painted under the whole inner area, so only the white edge that faces the
            // black part follows position.
            if (flipped)
                whiteRect.bottom = position;
            else
                whiteRect.top = position;
            canvas.drawRoundRect(whiteRect, radius, radius, whitePaint);
            float halfSep = separatorWidth / 2;

            // Scans y upward from height minus 8 to 8 and draws a bar at each multiple of the
            // section size; on a 400 bar these are 350, 300, 250, 200 and so on.
            int i = height - 8;
            int cnt = 0;
            while (i >= 8) {
                if (i != height && i % getSectionSize(height) == 0) {
                    separatorRect.top = i - halfSep;
                    separatorRect.bottom = i + halfSep;
                    canvas.drawRoundRect(separatorRect, 0, 0, separatorPaint);
                    cnt++;
                }
                // Once three bars are drawn, the next one, the fourth from the bottom (200 on a
                // 400 bar, the midpoint), uses the centre colour; the colour resets after it.
                if (cnt == 3)
                    separatorPaint.setColor(centerSeparatorColor);
                else
                    separatorPaint.setColor(separatorColor);

                // Seven bars make eight sections, so the scan stops after the seventh.
                if (cnt == 7) break;

                i--;
            }
            // The border stroke is drawn last so it sits over the fills and separators.
            canvas.drawRoundRect(innerRect, radius, radius, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Layout uses the height given through setHeight, not the measured height; the width still
        // comes from the measure spec.
        if (height > 0) {
            int sectionSize = (getMeasuredHeight() / 8);
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(width, height);

            viewBounds.set(1, 1, width, height);

            innerRect = new RectF(
                    borderWidth,
                    borderWidth,
                    width - borderWidth,
                    height - borderWidth);
            separatorRect = new RectF(borderWidth + 1, 0, width - (borderWidth + 1), 0);
            maxPosition = (int) (height - borderWidth);

            // Placed at the stored evaluation; an evaluation of 0 is the middle.
            position = computePosition(evaluation, height);
            blackRect = new RectF(
                    borderWidth,
                    borderWidth,
                    width - borderWidth,
                    maxPosition);

            // When flipped, white spans from the top border down to the edge; otherwise it spans
            // from the edge down to maxPosition.
            if (flipped) {
                whiteRect = new RectF(
                        borderWidth,
                        borderWidth,
                        width - borderWidth,
                        position);
            } else {
                whiteRect = new RectF(
                        borderWidth,
                        position,
                        width - borderWidth,
                        maxPosition);
            }
        }
    }

    public void setDirection(boolean flipped) {
        if (flipped) {
            this.flipped = true;
        } else {
            this.flipped = false;
        }

        // The white rectangle is rebuilt for the new orientation, then setEvaluation recomputes
        // the edge with the new flag and animates to it.
        if (this.flipped) {
            whiteRect = new RectF(
                    borderWidth,
                    borderWidth,
                    width - borderWidth,
                    position);
        } else {
            whiteRect = new RectF(
                    borderWidth,
                    position,
                    width - borderWidth,
                    maxPosition);
        }

        // Redraw
        setEvaluation(evaluation);
    }

    public void setEvaluation(double evaluation) {
        this.evaluation = evaluation;
        // Before layout only the score is stored; onMeasure later places the edge from it without
        // animation.
        if (maxPosition == 0) return;
        int p2 = computePosition(evaluation, height);
        // Starts from the current position, so a new score given mid-animation continues from
        // wherever the edge is.
        animateTo(position, p2);
    }

    public void setEvaluationNoAnim(double evaluation) {
        this.evaluation = evaluation;
        // Before layout, computePosition returns 0 here, so nothing is drawn until onMeasure
        // recomputes position.
        this.position = computePosition(evaluation, height);
        invalidate();
    }

    /**
     * onMeasure builds nothing while this is 0, so the bar stays blank until it is set.
     */
    public void setHeight(int height) {
        this.height = height;
        requestLayout();
    }
}
