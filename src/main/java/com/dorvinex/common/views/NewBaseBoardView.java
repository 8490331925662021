/*
 * Draws a chessboard on its own canvas in onDraw. Each frame advances the move animation clock,
 * works out square and border sizes from the view width, and takes border and highlight colors
 * from the current scheme. It then paints the border, the squares or a theme image, the pieces as
 * font glyphs and the moving pieces, followed by the optional highlight, cursor, arrow and
 * coordinate labels. Pieces come from the public pieces array of 64 codes. setColor chooses flat
 * square colors, a striped pattern or a theme image, and getColorIndex maps the scheme into the
 * parallel color tables. MoveAnimation keeps its own timing and posts invalidations on the main
 * looper until its end time passes.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.R;
import com.dorvinex.common.chess.BoardUtil;

import java.util.Arrays;

/**
 * NewBaseBoardView implements a graphical chessboard.
 * 
 */
public class NewBaseBoardView extends View {

	private static final String TAG = NewBaseBoardView.class.getSimpleName();
	/**
	 * Read from an integer resource into a double, so drawGridPattern divides the square diagonal
	 * by it in floating point; larger values give denser stripes.
	 */
	private final double strokeLineCount;
	/**
	 * Stroke width, from a resource, of each diagonal stripe line in drawGridPattern.
	 */
	private final int fritzStrokeWidth;

	/**
	 * Indexed by getColorIndex() only while usesBoardDrawable is set. It runs parallel to
	 * highlightColors, and drawBoard indexes boardDrawableIds, BaseBoardView's theme images in the
	 * same order, with the same value.
	 */
	public static final String[] borderColors =

	{ "#653615", "#2c8775", "#884c13", "#312c25", "#53463e", "#a9a8a8", "#bd7857", "#81686c", "#363f3e", "#6b2529" };

	public static final String[] highlightColors =

	{ "#ffffff", "#ff0202", "#52d600", "#52d600", "#52d600", "#700202", "#52d600", "#ff0202", "#9affff", "#a8cecf" };

	/**
	 * Tracks up to two moving pieces; while it runs, drawBoard hides their destination squares and
	 * draws them on top.
	 */
	protected MoveAnimation animation;
	/**
	 * Index into AppConstants.fontFiles, applied only through setFont, which rebuilds the text
	 * paints; value 1 also makes setPieceSize shrink glyphs by 2.
	 */
	public int fontIndex;
	/**
	 * Board contents as 64 codes at index row*8+column, row 0 drawn at the top; 0 is an empty
	 * square and null draws no pieces.
	 */
	public byte[] pieces;
	/**
	 * Column and row, in square units, of the highlighted origin square and arrow end (from/to)
	 * and of the cursor square.
	 */
	public int fromX, fromY, cursorX, cursorY, toX, toY;

	public Paint accentPaint, coordinatePaint;
	/**
	 * Toggles read by onDraw; showCursor takes effect only together with showHighlight.
	 */
	public boolean showHighlight, showCursor, showArrow, showCoordinates;
	private final Context context;
	protected Paint squarePaint = new Paint();
	protected int darkSquareColor;
	/**
	 * Recomputed by computeSizes on every draw, as is borderWidth, so values assigned from outside
	 * last only until the next frame.
	 */
	public int squareSize;
	protected int lightSquareColor;
	protected int tinyBorderWidth;
	public int borderWidth;
	/**
	 * Set only by setColor, for schemes past the flat color tables; it switches border, highlight
	 * and board image lookups to the drawable tables.
	 */
	protected boolean usesBoardDrawable;

	protected Paint borderPaint = new Paint();
	protected Paint tinyBorderPaint = new Paint();
	private boolean cursorFade;
	private boolean flipped;
	private int highlightAlpha;
	private Paint arrowPaint;
	private LinearGradient boardGradient;
	/**
	 * Starts at 2, but darkSquareColor and lightSquareColor stay 0 until setColor is called.
	 */
	private int colorScheme = 2;

	private final int yellowColor = 0xffffff00;

	public static final int[] boardDrawableIds = BaseBoardView.boardThemeResIds;

	protected Paint lightPieceFillPaint;
	protected Paint darkPieceFillPaint;
	protected Paint lightPieceTextPaint;
	protected Paint darkPieceTextPaint;
	protected Paint outlinePaint;

	/**
	 * Highlight and cursor color for the flat-color schemes.
	 */
	protected static String highlightColor = "#700202";
	protected Paint cursorPaint;
	protected Paint highlightPaint;

	/**
	 * Bound to the main looper so the delayed invalidate posted by MoveAnimation runs on the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public NewBaseBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		animation = new MoveAnimation();
		strokeLineCount = context.getResources().getInteger(R.integer.stroke_lines);
		fritzStrokeWidth = context.getResources().getInteger(R.integer.fritz_stroke_width);
		// fontIndex is still 0 here, so the text paints use the first font until setFont is
		// called.
		initPaints();
		squarePaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * Creates the stroke paints for highlight, cursor, accent and arrow plus the coordinate fill
	 * paint; stroke widths and most colors are set per frame from the square size and scheme.
	 */
	private void initPaints() {
		initTextPaints();
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setAntiAlias(true);

		cursorPaint = new Paint();
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setAntiAlias(true);

		accentPaint = new Paint();
		accentPaint.setColor(0xFFE400E4);

		accentPaint.setStyle(Paint.Style.STROKE);
		accentPaint.setAntiAlias(true);

		arrowPaint = new Paint();
		arrowPaint.setColor(0xff7c4202);
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setAntiAlias(true);

		coordinatePaint = new Paint();
		coordinatePaint.setColor(0xFFffffff);

		coordinatePaint.setStyle(Paint.Style.FILL);
		coordinatePaint.setAntiAlias(true);

		borderPaint.setStyle(Paint.Style.FILL);
		tinyBorderPaint.setStyle(Paint.Style.STROKE);

	}

	/**
	 * Returns the horizontal and vertical slack left when one character's box sits in a w by h
	 * box, which are the offsets that center it. Width comes from the first character only, height
	 * from descent minus ascent. Example: w = h = 100 with a glyph 40 wide and 60 tall gives {30,
	 * 20}.
	 */
	private float[] getCenteredOffsets(Paint pt, String text, int w, int h) {

		float bonusx = 0;
		float bonusy = 0;
		Rect boundsrect = new Rect(0, 0, w, h);

		RectF textRect = new RectF(boundsrect);
		textRect.right = pt.measureText(text, 0, 1);
		textRect.bottom = pt.descent() - pt.ascent();

		bonusx = (boundsrect.width() - textRect.right) / 2F;
		bonusy = (boundsrect.height() - textRect.bottom) / 2F;

		return new float[] { bonusx, bonusy };

	}

	/**
	 * The new paints keep the default text size until setPieceSize runs, which onDraw does through
	 * computeSizes.
	 */
	private void initTextPaints() {
		Typeface ttf = FontLoader.load(getContext(), AppConstants.fontFiles[fontIndex]);

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);

		outlinePaint.setTypeface(ttf);
		outlinePaint.setColor(0xFFd7d7d7);
		outlinePaint.setStyle(Paint.Style.STROKE);

		outlinePaint.setStrokeWidth(3.0f);

		lightPieceFillPaint = new Paint();
		lightPieceFillPaint.setAntiAlias(true);

		lightPieceFillPaint.setTypeface(ttf);
		lightPieceFillPaint.setColor(0xFFeceaea);

		darkPieceFillPaint = new Paint();
		darkPieceFillPaint.setAntiAlias(true);

		darkPieceFillPaint.setTypeface(ttf);
		darkPieceFillPaint.setColor(0xFF000000);

		lightPieceTextPaint = new Paint();
		lightPieceTextPaint.setAntiAlias(true);

		lightPieceTextPaint.setTypeface(ttf);
		lightPieceTextPaint.setColor(0xFFeceaea);

		darkPieceTextPaint = new Paint();
		darkPieceTextPaint.setAntiAlias(true);

		darkPieceTextPaint.setTypeface(ttf);
		darkPieceTextPaint.setColor(0xFF000000);

	}

	private String getBorderColor() {
		// Drawable schemes read borderColors through getColorIndex; flat schemes index
		// borderColorNames with the raw scheme number.
		return usesBoardDrawable ? borderColors[getColorIndex()] : AppConstants.borderColorNames[colorScheme];
	}

	private String getSquareHighlightColor() {
		return usesBoardDrawable ? highlightColors[getColorIndex()] : highlightColor;

	}

	private String getTinyBorderColor() {
		// Drawable schemes share one fixed tiny-border color.
		return usesBoardDrawable ? "#dfc9c9" : AppConstants.tinyBorderColors[colorScheme];

	}

	/**
	 * Draw board coordinates.
	 * 
	 * @param canvas the canvas.
	 */
	public void drawCoordinates(Canvas canvas) {
		float x, y;
		int i, ir;
		char c;

		Rect rect = new Rect();
		coordinatePaint.getTextBounds("g", 0, 0, rect);

		float charWidth = coordinatePaint.getTextSize() / 2;
		// Only element 0 is used: it centers a rank digit horizontally in the left border.
		float[] bonusxy18 = getCenteredOffsets(coordinatePaint, "8", borderWidth, squareSize);
		float[] ah = getCenteredOffsets(coordinatePaint, "h", squareSize, borderWidth);

		logDebug("borderwidth " + borderWidth + " charwidth " + charWidth + " bonusxy18 " + Arrays.toString(bonusxy18)
				+ " ah " + Arrays.toString(ah) + " isflipped " + flipped);

		// Half a square, so each file letter starts at the middle of its column, since drawText is
		// left-aligned by default. Example: squareSize 100, borderWidth 20 and ir 1 give x = 100 -
		// 50 + 20 = 70.
		double textPad = .5 * squareSize;

		// Flipped labels run files h to a and ranks 1 to 8 from the top; the normal order runs a
		// to h and 8 to 1.
		if (flipped) {
			for (i = borderWidth, ir = 1, c = 'h'; ir <= 8; i += squareSize, ir++, c--) {
				// file letters along the bottom border
				x = (float) (ir * squareSize - textPad + borderWidth);
				// Baseline a quarter of the border (integer division) above the bottom edge.
				y = getHeight() - borderWidth / 4;

				canvas.drawText(String.valueOf(c), x, y, coordinatePaint);

			}

			for (i = borderWidth, ir = 1; ir <= 8; i += squareSize, ir++) {
				// rank numbers along the left border
				x = bonusxy18[0];

				// Middle of the row, used as the text baseline.
				y = (float) (i + squareSize * .5f);

				canvas.drawText(String.valueOf(ir), x, y, coordinatePaint);

			}

		} else {
			for (i = borderWidth, ir = 1, c = 'a'; ir <= 8; i += squareSize, ir++, c++) {
				// file letters along the bottom border
				x = (float) (ir * squareSize - textPad + borderWidth);
				y = getHeight() - borderWidth / 4;

				canvas.drawText(String.valueOf(c), x, y, coordinatePaint);

			}

			for (i = borderWidth, ir = 8; ir >= 1; i += squareSize, ir--) {
				// rank numbers along the left border
				x = bonusxy18[0];

				y = (float) (i + squareSize * .5f);

				canvas.drawText(String.valueOf(ir), x, y, coordinatePaint);

			}

		}
	}

	/**
	 * Draws code p as font glyphs, with (x, y) the left and bottom edges of its square; x is
	 * shifted right by the horizontal centering slack and the baseline y is raised by the vertical
	 * slack. Codes not listed in the switch draw nothing.
	 */
	protected void drawPiece(Canvas canvas, float x, float y, int p) {

		String pcs = null;
		String pcs2 = null;

		switch (p) {
		case 11:
			pcs = "p";
			pcs2 = "o";
			break;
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
		case 16:
			pcs = "k";
			pcs2 = "e";
			break;
		case 21:
			pcs = "o";
			pcs2 = "p";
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
		}

		// Non-white codes stroke glyph pcs with outlinePaint and then fill it with
		// darkPieceTextPaint; white codes fill glyph pcs2 in the light paint and draw pcs over it
		// in the dark fill paint.
		if (!BoardUtil.isWhitePiece(p)) {
			if (pcs != null) {
				float[] bpc = getCenteredOffsets(darkPieceTextPaint, pcs, squareSize, squareSize);
				float fx = x + bpc[0];
				float fy = y - bpc[1];
				canvas.drawText(pcs, fx, fy, outlinePaint);
				canvas.drawText(pcs, fx, fy, darkPieceTextPaint);
			}
		} else {
			if (pcs2 != null) {
				float[] bpc = getCenteredOffsets(lightPieceFillPaint, pcs2, squareSize, squareSize);
				float fx = x + bpc[0];
				float fy = y - bpc[1];

				canvas.drawText(pcs2, fx, fy, lightPieceFillPaint);
			}
			if (pcs != null) {
				float[] bpc = getCenteredOffsets(darkPieceFillPaint, pcs, squareSize, squareSize);
				float fx = x + bpc[0];
				float fy = y - bpc[1];
				canvas.drawText(pcs, fx, fy, darkPieceFillPaint);
			}
		}

	}

	/**
	 * Fills the 8x8 area at (originX, originX) with lightPieceFillPaint's color, which relies on
	 * the view being square, then covers it with diagonal strokes in the dark square color.
	 * originX is reused as a moving endpoint.
	 */
	protected void drawGridPattern(Canvas canvas, int originX) {

		int y1 = squareSize + originX - 4;
		int x1 = squareSize + originX - 4;
		int endX = 8 * squareSize + originX;
		// Distance between the diagonal stripe lines.
		int strokeLineStep = (int) (Math.sqrt((squareSize * squareSize) + (squareSize * squareSize)) / strokeLineCount);
		squarePaint.setColor(darkSquareColor);
		squarePaint.setStrokeWidth(fritzStrokeWidth);

		canvas.drawRect(originX, originX, originX + squareSize * 8, originX + squareSize * 8, lightPieceFillPaint);

		int startX = originX;
		// Each pass draws one segment from (startX, y1) to (x1, originX). While y1 is still within
		// endX, the segment's ends slide down the left edge and right along the top. After that,
		// both far ends stay past the board while startX and originX advance together, so the loop
		// stops when they reach endX.
		while (originX < endX || startX < endX) {
			canvas.drawLines(new float[] { startX, y1, x1, originX }, squarePaint);
			if (y1 > endX) {
				startX += strokeLineStep;
				originX += strokeLineStep;
			} else {
				y1 += strokeLineStep;
				x1 += strokeLineStep;
			}
		}
	}

	/**
	 * Draw the chessboard.
	 * 
	 * @param canvas the canvas.
	 * @param brd the board squares, or null.
	 * @param colorScheme the color scheme.
	 */
	public void drawBoard(Canvas canvas, byte[] brd, int colorScheme) {
		int i, j, x, y, sqwidth, translatex, translatey;

		byte c;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Corner radius example: borderWidth 36 gives 20.
			int reduced = (int) (borderWidth / 1.8);

			// The float-coordinate drawRoundRect exists from API 21; older devices get square
			// corners.
			canvas.drawRoundRect(0, 0, getWidth(), getHeight(), reduced, reduced, borderPaint);

		} else {
			canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		}

		// Outline stroked at tinyBorderWidth, inset by borderWidth.
		canvas.drawRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, tinyBorderPaint);

		sqwidth = 8 * squareSize;

		// Margins that center the 8 squares; computeSizes gives borderWidth this same value from
		// the width.
		translatex = (getWidth() - sqwidth) / 2;

		translatey = (getHeight() - sqwidth) / 2;

		logDebug("msquaresize " + squareSize + " sqwidth " + sqwidth + " getwidth " + getWidth() + " translate "
				+ translatex + " tranY " + translatey + " borderwidth " + borderWidth + " tinywidth " + tinyBorderWidth);

		boolean gridPattern = isPatternScheme(colorScheme);

		// Stripes are drawn first; the square loop then paints only the light squares, in white,
		// over them.
		if (gridPattern) {
			drawGridPattern(canvas, translatex);
		}
		if (usesBoardDrawable) {
			// The image bounds use translatex on all four sides, again relying on a square view.
			y = getHeight() - translatex;
			x = getWidth() - translatex;
			Drawable bg = getResources().getDrawable(boardDrawableIds[getColorIndex()]);
			bg.setBounds(translatex, translatex, x, y);
			bg.draw(canvas);
		}

		for (i = 0; i < 8; i++) {
			for (j = 0; j < 8; j++) {
				x = (int) (j * squareSize + translatex);

				if (!usesBoardDrawable) {
					y = i * squareSize + translatex;

					int right = (int) (x + squareSize);
					int bottom = (int) (y + squareSize);

					if (gridPattern) {

						// Equal row and column parity marks a light square, so the top-left square
						// is light.
						if ((i & 1) == (j & 1)) {
							squarePaint.setColor(Color.WHITE);

							canvas.drawRect(x, y, right, bottom, squarePaint);
						}

					}

					else {
						int color = (i & 1) == (j & 1) ? lightSquareColor : darkSquareColor;

						squarePaint.setColor(color);
						canvas.drawRect(x, y, right, bottom, squarePaint);
					}
				}

				if (brd != null) {
					// Destination squares of a running animation are skipped so the piece is not
					// also shown at rest; drawFrame draws it moving instead.
					if (!animation.involvesSquare(j, i)) {

						// Row i of brd is drawn i squares from the top whatever flipped holds;
						// only drawCoordinates reads flipped.
						c = brd[i * 8 + j];

						// drawPiece expects the bottom edge of the square.
						y = (i + 1) * squareSize + translatey;
						if (c != 0) {
							drawPiece(canvas, x, y, c);
						}
					} else {
						logDebug("hiding square i " + i + " j " + j);
					}
				} else
					logDebug("board is null");
			}
		}

		// Drawn last so the moving pieces appear over the board.
		animation.drawFrame(canvas);
	}

	protected void logDebug(String message) {

	}

	/**
	 * Timing and endpoints for up to two pieces moving at once; X is a column and Y a row, in
	 * square units. startTime -1 means no animation has been set.
	 */
	protected final class MoveAnimation {

		private final boolean isAnimating() {
			// True only once a start time is set, and until the last tick reaches endTime.
			return startTime >= 0 && currentTime < endTime;
		}

		long startTime = -1, endTime, currentTime;
		int fromX, toX, fromY, toY;
		int primaryPiece, secondaryPiece;
		int secondFromX, secondToX, secondFromY, secondToY;

		/**
		 * Linear interpolation between two squares; imin/imax are columns and jmin/jmax rows.
		 * Example: squareSize 100, margin 20, column 1 to 3 at state 0.5 gives x = 120 and dx =
		 * 200, so x = 220. A code of -1 draws nothing.
		 */
		private void drawMovingPiece(Canvas canvas, double state, int imin, int jmin, int imax, int jmax, int p) {

			int x, y, sqwidth;

			if (p != -1) {
				sqwidth = 8 * squareSize;

				int xmargin = (getWidth() - sqwidth) / 2;
				int ymargin = (getHeight() - sqwidth) / 2;

				x = (int) (squareSize * imin + xmargin);
				y = (int) (ymargin + (jmin + 1) * squareSize);
				int dx = (int) Math.round((squareSize * imax + xmargin - x)), dy = (int) Math.round(ymargin + ((jmax + 1) * squareSize) - y);
				x = x + (int) Math.round((state * dx));
				y = y + (int) Math.round((state * dy));

				logDebug("anim drawpiece xcrd " + x + " y " + y + " piece " + p);

				drawPiece(canvas, x, y, p);
			} else {
				logDebug("Not drawing piece, -1");
			}

		}

		/**
		 * Draw animation for this frame and schedule the next redraw.
		 * 
		 * @param canvas the canvas
		 */
		public final void drawFrame(Canvas canvas) {
			if (!isAnimating())
				return;

			// Fraction of the duration elapsed at the last tick.
			double state = (double) (currentTime - startTime) / (double) (endTime - startTime);

			logDebug("anim draw state " + state + " fromcoord " + fromX + " to " + toX + " from2 " + fromY + " toc2 "
					+ toY);

			// The secondary piece goes first so the primary one is painted over it.
			drawMovingPiece(canvas, state, secondFromX, secondFromY, secondToX, secondToY, secondaryPiece);

			drawMovingPiece(canvas, state, fromX, fromY, toX, toY, primaryPiece);

			// Aims for a frame 20 ms after the last tick, but at least 1 ms ahead. Redraws stop
			// once tick passes endTime, since drawFrame then returns early.
			long dt = 20 - (System.currentTimeMillis() - currentTime);

			if (dt < 1)
				dt = 1;

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}

			}, dt);

		}

		/**
		 * Advance animation state.
		 */
		public final boolean tick() {
			currentTime = System.currentTimeMillis();
			return isAnimating();
		}

		public boolean involvesSquare(int j, int i) {
			// Checks destination squares only, with j the column and i the row.
			return isAnimating() && ((toX == j && toY == i) || (secondToX == j && secondToY == i));
		}
	}

	public boolean isPatternScheme(int ncolor) {
		// Scheme 5 selects the striped pattern.
		return ncolor == 5;
	}

	protected void drawArrow(Canvas canvas) {
		logDebug("drawArrow x " + fromX + " y " + fromY + " destX " + toX + " destY " + toY);
		// Nothing is drawn when the two squares match. Ends are square centers measured from the
		// view origin, squareSize*(x+1) minus half a square: squareSize 100 and fromX 2 give 250.
		// The stroke is 5% of a square.
		if (fromX != toX || fromY != toY) {
			int ah = squareSize / 2;
			float stroke = (float) (squareSize * 0.05);
			arrowPaint.setStrokeWidth(stroke);
			canvas.drawLine(squareSize * (fromX + 1) - ah, squareSize * (fromY + 1) - ah, squareSize * (toX + 1) - ah,
					squareSize * (toY + 1) - ah, arrowPaint);

		}
	}

	/**
	 * Starts from the smaller of width/8 and height/8: the border is a quarter of that, the tiny
	 * border a tenth of the border, and the square size comes from what is left. The border is
	 * then recomputed from the width so rounding goes into the border. Example 800x800: 100,
	 * border 25, tiny 2, squareSize (800-50-4)/8 = 93, border (800-744)/2 = 28, tiny 2.
	 */
	public void computeSizes(Canvas canvas) {
		int width, height, minsqwidth, minwidth;

		width = getWidth() / 8;
		height = getHeight() / 8;
		minsqwidth = width < height ? width : height;
		minwidth = minsqwidth * 8;

		borderWidth = (int) (.25 * minsqwidth);

		tinyBorderWidth = (int) (.1 * borderWidth);
		squareSize = (minwidth - 2 * borderWidth - 2 * tinyBorderWidth) / 8;

		borderWidth = (getWidth() - squareSize * 8) / 2;

		tinyBorderWidth = (int) (borderWidth * 0.1);
		tinyBorderPaint.setStrokeWidth(tinyBorderWidth);
		setPieceSize(squareSize);

	}

	protected void drawCursor(Canvas canvas) {
		int ax, ay;

		ax = borderWidth + (int) tinyBorderWidth;
		ay = borderWidth + (int) tinyBorderWidth;

		double stroke = squareSize * 0.05;
		cursorPaint.setStrokeWidth((float) stroke);

		// Right and bottom edges are pulled in by 1 pixel plus half the stroke; stroke width is 5%
		// of a square.
		canvas.drawRect(ax + cursorX * squareSize, ay + cursorY * squareSize,
				(int) (ax + 1 * ((cursorX + 1) * squareSize) - 1 - stroke / 2),
				(int) (1 * ay + (cursorY * squareSize + squareSize - 1) - stroke / 2), cursorPaint);

	}

	protected void drawHighlight(Canvas canvas) {
		int ax = borderWidth + (int) tinyBorderWidth;

		int ay = borderWidth + (int) tinyBorderWidth;

		double stroke = squareSize * 0.05;

		highlightPaint.setStrokeWidth((float) stroke);

		// Same geometry as drawCursor, applied to the from square.
		int fx = ax + fromX * squareSize;
		int fy = ay + fromY * squareSize;
		int fw = (int) (ax + 1 * ((fromX + 1) * squareSize) - 1 - stroke / 2);
		int fh = (int) (ay + (fromY * squareSize + squareSize - 1) - stroke / 2);

		highlightPaint.setAlpha(highlightAlpha);
		canvas.drawRect(fx, fy, fw, fh, highlightPaint);

		// fade the highlight in over several frames
		if (highlightAlpha < 255) {
			highlightAlpha += 20;
			highlightAlpha = Math.min(highlightAlpha, 255);
			highlightPaint.setAlpha(highlightAlpha);
			postInvalidateDelayed(50, fx - 10, fy - 10, fw + 10, fh + 10);
		}
	}

	public int getColor() {
		return colorScheme;
	}

	protected int getColorIndex() {
		// Drawable schemes are numbered after AppConstants.standardSchemes, so subtracting its
		// length gives a 0-based index into borderColors, highlightColors and boardDrawableIds;
		// with 6 standard schemes, scheme 8 maps to 2.
		return usesBoardDrawable ? colorScheme - AppConstants.standardSchemes.length : colorScheme;
	}

	/**
	 * Draw view.
	 * 
	 * @param canvas the canvas.
	 */

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Tick first, so this frame's animation state and hidden squares use the current time.
		animation.tick();

		computeSizes(canvas);

		borderPaint.setColor(Color.parseColor(getBorderColor()));
		tinyBorderPaint.setColor(Color.parseColor(getTinyBorderColor()));

		highlightPaint.setColor(Color.parseColor(getSquareHighlightColor()));
		cursorPaint.setColor(Color.parseColor(getSquareHighlightColor()));

		drawBoard(canvas, pieces, colorScheme);

		// The from-square highlight waits until no animation runs; the cursor shows only when
		// highlights are on.
		if (showHighlight) {
			if (!animation.isAnimating())
				drawHighlight(canvas);
			if (showCursor)
				drawCursor(canvas);
		}

		if (showArrow) {
			drawArrow(canvas);
		}
		logDebug("baseboardview draw coordinates " + showCoordinates);
		if (showCoordinates)

			drawCoordinates(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets the size to a square of the smaller measured side; the drawing code uses horizontal
		// margins for both axes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Make sure that we are square
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
	}

	/**
	 * Chessboard color scheme.
	 */
	public void setColor(int color) {
		// Schemes below the darkSquareColors length copy flat square colors; higher ones switch to
		// theme images. Nothing here triggers a redraw.
		this.colorScheme = color;
		if (colorScheme < AppConstants.darkSquareColors.length) {

			darkSquareColor = AppConstants.darkSquareColors[color];
			lightSquareColor = AppConstants.lightSquareColors[color];
			boardGradient = new LinearGradient(0, 0, 0, getHeight(), darkSquareColor, lightSquareColor,
					Shader.TileMode.MIRROR);
			usesBoardDrawable = false;
		} else {
			usesBoardDrawable = true;
		}
	}

	/**
	 * Sets whether the cursor fades.
	 */
	public void setCursorFade(boolean x) {
		cursorFade = x;
	}

	/**
	 * Chessboard flip.
	 */
	public void setFlipped(boolean x) {
		flipped = x;
	}

	/**
	 * Chessboard font.
	 */
	public void setFont(int x) {
		// Text sizes return when onDraw next runs computeSizes.
		fontIndex = x;

		initTextPaints();
	}

	public void setPieceSize(float fontSize) {
		// Coordinate text is three quarters of the border. Example: squareSize 93 with fontIndex 1
		// gives fills of 91 and glyph text and outline of 88.
		coordinatePaint.setTextSize((float) (borderWidth * .75));
		if (fontIndex == 1) {
			fontSize -= 2;

		}
		lightPieceFillPaint.setTextSize(fontSize);
		darkPieceFillPaint.setTextSize(fontSize);
		lightPieceTextPaint.setTextSize(fontSize - 3);
		darkPieceTextPaint.setTextSize(fontSize - 3);
		outlinePaint.setTextSize(fontSize - 3);

		logDebug("setpiece size " + fontSize + " blacksize " + (fontSize - 3));

	}

}
