/*
 * Draws an 8×8 chess board as an Android view, with pieces drawn as letters in a loaded font over
 * a pre-rendered background bitmap. renderBoard paints the squares (flat colours, diagonal stripes
 * or a scaled theme image) and the optional coordinates into boardBitmap, reusing bitmaps from the
 * cache when one is set. onDraw then copies that bitmap and layers pieces, highlights, legal-move
 * dots, arrows and a floating piece on top. Pieces are a 64-byte array indexed row * 8 + column,
 * already turned for the flipped view. animateMove fills AnimationState, and each onDraw calls
 * tick, hides the destination squares, and lets drawFrame slide the moving pieces and post the
 * next invalidate until 250 ms have passed.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ExploreByTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.R;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.imagecache.BitmapCache;
import com.dorvinex.common.controller.PgnBoardController;
import com.sonyericsson.util.ScalingUtilities;
import chesspresso.move.a;

import java.util.Arrays;

/**
 * Draws the Chess Board. Can be extended for functionality.
 */
public class BaseBoardView extends View {
    private static final String TAG = BaseBoardView.class.getSimpleName();
    /**
     * Selection colour used whenever a standard scheme is active, since getSquareHighlightColor
     * only reads highlightColors for theme boards.
     */
    protected static String defaultHighlightColor = "#700202";
    /**
     * Theme images for custom boards, indexed by getColorIndex; borderColors and highlightColors
     * below are parallel arrays of the same length (12), so each index picks one image, border and
     * highlight together.
     */
    public static final int[] boardThemeResIds = {R.drawable.fcwoodmin2, R.drawable.apgrwood3min, R.drawable.apwood3min, R.drawable.darkstonemin, R.drawable.chocolate, R.drawable.paper, R.drawable.canvas, R.drawable.galaxy, R.drawable.bumblebee, R.drawable.ironman2, R.drawable.woodmono, R.drawable.sombre};
    public static final String[] borderColors = {"#653615", "#2c8775", "#884c13", "#312c25", "#53463e", "#a9a8a8", "#bd7857", "#81686c", "#363f3e", "#6b2529", "#312c25", "#34484b"};
    public static final String[] highlightColors = {"#00BCD4", "#FF5252", "#424242", "#ff5252", "#ff5252", "#700202", "#03a9f4", "#FF5252", "#9affff", "#03a9f4", "#FF5252", "#eeeeee"};
    /**
     * Background holding the squares and coordinates, drawn first on each onDraw; it may be shared
     * with the bitmap cache under the key "scheme-width".
     */
    protected Bitmap boardBitmap;
    protected Paint bitmapPaint;
    protected Paint whiteTextPaint;
    protected Paint blackTextPaint;
    protected Paint coordTextPaint;
    protected Paint coordOutlinePaint;

    protected Paint selectedPaint;
    protected Paint lastMovePaint;
    public Paint pinkPaint;


    public boolean hasLastMove;
    public boolean hasSelection;
    public Paint labelPaint;
    public int borderWidth;
    public int squareSize;
    /**
     * Selected square in view columns and rows (0..7, already flipped), valid only while
     * hasSelection is true.
     */
    public int selectedX;
    public int selectedY;
    /**
     * Start square of the last move; -1 means none, which makes drawMoveArrow fall back to a plain
     * outline.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * End square for drawArrow, which draws nothing when it equals the selected square.
     */
    public int destX;
    public int destY;
    public int fontIndex;
    public boolean showArrow;
    public ExploreByTouchHelper hoverHelper;
    public boolean hasLegalMoves;
    /**
     * 0 outlines the selected and last-move squares, 1 draws an arrow between them; other values
     * draw no highlight.
     */
    public int squareHighlightType;

    private final int backgroundColor = Color.YELLOW;
    protected Paint fillPaint = new Paint();
    protected int lightSquareColor;
    protected int darkSquareColor;
    protected AnimationState animation = new AnimationState();
    /**
     * Piece code given its own style in drawPieceLabels (letter drawn in blue); -1 matches no
     * code.
     */
    protected int primaryPieceType = -1;
    Paint strokePaint = new Paint();
    int coordStrokeWidth = 3;
    /**
     * Turns the whole canvas 180 degrees in onDraw, independent of flipped, which instead changes
     * how squares map to coordinates.
     */
    public boolean rotated = false;
    private boolean flipped;
    /**
     * Current alpha of the selection outline; below 255 it rises by 20 on each drawSelection until
     * opaque.
     */
    private int highlightAlpha = 255;
    /**
     * Divisor of a square's diagonal that sets the spacing between stripes in drawStripes.
     */
    private double strokeLines;
    private int fritzStrokeWidth;
    /**
     * Main-thread handler used by AnimationState to schedule the next frame.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    boolean animating = false;
    private Context context;
    /**
     * One-shot flag: the next setSelectedSquare starts the outline transparent and clears it.
     */
    private boolean cursorFade;
    private Paint arrowPaint;
    private Path arrowPath = new Path();
    private Paint legalMovePaint;
    private int floatingX;
    private int floatingY;
    private byte floatingPiece;

    /**
     * Displayed position, 64 codes indexed row * 8 + column in view order; the array is stored by
     * reference, not copied.
     */
    public byte[] pieces;
    private boolean drawCoordinates;
    private boolean drawFloatingPiece;
    private AccessibilityManager accessibilityManager;
    private boolean useCustomBoard;
    private BitmapDrawable boardDrawable;

    private int viewWidth;
    private int viewHeight;
    /**
     * Stays null until setBitmapCache is called, and every lookup and store is skipped while it is
     * null.
     */
    private BitmapCache bitmapCache;
    /**
     * Colour scheme index; below the standard scheme count it selects flat colours, above it
     * offsets into boardThemeResIds.
     */
    private int color;
    /**
     * Square indices converted to view coordinates with squareToCoords when drawn; null draws
     * nothing.
     */
    private int[] legalMoves;

    public BaseBoardView(Context context) {
        super(context);
        init(context);
    }

    public BaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Starts a 250 ms animation and fills the rook slot as a second moving piece. dx and s are
     * sign-normalised for flipped, so kingside is always dx == 2. Flipped kingside example: king
     * from column 3 to 1 gives s = -1, rook 0→2. Forward non-castling moves reuse the rook slot
     * for destpiece held still on the destination, so the piece there stays visible until the
     * mover covers it.
     */
    private void setAnimInfo(int fromX, int fromY, int toX,
                             int toY, byte piece, boolean fade,
                             byte destpiece) {
        log("setAnimInfo " + fromX + " " +
                fromY + " " +
                toX + " " + toY
                + " p " + piece + " destpiece " + destpiece);
        animation.startTime = System.currentTimeMillis();
        animation.endTime = animation.startTime + 250;
        animation.piece = piece;
        animation.rookPiece = -1;
        animation.rookFromCol = -1;
        animation.rookToCol = -1;
        animation.rookFromRow = -1;
        animation.rookToRow = -1;
        int dx = flipped ? fromX - toX : toX - fromX;
        int s = flipped ? -1 : 1;
        if (fade) { //forward
            animation.fromCol = fromX;
            animation.toCol = toX;
            animation.fromRow = fromY;
            animation.toRow = toY;
            // A king moving two columns toward the kingside (to the right unless flipped) is
            // animated as castling, with the rook sliding alongside. From column 4 to 6 the rook
            // goes 7→5; in the next branch, 4 to 2 moves it 0→3.
            if (piece % 10 == 6 && dx == 2) {
                //castling kingside
                animation.rookFromCol = toX + s;
                animation.rookToCol = toX - s;
                animation.rookFromRow = toY;
                animation.rookToRow = toY;
                animation.rookPiece = BoardUtil.isWhitePiece(piece) ? 14 : 24;
            } else if (piece % 10 == 6 && dx == -2) {
                //castling queenside
                animation.rookFromCol = toX - 2 * s;
                animation.rookToCol = toX + s;
                animation.rookFromRow = toY;
                animation.rookToRow = toY;
                animation.rookPiece = BoardUtil.isWhitePiece(piece) ? 14 : 24;
            } else {
                animation.rookFromCol = toX;
                animation.rookToCol = toX;
                animation.rookFromRow = toY;
                animation.rookToRow = toY;
                animation.rookPiece = destpiece;
            }
        }
        else { //undo move
            animation.fromCol = toX;
            animation.toCol = fromX;
            animation.fromRow = toY;
            animation.toRow = fromY;
            // Undo castling reverses the rook slide: a kingside king with toX 6 sends the rook
            // 5→7. Other undo moves keep the rook fields at -1 from above, so drawAnimPiece skips
            // the second piece.
            if (piece % 10 == 6 && dx == 2) {
                //castling kingside
                animation.rookFromCol = toX - s;
                animation.rookToCol = toX + s;
                animation.rookFromRow = toY;
                animation.rookToRow = toY;
                animation.rookPiece = BoardUtil.isWhitePiece(piece) ? 14 : 24;
            } else if (piece % 10 == 6 && dx == -2) {
                //castling queenside
                animation.rookFromCol = toX + s;
                animation.rookToCol = toX - 2 * s;
                animation.rookFromRow = toY;
                animation.rookToRow = toY;
                animation.rookPiece = BoardUtil.isWhitePiece(piece) ? 14 : 24;
            }
        }
    }

    /**
     * Arrow from the last-move square to the selected square; with no last square, or the same
     * square, it falls back to the selection outline.
     */
    private void drawMoveArrow(Canvas g, int x0, int y0, int x1, int y1) {
        if ((x0 == -1 && y0 == -1) || x0 == x1 && y0 == y1) {
            drawSelection(g);
        } else {
            arrowPath.reset();
            int half = squareSize / 2;
            arrowPaint.setStrokeWidth((float) (squareSize * 0.1500000000000000));
            // Convert columns and rows to square centres: squareSize * (x + 1) - half equals x *
            // squareSize + half.
            x0 = (squareSize * (x0 + 1)) - half;
            y0 = (squareSize * (y0 + 1)) - half;
            x1 = (squareSize * (x1 + 1)) - half;
            y1 = (squareSize * (y1 + 1)) - half;
            // Each mod is +1 when the end lies before the start on that axis, so adding it pulls
            // the tip back toward the start. Example: squareSize 80, (0,0) to (0,3) gives centres
            // (40,40) and (40,280), and the tip becomes (40,260), a quarter square short.
            int ymod = y0 > y1 ? 1 : -1;
            int xmod = x0 > x1 ? 1 : -1;
            if (x0 == x1 || y0 == y1) {
                if (x0 == x1) y1 += (half / 2) * ymod;
                if (y0 == y1) x1 += (half / 2) * xmod;
            } else {
                x1 += xmod * (half / 2);
                y1 += ymod * (half / 2);
            }
            arrowPath.moveTo(x0, y0);
            arrowPath.lineTo(x1, y1);
            addArrowHead(arrowPath, x1, y1, x0, y0);
            g.drawPath(arrowPath, arrowPaint);
        }
    }

    /**
     * One filled dot at each legal destination's centre, radius 12% of a square (12 px for 100 px
     * squares).
     */
    private void drawLegalMoves(Canvas g, int[] legalMoves) {
        int size = legalMoves != null ? legalMoves.length : 0;
        if (size > 0) {
            int squareSize = this.squareSize;
            int radius = (int) (squareSize * 0.12);
            int half = squareSize / 2;
            for (int i = 0; i < size; i++) {
                int[] xy = PgnBoardController.squareToCoords(legalMoves[i], flipped);
                int x = squareSize * xy[0] + half;
                int y = squareSize * xy[1] + half;
                g.drawCircle(x, y, radius, legalMovePaint);
            }
        }
    }

    private float[] getTextCenterOffset(Paint paint, String text,
                                        int width, int height) {
        float[] offset = {0, 0};
        //get the bounds and compute the offset
        Rect rect = new Rect(0, 0, width, height);
        RectF bounds = new RectF(rect);
        bounds.right = paint.measureText(text, 0, 1);
        bounds.bottom = paint.descent() - paint.ascent();
        offset[0] = (rect.width() - bounds.right) / 2.0f;
        offset[1] = (rect.height() - bounds.bottom) / 2.0f;
        return offset;
    }

    /**
     * Returns the cached drawable for the key, or null on a miss or when no cache is set.
     */
    private BitmapDrawable loadCachedBitmap(String cacheKey) {
        BitmapDrawable bitmap = null;
        if (bitmapCache != null) {
            bitmap = bitmapCache.get(String.valueOf(cacheKey));
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Builds the theme image for the current scheme at the given size, cached under "resId-width"
     * (the height is not part of the key). The first bitmap is recycled only when the second call
     * returned a different object, so the kept drawable is never recycled here.
     */
    private void buildBoardDrawable(int width, int height) {
        if (width <= 0 || height <= 0) return;
        int resId = boardThemeResIds[getColorIndex()];
        BitmapDrawable cachedDrawable = loadCachedBitmap(String.valueOf(resId + "-" + width));
        if (cachedDrawable != null) {
            boardDrawable = cachedDrawable;
        } else {
            Bitmap bitmap = ScalingUtilities.a(getResources(), resId, width, height, ScalingUtilities.ScalingLogic.FIT);
            Bitmap unscaledBitmap = ScalingUtilities.a(bitmap, width, height,
                    ScalingUtilities.ScalingLogic.FIT, true);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), unscaledBitmap);
            if (bitmapCache != null) {
                bitmapCache.put(String.valueOf(resId + "-" + width), drawable);
            }
            if (bitmap != unscaledBitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            boardDrawable = drawable;
        }
    }

    /**
     * Reads the border size and stripe settings, then builds all paints. fontIndex is still 0 at
     * this point, so the first text paints use fontFiles[0].
     */
    private void init(Context context) {
        this.context = context;
        borderWidth = (int) context.getResources().getDimension(R.dimen.board_border);
        strokeLines = context.getResources().getInteger(R.integer.stroke_lines);
        fritzStrokeWidth = context.getResources().getInteger(R.integer.fritz_stroke_width);
        initPaints();
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        accessibilityManager = (AccessibilityManager)
                context.getSystemService(
                        Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Straight centre-to-centre line from the selected square to destX/destY, 5% of a square wide,
     * without a head.
     */
    private void drawArrow(Canvas g) {
        log("drawArrow x " + selectedX + " y " + selectedY + " destX " + destX + " destY " + destY);
        if (selectedX == destX && selectedY == destY) return;
        int half = squareSize / 2;
        arrowPaint.setStrokeWidth((float) (squareSize * 0.05));
        int x0 = selectedX;
        int y0 = selectedY;
        int x1 = destX;
        int y1 = destY;
        g.drawLine(squareSize * (x0 + 1) - half,
                (squareSize * (y0 + 1)) - half,
                (squareSize * (x1 + 1)) - half,
                (squareSize * (y1 + 1)) - half, arrowPaint);
    }

    /**
     * Striped background: the board is filled white, then diagonal dark lines are drawn
     * stripeWidth apart. Example: squareSize 100 and strokeLines 10 give 141.4 / 10 = 14 px
     * between lines. stripeWidth must come out at least 1, or neither end of the segment advances
     * and the loop never ends.
     */
    private void drawStripes(Canvas g) {
        fillPaint.setColor(Color.WHITE);
        g.drawRect(0, 0,
                squareSize * 8, squareSize * 8, fillPaint);
        int xmin = 0;
        int ymin = 0;
        int xmax = squareSize * 8;
        int stripeWidth = (int) (Math.sqrt((squareSize * squareSize) + (squareSize * squareSize)) / strokeLines);
        int x1 = xmin;
        int y1 = squareSize;
        int x2 = squareSize;
        int y2 = ymin;
        fillPaint.setColor(darkSquareColor);
        fillPaint.setStrokeWidth(fritzStrokeWidth);
        // diagonal lines: first walk down the left edge, then along the bottom edge
        while (y2 < xmax || x1 < xmax) {
            float[] points = {x1, y1, x2, y2};
            g.drawLines(points, fillPaint);
            if (y1 > xmax) {
                x1 += stripeWidth;
                y2 += stripeWidth;
            } else {
                x2 += stripeWidth;
                y1 += stripeWidth;
            }
        }
    }

    /**
     * Highlight paints get their colours only in updateColors, so setColor or setColorScheme must
     * run before they show the scheme colour. labelPaint always uses the bold Roboto face,
     * whatever fontIndex is.
     */
    private void initPaints() {
        initTextPaints();
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setAntiAlias(true);
        lastMovePaint = new Paint();
        lastMovePaint.setStyle(Paint.Style.STROKE);
        lastMovePaint.setAntiAlias(true);
        pinkPaint = new Paint();
        pinkPaint.setColor(Color.parseColor("#FFE400E4"));
        pinkPaint.setStyle(Paint.Style.STROKE);
        pinkPaint.setAntiAlias(true);
        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);
        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(FontLoader.load(getContext(), "fonts/Roboto-Bold.ttf"));

        legalMovePaint = new Paint();
        legalMovePaint.setStyle(Paint.Style.FILL);
        legalMovePaint.setAntiAlias(true);
    }

    private String getSquareHighlightColor() {
        String selectedSquareColor = useCustomBoard ? highlightColors[getColorIndex()] : defaultHighlightColor;
        return selectedSquareColor;
    }

    /**
     * Recreates the four text paints with the chosen font; new paints start at the default text
     * size until setPieceSize runs again from updateSquareSize.
     */
    private void initTextPaints() {
        Typeface typeface = FontLoader.load(getContext(), AppConstants.fontFiles[fontIndex]);
        coordOutlinePaint = new Paint();
        coordOutlinePaint.setAntiAlias(true);
        coordOutlinePaint.setTypeface(typeface);
        coordOutlinePaint.setColor(Color.parseColor("#bab9b9"));
        coordOutlinePaint.setStyle(Paint.Style.STROKE);

        whiteTextPaint = new Paint();
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setTypeface(typeface);
        whiteTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        blackTextPaint = new Paint();
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setTypeface(typeface);
        blackTextPaint.setColor(Color.parseColor("#FF000000"));
        coordTextPaint = new Paint();
        coordTextPaint.setAntiAlias(true);
        coordTextPaint.setTypeface(typeface);
        coordTextPaint.setColor(Color.parseColor("#FF000000"));
    }

    /**
     * Square size is the smaller of width / 8 and height / 8 (800×900 gives 100). The theme
     * drawable is rebuilt for the full view size so drawSquares can stretch it over the board.
     */
    protected void updateSquareSize() {
        squareSize = Math.min(viewWidth / 8, viewHeight / 8);
        setPieceSize(squareSize);
        log("msquaresize " + squareSize + " width " + viewWidth + " height " + viewHeight);
        buildBoardDrawable(viewWidth, viewHeight);
    }

    /**
     * Reuses the cached bitmap for "scheme-width" when it is still alive, otherwise allocates an
     * RGB_565 one, then repaints it either way. updateSquareSize runs before drawSquares so that
     * squareSize and boardDrawable match the viewWidth and viewHeight fields, not the arguments.
     */
    protected void renderBoard(int width, int height) {
        if (width <= 0 || height <= 0) return;
        long start = System.currentTimeMillis();
        BitmapDrawable cachedBitmap = loadCachedBitmap(String.valueOf(color + "-" + width));
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.getBitmap();
            if (bitmap != null && !bitmap.isRecycled())
                boardBitmap = bitmap;
        } else {
            boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        Canvas g = new Canvas(boardBitmap);
        updateSquareSize();
        drawSquares(g, color);
        if (drawCoordinates) {
            drawCoordinates(g);
        }
        if (bitmapCache != null) {
            bitmapCache.put(String.valueOf(color + "-" + width), new BitmapDrawable(getContext().getResources(), boardBitmap));
        }
    }

    /**
     * Sets explicit dark and light colours; indices at or past standardSchemes.length switch to
     * theme images. The board is re-rendered before updateColors, which picks the highlight colour
     * from the new scheme.
     */
    public void setColorScheme(int colorScheme, int color, int color1) {
        this.color = colorScheme;
        darkSquareColor = color;
        lightSquareColor = color1;
        if (colorScheme >= AppConstants.standardSchemes.length) {
            useCustomBoard = true;
        } else {
            useCustomBoard = false;
        }
        renderBoard(viewWidth, viewHeight);
        updateColors();
    }

    /**
     * lastX/lastY mark the move's start square and x/y the selected (end) square; -1 in either
     * coordinate clears that highlight but leaves the old coordinates in place.
     */
    public void setHighlights(int lastX, int lastY, int x, int y) {
        if (x == -1 || y == -1) {
            hasSelection = false;
        } else {
            selectedX = x;
            selectedY = y;
            hasSelection = true;
        }
        if (lastX == -1 || lastY == -1) {
            hasLastMove = false;
        } else {
            this.lastX = lastX;
            this.lastY = lastY;
            hasLastMove = true;
        }
        invalidate();
    }

    /**
     * The last-move outline is drawn only while a selection exists. The selection outline waits
     * until the animation ends, so the target is not boxed before the piece arrives.
     */
    protected void drawHighlights(Canvas g) {
        if (hasSelection) {
            // 0: square outlines, 1: arrow from the last square
            if (squareHighlightType == 0) {
                if (!animation.isRunning()) {
                    drawSelection(g);
                }
                if (hasLastMove) {
                    drawLastMove(g);
                }
            } else if (squareHighlightType == 1) {
                drawMoveArrow(g, lastX, lastY, selectedX, selectedY);
            }
        }
    }

    /**
     * colorScheme only decides whether stripes are used; fills come from the colour fields. Theme
     * boards draw the drawable and skip the loop's fills. Squares where row and column parity
     * match are light, so the top-left view square is light. With stripes those squares are
     * painted white, leaving stripes only on dark squares.
     */
    public void drawSquares(Canvas g, int colorScheme) {
        final boolean isStripeScheme = isCustomSquare(colorScheme);
        if (useCustomBoard) {
            boardDrawable.setBounds(0, 0, viewWidth, viewHeight);
            boardDrawable.draw(g);
        } else if (isStripeScheme) {
            drawStripes(g);
        }
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                final int left = j * squareSize;
                final int top = i * squareSize;
                final int right = squareSize * (j + 1);
                final int bottom = top + squareSize;
                if (!useCustomBoard) {
                    if (isStripeScheme) {
                        if ((i & 1) == (j & 1)) {
                            fillPaint.setColor(Color.WHITE);
                            g.drawRect(left, top, right, bottom, fillPaint);
                        }
                    } else {
                        int color = ((i & 1) == (j & 1)) ? lightSquareColor : darkSquareColor;
                        fillPaint.setColor(color);
                        g.drawRect(left, top, right, bottom, fillPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws one piece as font letters with left as the x position and top as the text baseline
     * (callers pass the square's bottom edge). Codes 11–16 and 21–26 map to a glyph letter and a
     * backing letter. Unlisted codes leave both null and draw nothing, and code 0 draws empty
     * text. The primary type gets a blue letter; pieces that fail isWhitePiece get a centred
     * outlined letter; the rest get the backing letter in white under the letter in black.
     */
    protected void drawPieceLabels(Canvas g, int left, int top, int piece) {
        String name = null;
        String colorLabel = null;
        switch (piece) {
            case 0:
                name = "";
                colorLabel = "";
                break;
            case 11:
                name = "p";
                colorLabel = "o";
                break;
            case 12:
                name = "n";
                colorLabel = "j";
                break;
            case 13:
                name = "b";
                colorLabel = "i";
                break;
            case 14:
                name = "r";
                colorLabel = "h";
                break;
            case 15:
                name = "q";
                colorLabel = "g";
                break;
            case 16:
                name = "k";
                colorLabel = "e";
                break;
            case 21:
                name = "o";
                colorLabel = "p";
                break;
            case 22:
                name = "m";
                colorLabel = "j";
                break;
            case 23:
                name = "v";
                colorLabel = "i";
                break;
            case 24:
                name = "t";
                colorLabel = "h";
                break;
            case 25:
                name = "w";
                colorLabel = "g";
                break;
            case 26:
                name = "l";
                colorLabel = "e";
                break;
        }
        if (piece == primaryPieceType) {
            if (colorLabel != null) {
                g.drawText(colorLabel, left, top, whiteTextPaint);
            }
            if (name != null) {
                int color = blackTextPaint.getColor();
                blackTextPaint.setColor(Color.BLUE);
                g.drawText(name, left, top, blackTextPaint);
                // The shared black paint's colour is restored, since later pieces reuse it.
                blackTextPaint.setColor(color);
            }
        } else if (!BoardUtil.isWhitePiece(piece)) {
            if (name != null && name.length() > 0) {
                float[] offset = getTextCenterOffset(coordTextPaint, name, squareSize, squareSize);
                int x = (int) (left + offset[0]);
                int y = (int) (top - offset[1]);
                g.drawText(name, x, y, coordOutlinePaint);
                g.drawText(name, x, y, coordTextPaint);
            }
        } else {
            if (colorLabel != null) {
                g.drawText(colorLabel, left, top, whiteTextPaint);
            }
            if (name != null) {
                g.drawText(name, left, top, blackTextPaint);
            }
        }
    }

    /**
     * Walks rows then columns, using each square's bottom edge as the baseline. Squares the
     * animation is moving into are skipped so the still copy does not appear early, and the
     * animated pieces are drawn last, on top.
     */
    public void drawPieces(Canvas g, byte[] board, int color) {
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                final int left = squareSize * j;
                final int top = squareSize * i;
                final int right = squareSize * (j + 1);
                final int bottom = top + squareSize;
                if (board != null) {
                    if (!animation.isHidingSquare(j, i)) {
                        byte piece = board[i * 8 + j];
                        drawPieceLabels(g, left, squareSize * (i + 1), piece);
                    } else {
                        log("hiding square i " + i + " j " + j);
                    }
                } else {
                    log("board is null");
                }
            }
        }
        animation.drawFrame(g);
    }

    /**
     * Adds two barbs to a path whose current point is the tip (x0, y0), pointing back toward (x1,
     * y1), each squareSize / 3 long (30 px for 90 px squares). atan2 gives the shaft direction,
     * and adding PI turns it backward before the barbs are spread either side.
     */
    public void addArrowHead(Path path, int x0, int y0, int x1, int y1) {
        // angle between the shaft and each side of the head (pi / 7)
        double ph = 0.4487989505128276;
        int d = squareSize / 3;
        double ptDegree = Math.atan2(y0 - y1, x0 - x1);
        double p1 = Math.PI + ptDegree + ph;
        double p2 = ptDegree + Math.PI - ph;
        float xx = (float) (x0 + Math.cos(p1) * d);
        float yy = (float) (y0 + Math.sin(p1) * d);
        float xx1 = (float) (x0 + Math.cos(p2) * d);
        float yy1 = (float) (y0 + Math.sin(p2) * d);
        path.lineTo(xx, yy);
        path.moveTo(x0, y0);
        path.lineTo(xx1, yy1);
    }

    /**
     * Memory cache sized at 15% through CacheParams, obtained from BitmapCache.getInstance with
     * the given fragment manager.
     */
    public void setBitmapCache(FragmentManager fragmentManager, Context context) {
        BitmapCache.CacheParams cacheParams = new BitmapCache.CacheParams(context);
        cacheParams.setMemCacheSizePercent(0.15f);
        bitmapCache = BitmapCache.getInstance(fragmentManager, cacheParams);
    }

    protected void log(String s) {

    }

    /**
     * Prepares an animation only when the move, board string and current pieces are all non-null.
     * The squares from m.b() and m.c() are turned for flipped, the moving piece is read from the
     * parsed board at the end square, and destpiece from the displayed pieces there. Only state is
     * set: frames start at the next invalidate, and the 250 ms window counts from this call.
     */
    public void animateMove(boolean forward, a m, String board) {
        if (m != null) {
            if (board != null) {
                if (pieces != null) {
                    byte[] byteboard = PgnBoardController.parseBoardFen(board);
                    log("setaniminfo board " + Arrays.toString(byteboard));
                    byte[] b = flipped ? BoardUtil.flipBoard(byteboard) : byteboard;
                    int[] f = PgnBoardController.squareToCoords(m.b(), flipped);
                    int[] t = PgnBoardController.squareToCoords(m.c(), flipped);
                    byte destpiece = pieces[(t[1] * 8) + t[0]];
                    setAnimInfo(f[0], f[1], t[0], t[1], b[(t[1] * 8) + t[0]], forward, destpiece);
                }
            }
        }
    }

    /**
     * Shows the position of a FEN, turned when flipped, with the last move highlighted.
     */
    public void showPosition(boolean flipped, a lastMove, String fen) {
        // Flip state is applied even when fen is null, before the early return.
        setFlipped(flipped);
        if (fen == null) {
            return;
        }
        byte[] board = PgnBoardController.parseBoardFen(fen);
        // The parsed board is turned to view order so pieces[row * 8 + col] matches squareToCoords
        // with the same flip.
        setPieces(flipped ? BoardUtil.flipBoard(board) : board);
        if (lastMove == null) {
            setHighlights(-1, -1, -1, -1);
        } else {
            int[] from = PgnBoardController.squareToCoords(lastMove.b(), flipped);
            int[] to = PgnBoardController.squareToCoords(lastMove.c(), flipped);
            setHighlights(from[0], from[1], to[0], to[1]);
        }
    }

    /**
     * Stores the array as given and redraws; later changes to the caller's array show on the next
     * draw.
     */
    public void setPieces(byte[] board) {
        pieces = board;
        invalidate();
    }

    /**
     * Scheme 5 is the striped board drawn by drawStripes.
     */
    public boolean isCustomSquare(int colorSchemeIndex) {
        return colorSchemeIndex == 5;
    }

    /**
     * All highlight paints share one colour. arrowPaint alpha is set after setColor, because
     * setColor with an opaque colour resets alpha to 255. Arrows end up at 160 of 255.
     */
    public void updateColors() {
        String selectedSquareColor = getSquareHighlightColor();
        selectedPaint.setColor(Color.parseColor(selectedSquareColor));
        lastMovePaint.setColor(Color.parseColor(selectedSquareColor));
        arrowPaint.setColor(Color.parseColor(selectedSquareColor));
        arrowPaint.setAlpha(160);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        legalMovePaint.setColor(Color.parseColor(selectedSquareColor));
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Selecting a square clears both last-move highlights. With cursorFade set, the outline starts
     * at alpha 0, and drawSelection raises it by 20 every 50 ms, reaching 255 after 13 steps
     * (about 650 ms).
     */
    public void setSelectedSquare(int x, int y) {
        hasLastMove = false;
        if (x == -1 || y == -1) {
            hasSelection = false;
        } else {
            lastX = -1;
            lastY = -1;
            selectedX = x;
            selectedY = y;
            hasSelection = true;
            if (cursorFade) {
                highlightAlpha = 0;
                cursorFade = false;
            } else {
                highlightAlpha = 255;
            }
            selectedPaint.setAlpha(highlightAlpha);
        }
        invalidate();
    }


    /**
     * Draws file letters along the bottom edge and rank numbers at the left edge, reversed when
     * flipped. This runs inside renderBoard, so changes show only after the background is rendered
     * again (for example by redraw). Example: squareSize 100 gives label size 25, so 'a' is drawn
     * at x = 100 - 12.5 - 2 = 85.5.
     */
    public void drawCoordinates(Canvas canvas) {
        int squareSize = this.squareSize;
        int height = getHeight();
        Rect textBounds = new Rect();
        labelPaint.getTextBounds("h", 0, 0, textBounds);
        float halfTextHeight = labelPaint.getTextSize() / 2;
        if (isFlipped()) {
            for (int i = (int) 'h', j = 1; i >= (int) 'a'; --i, ++j) {
                canvas.drawText(String.valueOf((char) i), squareSize * j - halfTextHeight - 2, height - 1, labelPaint);
            }
            for (int i = 1, j = 0; i <= 8; ++i, ++j) {

                canvas.drawText(String.valueOf(i), 0, (float) (squareSize * j + squareSize * .25), labelPaint);
            }
        } else {
            for (int i = (int) 'a', j = 1; i <= (int) 'h'; ++i, ++j) {
                canvas.drawText(String.valueOf((char) i), squareSize * j - halfTextHeight - 2, height - 1, labelPaint);
            }
            for (int i = 8, j = 0; i >= 1; --i, ++j) {
                canvas.drawText(String.valueOf(i), 0, (float) (squareSize * j + squareSize * .25), labelPaint);
            }
        }
    }

    /**
     * Draws a piece with fx as the left edge and fy as the baseline, as drawPieceLabels expects.
     */
    void drawPiece(Canvas g, int fx, int fy, int piece) {
        drawPieceLabels(g, fx, fy, piece);
    }

    public void clearSelection() {
        hasSelection = false;
        invalidate();
    }

    /**
     * Example for size 100: labels 25. Font 1 shrinks pieces to 96. Stroke is (int)(96 * 0.045) =
     * 4, so outlined letters use 92 and their stroke stays inside the filled letter's size.
     */
    public void setPieceSize(float size) {
        labelPaint.setTextSize(size / 4);
        if (fontIndex == 1) {
            size -= 4;
        }
        whiteTextPaint.setTextSize(size);
        blackTextPaint.setTextSize(size);

        coordStrokeWidth = (int) (size * 0.045);
        coordOutlinePaint.setStrokeWidth(coordStrokeWidth);

        float coordSize = size - coordStrokeWidth;
        coordTextPaint.setTextSize(coordSize);
        coordOutlinePaint.setTextSize(coordSize);
    }

    /**
     * Outline inset by 1 px on each side, stroke 5% of a square.
     */
    protected void drawLastMove(Canvas g) {
        lastMovePaint.setStrokeWidth((float) (squareSize * 0.05));
        int x = lastX;
        int y = lastY;
        int left = x * squareSize + 1;
        int top = y * squareSize + 1;
        int right = (x + 1) * squareSize - 1;
        int bottom = y * squareSize + squareSize - 1;
        g.drawRect(left, top, right, bottom, lastMovePaint);
    }

    /**
     * Inset outline of the selected square. While fading in, it schedules a redraw of just this
     * square plus a 10 px margin every 50 ms until alpha reaches 255.
     */
    protected void drawSelection(Canvas g) {
        selectedPaint.setStrokeWidth((float) (squareSize * 0.05));
        int x = selectedX;
        int y = selectedY;
        int left = x * squareSize + 1;
        int top = y * squareSize + 1;
        int right = (x + 1) * squareSize - 1;
        int bottom = y * squareSize + squareSize - 1;
        g.drawRect(left, top, right, bottom, selectedPaint);
        if (highlightAlpha < 255) {
            highlightAlpha += 20;
            highlightAlpha = Math.min(highlightAlpha, 255);
            selectedPaint.setAlpha(highlightAlpha);
            postInvalidateDelayed(50, left - 10, top - 10, right + 10, bottom + 10);
        }
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void redraw() {
        renderBoard(viewWidth, viewHeight);
    }

    public void clearBitmap() {

    }

    /**
     * Theme boards use borderColors; standard schemes look up borderColorNames by scheme index.
     */
    public String getBorderColor() {
        return useCustomBoard ? borderColors[getColorIndex()] : AppConstants.borderColorNames[color];
    }

    public int getColor() {
        return color;
    }

    /**
     * Theme index for custom boards: scheme standardSchemes.length + 2 maps to theme 2.
     */
    protected int getColorIndex() {
        return useCustomBoard ? color - AppConstants.standardSchemes.length : color;
    }

    public boolean getDrawCoordinates() {
        return drawCoordinates;
    }

    public int getSquareHighlightType() {
        return squareHighlightType;
    }

    @TargetApi(14)
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the accessibility helper first and reach the view's own handling only
        // when the helper does not consume them.
        return (hoverHelper != null && hoverHelper.dispatchHoverEvent(event)) || super.dispatchHoverEvent(event);
    }

    /**
     * tick runs before any drawing so that isHidingSquare and drawFrame see the same time in one
     * frame. boardBitmap must already exist, which onSizeChanged ensures through renderBoard.
     * Later layers paint over earlier ones, so the floating piece ends up above everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (rotated) {
            canvas.save();
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
        animation.tick();
        canvas.drawBitmap(boardBitmap, 0, 0, bitmapPaint);
        drawPieces(canvas, pieces, color);
        drawHighlights(canvas);
        if (hasLegalMoves) {
            drawLegalMoves(canvas, legalMoves);
        }
        if (showArrow) {
            drawArrow(canvas);
        }
        if (drawFloatingPiece) {
            drawPiece(canvas, floatingX, floatingY, floatingPiece);
        }
        if (rotated) {
            canvas.restore();
        }
    }

    /**
     * Snaps the view to a whole number of squares: 1000×1200 gives squares of 125 and a 1000×1000
     * view. The stored size is read after the snap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8);
        setMeasuredDimension(8 * size, 8 * size);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Every size change re-renders the background at the new width, which also resizes the
        // pieces.
        renderBoard(w, h);
    }

    /**
     * Out-of-range schemes fall back to 0. Indices below darkSquareColors.length take their
     * colours from the tables, and higher ones use theme images.
     */
    public void setColor(int colorScheme) {
        if (boardBitmap != null && color != colorScheme) {
            clearBitmap();
        }
        if (colorScheme >= AppConstants.darkSquareColors.length + boardThemeResIds.length) {
            colorScheme = 0;
        }
        color = colorScheme;
        if (color < AppConstants.darkSquareColors.length) {
            darkSquareColor = AppConstants.darkSquareColors[colorScheme];
            lightSquareColor = AppConstants.lightSquareColors[colorScheme];
            useCustomBoard = false;
        } else {
            useCustomBoard = true;
        }
        renderBoard(viewWidth, viewHeight);
        updateColors();
    }

    public void setCursorFade(boolean cursorFade) {
        this.cursorFade = cursorFade;
    }

    public void setDrawCoordinates(boolean drawCoordinates) {
        if (drawCoordinates != this.drawCoordinates) {
            clearBitmap();
        }
        this.drawCoordinates = drawCoordinates;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Only rebuilds the text paints; sizes return on the next updateSquareSize.
     */
    public void setFont(int fontIndex) {
        this.fontIndex = fontIndex;
        initTextPaints();
    }

    /**
     * Null or empty arrays are accepted, and drawLegalMoves then draws nothing.
     */
    public void setLegalMoves(int[] legalMoves) {
        hasLegalMoves = true;
        this.legalMoves = legalMoves;
        invalidate();
    }

    public void setSquareHighlightType(int squareHighlightType) {
        this.squareHighlightType = squareHighlightType;
        invalidate();
    }

    /**
     * Animation state for one moving piece plus an optional second piece (the rook, or the piece
     * held on the target). startTime -1 means nothing has started yet, and currentTime is set only
     * by tick.
     */
    protected final class AnimationState {

        long startTime = -1;
        long endTime;
        long currentTime;
        int piece;
        int fromCol, fromRow, toCol, toRow;
        int rookPiece, rookFromCol, rookToCol, rookFromRow, rookToRow;

        /**
         * Interpolates from the start square's left and baseline to the end square's; code -1
         * draws nothing. Example: squareSize 100, columns 4 to 6 at interp 0.5 gives x = 400 + 200
         * * 0.5 = 500.
         */
        private void drawAnimPiece(Canvas g, double interp, int fromCol, int fromRow, int toCol, int toRow,
                                   int piece) {
            if (piece != -1) {
                int x0 = squareSize * fromCol;
                int y0 = squareSize * (fromRow + 1);
                int x1 = squareSize * toCol;
                int y1 = squareSize * (toRow + 1);
                x0 += (int) Math.round((x1 - x0) * interp);
                y0 += (int) Math.round((y1 - y0) * interp);
                drawPieceLabels(g, x0, y0, piece);
            } else {
                log("Not drawing piece, -1");
            }
        }

        private boolean isRunning() {
            // Running from the first setAnimInfo until the time recorded by tick reaches endTime.
            return startTime >= 0 && currentTime < endTime;
        }

        /**
         * The second piece is drawn first, so the main piece lands on top. The next invalidate
         * targets about 20 ms between frames: if 5 ms passed since tick the delay is 15, and it is
         * never below 1. Frames stop once tick records a time past endTime.
         */
        public void drawFrame(Canvas g) {
            if (isRunning()) {
                double interp = 1.0 * (currentTime - startTime) / (endTime - startTime);
                drawAnimPiece(g, interp, rookFromCol, rookFromRow, rookToCol, rookToRow, rookPiece);
                drawAnimPiece(g, interp, fromCol, fromRow, toCol, toRow, piece);
                long delay = 20 - (System.currentTimeMillis() - currentTime);
                if (delay < 1) {
                    delay = 1;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, delay);
            }
        }

        public boolean tick() {
            currentTime = System.currentTimeMillis();
            return isRunning();
        }

        /**
         * True for the main destination and the second piece's destination while running, which
         * makes drawPieces leave both squares empty.
         */
        public boolean isHidingSquare(int col, int row) {
            return isRunning() &&
                    ((toCol == col && toRow == row) ||
                            (rookToCol == col && rookToRow == row));
        }
    }
}
