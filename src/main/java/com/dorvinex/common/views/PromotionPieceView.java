/*
 * Draws promotion choices. onDraw sizes the cells from the view, optionally fills the selected
 * cell, then draws one set of four piece codes, chosen by side, as overlaid font glyphs in a 4 by
 * 4 grid. Only cells that hold a code are drawn and outlined. When flipped is set, the whole
 * drawing is rotated 180 degrees about the center. The public fields are read on each draw;
 * changing them triggers no redraw here.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dorvinex.common.AppConstants;

/**
 * 
 * PromotionPieceView shows the pieces a pawn can be promoted to.
 * 
 *
 */
public class PromotionPieceView extends View {

	/**
	 * drawPieces puts entry k at row k/4, column k%4, so these four codes fill the top row from
	 * left to right.
	 */
	public static final int[] lightPromotionPieces = { 15, 14, 13, 12 };

	public static final int[] darkPromotionPieces = { 25, 24, 23, 22 };

	public int squareSize;
	protected Paint lightPiecePaint;
	protected Paint darkPiecePaint;
	/**
	 * 1 selects darkPromotionPieces; any other value selects the light set.
	 */
	private int side;
	/**
	 * Column and row, in cells, of the filled selection.
	 */
	public int selectedX, selectedY;
	protected Paint selectionPaint;

	public boolean showSelection;

	public boolean flipped;

	public PromotionPieceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();

	}

	private void initPaints() {
		Typeface ttf = FontLoader.load(getContext(), AppConstants.fontFiles[0]);
		lightPiecePaint = new Paint();
		lightPiecePaint.setAntiAlias(true);

		lightPiecePaint.setTypeface(ttf);
		lightPiecePaint.setColor(Color.parseColor("#FFFFFF"));
		lightPiecePaint.setTextAlign(Paint.Align.CENTER);

		darkPiecePaint = new Paint();
		darkPiecePaint.setAntiAlias(true);

		darkPiecePaint.setTypeface(ttf);
		darkPiecePaint.setColor(Color.parseColor("#000000"));
		darkPiecePaint.setTextAlign(Paint.Align.CENTER);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);

		selectionPaint = new Paint();
		selectionPaint.setColor(Color.YELLOW);
		selectionPaint.setStyle(Paint.Style.FILL);

		selectionPaint.setAntiAlias(true);

	}

	Paint gridPaint = new Paint();

	public void setSide(int side) {
		this.side = side;

	}

	/** Debug logging hook; does nothing. */
	private void logDebug(String message) {
	}

	/** Computes the square size and text size from the view size. */
	public void updateSize(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		// Cells are a quarter of the smaller side and glyphs half a cell: a 400x400 view gives 100
		// and 50.
		squareSize = Math.min(w / 4, h / 4);
		lightPiecePaint.setTextSize(squareSize / 2);
		darkPiecePaint.setTextSize(squareSize / 2);

	}

	/**
	 * Draws glyph pcs2 in the light paint and pcs over it in the dark paint, both centered on x by
	 * the CENTER alignment; codes not listed draw nothing.
	 */
	protected void drawSymbol(Canvas canvas, int x, int y, int i) {

		String pcs = null;
		String pcs2 = null;

		switch (i) {
		case 12:
			pcs = "n";
			pcs2 = "j";
			break;
		case 13:
			pcs = "b";
			pcs2 = "i";
			break;
		case 14:
			pcs = "r";
			pcs2 = "h";
			break;
		case 15:
			pcs = "q";
			pcs2 = "g";
			break;
		case 22:
			pcs = "m";
			pcs2 = "j";
			break;
		case 23:
			pcs = "v";
			pcs2 = "i";
			break;
		case 24:
			pcs = "t";
			pcs2 = "h";
			break;
		case 25:
			pcs = "w";
			pcs2 = "g";
			break;
		case 26:
			pcs = "l";
			pcs2 = "e";
			break;
		default:
			break;
		}

		if (pcs2 != null) {
			canvas.drawText(pcs2, x, y, lightPiecePaint);
		}
		if (pcs != null) {
			canvas.drawText(pcs, x, y, darkPiecePaint);
		}
	}

	public void drawPieces(Canvas canvas, int[] symbols) {
		int x, y;int i, j;
		int dx, dy;

		// dx centers the glyph in its column; dy raises the baseline a third of a cell above the
		// cell's bottom. Example squareSize 100: x = j*100 + 50, baseline (i+1)*100 - 33.
		dx = squareSize / 2;
		dy = squareSize / 3;

		for (i = 0; i < 4; i++) {
			for (j = 0; j < 4; j++) {
				x = j * squareSize;
				y = i * squareSize;
				int x2 = (j + 1) * squareSize;

				int y2 = y + squareSize;
				int x3 = j * squareSize + dx;
				if (symbols != null) {
					int k = i * 4 + j;
					// Cells past the array end get neither glyph nor outline, so four codes show
					// only the top row.
					if (k < symbols.length) {

						int c = symbols[k];
						drawSymbol(canvas, x3, (i + 1) * squareSize - dy, c);

						canvas.drawRect(x, y, x2, y2, gridPaint);
					}
				} else
					logDebug("symbols is null");
			}
		}
	}

	protected void drawSelection(Canvas canvas) {

		// Inset 1 pixel on each side, inside the grid lines.
		canvas.drawRect(selectedX * squareSize + 1, selectedY * squareSize + 1, (selectedX + 1) * squareSize - 1,
				selectedY * squareSize + squareSize - 1, selectionPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating about the center keeps the grid in place; restore runs under the same flag.
		if (flipped) {
			canvas.save();
			canvas.rotate(180, getWidth() / 2, getHeight() / 2);
		}
		super.onDraw(canvas);

		updateSize(canvas);

		// Drawn before the pieces so the glyphs stay on top.
		if (showSelection) {
			drawSelection(canvas);

		}

		int[] notSelPieces = side == 1 ? darkPromotionPieces : lightPromotionPieces;

		drawPieces(canvas, notSelPieces);

		if (flipped)
			canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Make sure that we are square
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Rounds the size down to a multiple of 8, for example 803 to 800, and makes the view
		// square.
		int minsqwidth = Math.min(width / 8, height / 8);

		int min = minsqwidth * 8;
		setMeasuredDimension(min, min);
	}

}
