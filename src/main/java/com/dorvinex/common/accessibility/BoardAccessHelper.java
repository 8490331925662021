/*
 * Exposes the board view's 8×8 squares to accessibility services as 64 virtual views. Each id is
 * column + row × 8, so column is id % 8 and row is id / 8, and the same id indexes the view's
 * pieces array. Touch points map to ids, and each node's and event's text comes from MoveDescriber
 * using the piece and the board's flip state.
 */
package com.dorvinex.common.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dorvinex.common.chess.MoveDescriber;
import com.dorvinex.common.views.BaseBoardView;

import java.util.List;

public class BoardAccessHelper extends ExploreByTouchHelper {
    private static final String TAG = BoardAccessHelper.class.getSimpleName();

    private final BaseBoardView boardView;
    private final Rect cellRect = new Rect();
    private final Context context;

    public BoardAccessHelper(Context context, View forView) {
        super(forView);
        // The view passed in must be a BaseBoardView, or this cast throws ClassCastException.
        boardView = (BaseBoardView) forView;
        this.context = context;
    }

    private String describeCell(int virtualViewId, BaseBoardView boardView) {
        int x = getCellX(virtualViewId);
        int y = getCellY(virtualViewId);
        byte pc = boardView.pieces[virtualViewId];
        boolean flipped = boardView.isFlipped();
        return MoveDescriber.describeSquare(context, pc, x, y, flipped);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // No action is carried out here, although every node advertises click and long click.
        return false;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        BaseBoardView boardView = this.boardView;
        int boardSpan = boardView.squareSize * 8;
        // Assumes the 8-square board is centred horizontally and applies the same inset to y.
        // Example: width 820 and squareSize 100 give inset 10, so x=130, y=250 yields cell (1, 2)
        // and id 17.
        int inset = (boardView.getWidth() - boardSpan)/2;
        int cellX = (int)Math.floor((x - inset) / boardView.squareSize);
        int cellY = (int)Math.floor((y - inset) / boardView.squareSize);

        if (cellX >= 8 || cellY >= 8 || cellX < 0 || cellY < 0)
            return ExploreByTouchHelper.INVALID_ID;
        final int vid = cellX + (cellY * 8);
        return vid;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Adds all 64 ids column by column: 0, 8, …, 56, then 1, 9, and so on.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) {
                int vid = x + (y * 8);
                virtualViewIds.add(vid);
            }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat event) {
        int cx = getCellX(virtualViewId);
        int cy = getCellY(virtualViewId);
        BaseBoardView boardView = this.boardView;

        final String description = describeCell(virtualViewId, boardView);
        event.setContentDescription(description);

        // The shared cellRect is overwritten on each call. Bounds are squareSize multiples from
        // the view's origin, with no inset added.
        Rect boundsInParent = cellRect;
        boundsInParent.top = cy * boardView.squareSize;
        boundsInParent.left = cx * boardView.squareSize;
        boundsInParent.right = boundsInParent.left + boardView.squareSize;
        boundsInParent.bottom = boundsInParent.top + boardView.squareSize;
        event.setBoundsInParent(boundsInParent);

        byte piece = boardView.pieces[virtualViewId];
        event.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        event.addAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {

        final String description = describeCell(virtualViewId, boardView);
        event.setContentDescription(description);
    }

    private int getCellX(int virtualViewId) {
        return virtualViewId % 8;
    }

    private int getCellY(int virtualViewId) {
        return virtualViewId / 8;
    }
}
