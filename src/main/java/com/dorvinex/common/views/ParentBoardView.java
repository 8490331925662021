/*
 * Abstract base for board views that holds a listener, raw board bytes and a highlight value as
 * public fields, and leaves orientation, square highlighting, arrow drawing, colour, board data
 * and border width to each subclass.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvinex.common.listener.BoardListener;

public abstract class ParentBoardView extends View {
    public BoardListener listener;
    public byte[] boardData;
    public int highlight;

    public ParentBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setFlipped(boolean flipped);

    public abstract void reset();

    public abstract void highlightSquare(int index, int color);

    public abstract void setDrawArrow(boolean drawArrow);

    public abstract void setColor(int color);

    public abstract void setBoardData(byte[] data);

    public abstract int getBorderWidth();
}
