/*
 * Keeps one shared game and its rendered notation in static fields, and turns a game into
 * clickable, highlightable move text. loadPgn and parsePgn read PGN text through the
 * chesspresso.pgn.c reader. buildMoveText and buildAnnotatedText hand a chesspresso.a.c callback
 * to the game's a() method, and that callback appends each move to moveText, records its character
 * range in nodeLengths and attaches a MoveSpan. highlightNode later uses those ranges to move one
 * shared pair of spans, so the text must be built before it is highlighted, and the constructor
 * must run first because it creates those spans. Other helpers turn intents into PGN text or
 * paths, export PGN, read %clk comments and convert between square indices and view coordinates.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import chesspresso.a_2;
import chesspresso.move.IllegalMoveException;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.j;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.chess.PgnText;
import com.dorvinex.common.views.BaseBoardView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PgnBoardController {

	public static chesspresso.a.a currentGame;
	public static String startFen;
	protected static int commentHighlightColor;
	protected static boolean boldMainLine;
	public static SpannableStringBuilder moveText = new SpannableStringBuilder();
	/**
	 * Maps the node index, read from the game's c() during a build, to the start and end offsets
	 * of that move in moveText. loadPgn replaces the map, and the build methods only add or
	 * overwrite entries.
	 */
	public static HashMap<Integer, NodeLengthInfo> nodeLengths = new HashMap<Integer, NodeLengthInfo>();
	/**
	 * Node indices of moves that start a line: those with variationNumber 0 and, in the annotated
	 * text, also the first move after an opening bracket.
	 */
	public static List<Integer> variationStarts = new ArrayList<Integer>();

	protected int moveHighlightColor;
	private final int moveNotationColor;

	private static final String logTag = PgnBoardController.class
			.getSimpleName();
	
	/**
	 * One span instance of each kind is shared by all texts, so highlightNode can remove it and
	 * set it again to keep a single highlighted range. These stay null until the constructor runs.
	 */
	static ForegroundColorSpan moveNotationSpan;
	static BackgroundColorSpan moveHighlightSpan;
	static ForegroundColorSpan commentSpan;
	
	public static int highlightStart; // first character of highlighted move
	private static int clockColor;
	
	/**
	 * When true, playMoveIn applies a move with position.b() even if indexOfMove finds it, instead
	 * of passing the found index to the game's a(int).
	 */
	public static boolean forceReplay = false;
	

	/**
	 * Reads four colors from resources and builds the shared spans. Because the spans,
	 * commentHighlightColor, clockColor and boldMainLine are static, each new instance replaces
	 * them for every caller.
	 */
	public PgnBoardController(Context context, boolean boldMainLine) {
		commentHighlightColor = context.getResources().getColor(
				AppResources.ColorRes.comment_highlight);
		moveHighlightColor = context.getResources().getColor(
				AppResources.ColorRes.move_notation_highlight);
		moveNotationColor = context.getResources().getColor(
				AppResources.ColorRes.move_notation_highlight_foreground);
		clockColor = context.getResources().getColor(
				AppResources.ColorRes.clock_notation_highlight);
		moveHighlightSpan = new BackgroundColorSpan(moveHighlightColor);
		moveNotationSpan = new ForegroundColorSpan(moveNotationColor);
		commentSpan = new ForegroundColorSpan(commentHighlightColor);
		PgnBoardController.boldMainLine = boldMainLine;
	}

	
	public static int playMove(int from, int to, int promotion) throws IllegalMoveException {
		return playMoveIn(from, to, promotion, currentGame);
	}
	
	/**
	 * Returns 1 when a move was applied or reused, and 3 when the matching code is a promotion but
	 * promotion is -1, so the caller must pick a piece first. It throws when no code from
	 * position.E() matches both squares or when chesspresso.move.a.k rejects the chosen code. Only
	 * the first code whose a() equals from and whose b() equals to is used. For a promotion the
	 * code is rebuilt with position.a(from, to, 4 - promotion), so a promotion of 0 passes 4 and a
	 * promotion of 3 passes 1.
	 */
	public static int playMoveIn(int from, int to, int promotion, chesspresso.a.a thisGame) throws IllegalMoveException {
		j position = thisGame.b();
		short[] moves = position.E();
		for (int i = 0; i < moves.length; i++) {
			final short move = moves[i];
			if (chesspresso.move.a.a(move) != from)
				continue;
			if (chesspresso.move.a.b(move) != to)
				continue;

			boolean isPromotion = chesspresso.move.a.d(move);
			if (isPromotion && promotion == -1) {
				return 3;
			} else {
				short move2;
				if (isPromotion) {
					move2 = position.a(from, to, 4 - promotion);
				} else {
					move2 = move;
				}

				// An existing move is reselected through its index rather than applied again,
				// unless forceReplay is set.
				if (chesspresso.move.a.k(move2)) {
					int existingIndex = indexOfMove(move2, thisGame);
					if (existingIndex == -1 || forceReplay) {
						position.b(move2);
						// After the move, A() is checked before B(). If A() holds, the Result tag
						// is 0-1 when t() is 0 and 1-0 otherwise. If only B() holds, it is
						// 1/2-1/2.
						if (position.A()) {
							if (position.t() == 0) {
								thisGame.a("Result", "0-1");
							} else {
								thisGame.a("Result", "1-0");
							}
						} else if (position.B()) {
							thisGame.a("Result", "1/2-1/2");
						}
					} else {
						thisGame.a(existingIndex);
					}
					return 1;
				} else {
					throw new IllegalMoveException(move2);
				}
			}

		}

		// Reached only when no code matched both squares. The message names both squares through
		// a_2.e and appends the game's C().
		throw new IllegalMoveException("from " + a_2.e(from) + " to "
				+ a_2.e(to) + " lastmove " + thisGame.C());
	}

	/**
	 * Linear search that returns the first index i whose code in the game's F() array equals move.
	 * It returns -1 when the game is null or nothing matches.
	 */
	private static int indexOfMove(short move, chesspresso.a.a thisGame) {
		if (thisGame != null) {
			short[] moves = thisGame.F();
			for (int i = 0; i < moves.length; i++) {
				if (moves[i] == move)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the shared spans, then sets them over the entry's l0 to l1 range and stores l0 in
	 * highlightStart. An unknown index leaves no highlight and highlightStart at 0. For example,
	 * an entry (4, 7) covers characters 4 to 6. The returned object is moveText itself, so callers
	 * also see any later rebuild.
	 */
	public static SpannableStringBuilder highlightNode(int hypermovesIndex) {
		moveText.removeSpan(moveHighlightSpan);
		moveText.removeSpan(moveNotationSpan);
		NodeLengthInfo info = nodeLengths.get(hypermovesIndex);
		highlightStart = 0;
		if (info != null) {
			moveText.setSpan(moveHighlightSpan, info.l0, info.l1, 0);
			moveText.setSpan(moveNotationSpan, info.l0, info.l1, 0);
			highlightStart = info.l0;
		}
		return moveText;
	}
	
	/**
	 * Returns null for a null game. Otherwise it highlights the entry keyed by the game's c(), the
	 * same value the build callbacks store as hypermovesIndex.
	 */
	public static SpannableStringBuilder highlightCurrent(chesspresso.a.a game) {
		if (game == null) return null;
		return highlightNode(game.c());
	}
	
	public static String queryDisplayName(Context contentResolver, Uri pUri) {
		Cursor c = contentResolver.getContentResolver().query(pUri,
				new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		String fileName = null;
		// Returns null when the cursor is null, empty or lacks the display name column.
		if (c != null) {
			final int DISPLAY_NAME_INDEX = c
					.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (DISPLAY_NAME_INDEX >= 0 && c.moveToFirst())
				fileName = c.getString(DISPLAY_NAME_INDEX);
			c.close();
		}
		return fileName;
	}

	public static String headerText(boolean hide, boolean clocks,
			boolean namesOnly) {
		return buildHeader(hide, clocks, namesOnly, currentGame);
	}

	/**
	 * Builds "white result black", with 1/2-1/2 shown as ½-½ and names passed through
	 * PgnText.normalizeName when namesOnly is set. The round is added only when hide is true and
	 * the round is not "?", and the date is added only when clocks is true. For example, A, B,
	 * 1-0, round 3, hide true and clocks false give "A 1-0 B, 3,". When both names are exactly
	 * "?", the result is an empty string. It is null only for a null game.
	 */
	public static String buildHeader(boolean hide, boolean clocks,
			boolean namesOnly, chesspresso.a.a thisGame) {
		String gameTags = null;
		if (thisGame != null) {
			StringBuilder sb = new StringBuilder();
			String result = thisGame.l();
			if ("1/2-1/2".equals(result)) {
				result = "\u00bd-\u00bd";
			}

			final String white = thisGame.j();
			final String black = thisGame.k();
			final String round = thisGame.i();
			final String date = thisGame.h();

			final String whiteName = namesOnly ? PgnText.normalizeName(white)
					: white;
			final String blackName = namesOnly ? PgnText.normalizeName(black)
					: black;

			if (whiteName == null || !"?".equals(whiteName) || blackName == null
					|| !"?".equals(blackName)) {

			sb.append(whiteName).append(' ').append(result)
					.append(' ').append(blackName);
			if (!"?".equals(round) && hide) {
				sb.append(',');
				sb.append(' ').append(round).append(',');
			}
			if (clocks) {
				sb.append(' ').append(date);
			
			}
			}
			gameTags = sb.toString();
		}
		return gameTags;
	}

	/**
	 * Passes b().C() and b().o() to showPosition. With a null game or a null b(), both of these
	 * arguments are passed as null.
	 */
	public static void updateBoardView(chesspresso.a.a aSelectedGame,
			boolean flipBoardBlack, BaseBoardView boardView) {
		chesspresso.move.a m = null;
		String fen = null;
		if (aSelectedGame != null && aSelectedGame.b() != null) {
			m = aSelectedGame.b().C();
			fen = aSelectedGame.b().o();
		}
		boardView.showPosition(flipBoardBlack, m, fen);
	}

	/**
	 * Clears moveText and variationStarts, calls the game's I(), then runs the callback through
	 * a(callback, false). The game's l() string goes on a final new line. A null game leaves the
	 * text empty.
	 */
	public static void buildMoveText(final LoadCallback controller,
			final chesspresso.a.a game) {
		moveText.clear();
		variationStarts.clear();
		if (game == null) {
			return;
		}
		game.I();
		game.a(new chesspresso.a.c() {

			@Override
			public void a(chesspresso.move.a paramMove, short[] NAGs,
					String move, String comment, int variationNumber,
					int reverseMoveNumber) {
				// The index is read from the game's c() while the callback runs, so one value keys
				// both nodeLengths and this move's MoveSpan.
				final int hypermovesIndex = game.c();
				if (variationNumber == 0) {
					variationStarts.add(hypermovesIndex);
				}
				int side = game.b().t();
				// A number with "... " goes before the first move only when t() is 0, and ". "
				// follows a number whenever t() is 1. The number written comes from the game's y()
				// in the helper, not from reverseMoveNumber.
				if (moveText.length() == 0 && side == 0) {
					a(reverseMoveNumber, "... ");
				}
				if (side == 1) {
					a(reverseMoveNumber, ". ");
				}
				// l0 and l1 bracket only the move string, so the highlight and the MoveSpan
				// exclude the space and NAG text appended after it.
				final int l0 = moveText.length();
				final String moveString = paramMove.toString();
				moveText.append(moveString);
				final int l1 = moveText.length();
				nodeLengths.put(hypermovesIndex, new NodeLengthInfo(l0, l1));
				// Bold is applied only when reverseMoveNumber is 0 and the constructor was given
				// boldMainLine true.
				if (reverseMoveNumber == 0 && boldMainLine) {
					moveText.setSpan(new StyleSpan(Typeface.BOLD), l0, l1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				moveText.setSpan(new MoveSpan(hypermovesIndex, controller,
						game), l0, l1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				moveText.append(' ');
				if (NAGs != null) {
					for (int i = 0; i < NAGs.length; i++) {
						final short nag = NAGs[i];
						moveText.append(chesspresso.position.i.a(nag)).append(' ');
					}
				}
			}

			@Override
			public void b(int variationLevel) {
			}

			@Override
			public void a(int variationLevel) {
			}

			// Writes the game's y() value, then the suffix. The first argument, which receives
			// reverseMoveNumber from the callers, is ignored.
			public void a(int variationLevel, CharSequence moveString) {
				moveText.append(String.valueOf(game.y()));
				moveText.append(moveString);
			}

		}, false);
		moveText.append('\n').append(game.l());
	}

	/**
	 * Rebuilds moveText with bracketed lines, NAG symbols, comments and clock differences. It
	 * walks game2, a new chesspresso.a.a built from game.a(), so node indices come from game2's
	 * c() while each MoveSpan refers to the original game. Clock handling starts from the
	 * TimeControl tag. A null game leaves the text empty.
	 */
	public static void buildAnnotatedText(final LoadCallback controller,
			final chesspresso.a.a game, final boolean isPopup) {
		moveText.clear();
		variationStarts.clear();
		if (game == null) {
			return;
		}
		final PgnCommentFormatter.ClockInfo clockInfo = PgnCommentFormatter.parseClockInfo(game
				.a("TimeControl"));
		final chesspresso.a.a game2 = new chesspresso.a.a(game.a());
		String headerText = game2.t();
		if (!TextUtils.isEmpty(headerText)) {
			moveText.append(headerText);
			moveText.append(' ');
		}
		game2.a(new chesspresso.a.c() {

			// Set when a bracket opens and cleared after the next move. That move is therefore
			// added to variationStarts and gets a "... " number when t() is 0.
			private boolean inBracket;
			// Both reference clocks start from the TimeControl clock time, or are null when no
			// clock info was parsed.
			private String whiteTime = clockInfo != null ? clockInfo.clockTime
					: null;
			private String blackTime = clockInfo != null ? clockInfo.clockTime
					: null;

			// Writes " [ ". The matching b() writes "]" followed by two spaces.
			@Override
			public void a(int variationLevel) {
				inBracket = true;
				moveText.append(' ');
				moveText.append('[');
				moveText.append(' ');
			}

			public void appendSeconds(
					SpannableStringBuilder annotatedCommentBuilder, String time) {
				annotatedCommentBuilder.append(time).append('s').append(' ');
			}

			// Takes a time argument from the bracketed parts of the comment. If the stored
			// reference for that side is known, it appends the formatTimeDifference result, using
			// the TimeControl increment or 0, followed by "s". When t() is 0 the time is compared
			// with blackTime and stored there; when t() is 1, with whiteTime. The reference is
			// updated even when no difference was formatted. Without a difference it falls back to
			// the %emt parts.
			public void appendClock(
					SpannableStringBuilder annotatedCommentBuilder,
					String comment, int side) {
				List<String> subComments = PgnCommentFormatter
						.extractBracketed(comment);
				String time = PgnCommentFormatter.extractTimeArgument(subComments);
				String formattedClock = null;
				if (time != null) {
					int increment = clockInfo != null ? clockInfo.increment : 0;
					if (side == 0) {
						if (blackTime != null) {
							formattedClock = PgnCommentFormatter.formatTimeDifference(time, blackTime,
									increment);
						}
						blackTime = time; // set reference clock
					} else if  (side == 1) {
						if (whiteTime != null) {
							formattedClock = PgnCommentFormatter.formatTimeDifference(time, whiteTime,
									increment);
						}
						whiteTime = time; // set reference clock

					}
				}

				if (formattedClock != null) {
					appendSeconds(annotatedCommentBuilder, formattedClock);
				} else {
					appendEmtTimes(annotatedCommentBuilder, subComments);
				}
			}

			public void a(int variationLevel, CharSequence moveString) {
				moveText.append(String.valueOf(game2.y()));
				moveText.append(moveString);
			}

			// Each part that starts with %emt and splits on spaces into exactly two pieces has its
			// second piece formatted by formatClockTime and appended with an "s". For example,
			// "%emt 0:00:05" qualifies, while parts with more or fewer spaces are skipped.
			public void appendEmtTimes(
					SpannableStringBuilder annotatedCommentBuilder,
					List<String> subComments) {
				if (subComments != null && subComments.size() > 0) {
					for (String item : subComments) {
						if (!TextUtils.isEmpty(item) && item.startsWith("%emt")) {
							String[] params = item.split(" ");
							if (params.length == 2) {
								String entry = PgnCommentFormatter.formatClockTime(params[1]);
								appendSeconds(annotatedCommentBuilder, entry);
							}
						}
					}
				}
			}

			@Override
			public void a(chesspresso.move.a paramMove, short[] NAGs,
					String move, String comment, int variationNumber,
					int reverseMoveNumber) {
				final int hypermovesIndex = game2.c();
				if (inBracket || variationNumber == 0) {
					variationStarts.add(hypermovesIndex);
				}
				// A non-null move string from the callback is written before the move number and
				// the notation.
				if (move != null) {
					moveText.append(move);
					moveText.append(' ');
				}
				int side = game2.b().t();
				if ((moveText.length() == 0 || inBracket)
						&& side == 0) {
					a(reverseMoveNumber, "... ");
				}
				if (side == 1) {
					a(reverseMoveNumber, ". ");
				}
				// Unlike buildMoveText, l1 is taken after the NAG symbols, so the highlight and
				// the MoveSpan also cover the NAG text.
				final int l0 = moveText.length();
				final String moveString = paramMove.toString();
				moveText.append(moveString);
				if (NAGs != null) {
					for (int i = 0; i < NAGs.length; i++) {
						final short nag = NAGs[i];
						// Each NAG becomes "$" plus its number, for example 1 becomes "$1", before
						// PgnText.replaceNagSymbols maps it.
						String nagString = PgnText.replaceNagSymbols("$" + (int) nag);
						moveText.append(nagString);
						moveText.append(' ');
					}
				}

				final int l1 = moveText.length();
				nodeLengths.put(hypermovesIndex, new NodeLengthInfo(l0, l1));
				if (reverseMoveNumber == 0 && boldMainLine) {
					moveText.setSpan(new StyleSpan(Typeface.BOLD), l0, l1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				moveText.setSpan(new MoveSpan(hypermovesIndex, controller,
						game), l0, l1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				moveText.append(' ');

				// Comments starting with [%cal are left out entirely. For other comments, the
				// clock part is added unless isPopup is set and is colored with clockColor, then
				// any text left by removeMarkup follows. The clock span is set even when
				// appendClock wrote nothing.
				if (comment != null && !comment.startsWith("[%cal")) {
					if (!isPopup) {
						int t0 = moveText.length();
						appendClock(moveText, comment, side);
						int t1 = moveText.length();
						moveText.setSpan(new ForegroundColorSpan(clockColor), t0, t1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);						
					}
					
					String cleanedComment = PgnCommentFormatter.removeMarkup(comment);
					if (cleanedComment.length() > 0) {
						moveText.append(cleanedComment);
						moveText.append(' ');	
					}
				}
				// Cleared after every move, so only the first move after an opening bracket counts
				// as a line start.
				inBracket = false;
			}

			@Override
			public void b(int variationLevel) {
				moveText.append(']');
				moveText.append(' ');
				moveText.append(' ');
			}

		}, true);
		moveText.append('\n').append(game2.l());

	}

	/**
	 * showComments is passed as isPopup, so true hides the clock part of comments for currentGame.
	 */
	public static void buildMainLineText(final LoadCallback controller,
			boolean showComments) {
		buildAnnotatedText(controller, currentGame, showComments);
	}

	/**
	 * Removes the comments (before and after) and NAGs of every move of the game, variations
	 * included, and builds the move text again.
	 */
	public static void resetAnnotations(LoadCallback controller, final chesspresso.a.a game) {
		game.a(new chesspresso.a.c() {

			@Override
			public void a(chesspresso.move.a move, short[] nags, String preComment,
					String postComment, int plyNumber, int level) {
				if (nags != null) {
					for (short nag : nags) {
						game.b(nag);
					}
				}
				game.w();
				game.c("");
			}

			@Override
			public void a(int level) {
			}

			@Override
			public void b(int level) {
			}
		}, true);
		// Rebuilds the text from currentGame, not from the game argument, with isPopup false.
		buildMainLineText(controller, false);
	}

	/**
	 * True only when currentGame, its a() and a().b() are non-null and a().b().a() is positive.
	 */
	public static boolean hasGame() {
		return currentGame != null && currentGame.a() != null
				&& currentGame.a().b() != null
				&& currentGame.a().b().a() > 0;
	}

	/**
	 * Resets nodeLengths, moveText and variationStarts, then reads the first game from the
	 * normalized text. The bytes come from getBytes() with the platform default charset, whereas
	 * parsePgn uses UTF-8 for both the bytes and the reader. On success it calls I() and stores
	 * b().o() in startFen. It returns false, with currentGame null, when the reader yields no
	 * game.
	 */
	public static boolean loadPgn(String pgnText) throws IOException {
		pgnText = CommonUtils.normalizeString(pgnText);
		nodeLengths = new HashMap<Integer, NodeLengthInfo>();
		moveText.clear();
		variationStarts.clear();
		ByteArrayInputStream bis = new ByteArrayInputStream(pgnText.getBytes());
		chesspresso.pgn.c reader2 = new chesspresso.pgn.c(bis, null);
		currentGame = reader2.c();
		if (currentGame != null) {
			currentGame.I();
			startFen = currentGame.b().o();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps a 0 to 63 square index to a view column and row, with x equal to square % 8 and y equal
	 * to 7 - square / 8, mirrored when flip is true. For example, square 12 gives x 4 and y 6, and
	 * flipped it gives x 3 and y 1. The initial -1 values are always overwritten.
	 */
	public static int[] squareToCoords(int square, boolean flip) {
		int[] result = new int[] { -1, -1 };
		int x = square % 8;
		int y = 7 - square / 8;
		if (flip) {
			x = 7 - x;
			y = 7 - y;
		}
		result[0] = x;
		result[1] = y;
		return result;
	}

	/**
	 * Mirrors all four coordinates when rotated, then computes each index as 64 - (y * 8 + 8 - x),
	 * which equals (7 - y) * 8 + x. The first element comes from intTo and intToY, the second from
	 * intFrom and intFromY. For example, 4 and 6 give 64 - 52 = 12, the inverse of squareToCoords
	 * for square 12.
	 */
	public static int[] boardPosition(boolean rotated, int intFrom, int intFromY,
			int intTo, int intToY) {
		if (rotated) {
			intToY = 7 - intToY;
			intTo = 7 - intTo;
			intFromY = 7 - intFromY;
			intFrom = 7 - intFrom;
		}

		int fromFile = intToY * 8 + 8 - intTo;
		int toFile = intFromY * 8 + 8 - intFrom;

		int fromFile0x88 = 64 - fromFile;
		int toFile0x88 = 64 - toFile;
		return new int[] { fromFile0x88, toFile0x88 };
		}

	/**
	 * Returns {pgnText, pgnPath, gameIndex, playerColor}, and any of them may be null. With data,
	 * http or https keeps the whole URI string, file or no scheme keeps the decoded path, and
	 * content copies the stream into the public Downloads folder and returns that path. Without
	 * data, EXTRA_TEXT is used, and for SEND or VIEW with a PGN or FEN type either a shared
	 * stream's path replaces it or KEY_PLY_NUM and KEY_COLOR are read. An IOException is printed
	 * and the values gathered so far are returned.
	 */
	public static final String[] parseIntent(Context context, Intent intent) {
		String pgnText = null;
		String pgnPath = null;
		String gameIndex = null;
		String playerColor = null;
		try {
			if (intent != null) {

				Uri data = intent.getData();
				Bundle extras = intent.getExtras();

				if (data != null) {
					final String scheme = intent.getScheme();
					if ("http".equals(scheme) || "https".equals(scheme)) {
						pgnPath = intent.getDataString();
					} else if ("file".equals(scheme) || null == scheme) {
						pgnPath = data.getEncodedPath();
						if (pgnPath != null) {
							pgnPath = Uri.decode(pgnPath);
						}
					} else if ("content".equals(scheme)) {
						String fname = null;
						try {
							fname = queryDisplayName(context, data);
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
						if (fname != null) {
							// Only the last path segment of the display name is used. Names that
							// are empty or lack ".pgn" become temp.pgn.
							fname = new File(fname).getName();
						}
						if (TextUtils.isEmpty(fname) || fname.indexOf(".pgn") < 0)
							fname = "temp.pgn";
						pgnPath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
								.getAbsolutePath()
								+ File.separator
								+ fname;
						FileUtils.writeText(pgnPath,
								readIntentText(context, intent));
					}
					// Only a file URI without an encoded path reaches this read, because the
					// content branch always sets pgnPath.
					if (pgnPath == null
							&& ("content".equals(scheme) || "file".equals(scheme))) {
						pgnText = readIntentText(context, intent);
					}
				} else {
					String type = intent.getType();
					pgnText = intent.getStringExtra(Intent.EXTRA_TEXT);
					if ((Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW
							.equals(intent.getAction()))
							&& ("application/x-chess-pgn".equals(type) || "application/x-chess-fen".equals(type))) {

						if (Intent.ACTION_SEND.equals(intent.getAction())
								&& extras != null
								&& extras.containsKey(Intent.EXTRA_STREAM)) {
							// The stream URI's encoded path is returned without decoding, and the
							// extra text is dropped.
							Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
							pgnPath = uri.getEncodedPath();
							pgnText = null;
						} else {
							try {
								// A ply number of -1 means none was given, which leaves gameIndex
								// null. In this branch playerColor is always set and becomes "-1"
								// when KEY_COLOR is absent.
								int plyNumber = intent.getIntExtra(
										"KEY_PLY_NUM", -1);
								if (plyNumber != -1) {
									gameIndex = String.valueOf(plyNumber);
								}
							} catch (Exception e) {
							}

							playerColor = String.valueOf(intent.getIntExtra(
									"KEY_COLOR", -1));
						}

					} else if (!"text/plain".equals(type) || pgnText == null
							|| pgnText.startsWith("http")) {
						// only plain text that is not a link is kept as PGN or FEN
						pgnText = null;
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[] { pgnText, pgnPath, gameIndex, playerColor };
	}

	/**
	 * Span for one node index. On click it calls onLoadComplete, notes whether the game's c()
	 * already equals the index, passes the index to the game's b(int), and reports that flag
	 * through onLoadingChanged. The empty updateDrawState stops ClickableSpan from applying its
	 * default link color and underline.
	 */
	public static final class MoveSpan extends ClickableSpan {
		private final int hypermovesIndex;
		private final LoadCallback controller;
		private final chesspresso.a.a game;

		public MoveSpan(int hypermovesIndex, LoadCallback controller, chesspresso.a.a game) {
			this.hypermovesIndex = hypermovesIndex;
			this.controller = controller;
			this.game = game;
		}

		@Override
		public void onClick(View widget) {
			controller.onLoadComplete();
			boolean samePosition = game.c() == hypermovesIndex;
			game.b(hypermovesIndex);
			controller.onLoadingChanged(samePosition);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

	/**
	 * Start, inclusive, and end, exclusive, offsets of one move in moveText, as highlightNode
	 * passes them to setSpan.
	 */
	public static class NodeLengthInfo {
		int l0;
		int l1;

		public NodeLengthInfo(int l0, int l1) {
			super();
			this.l0 = l0;
			this.l1 = l1;
		}

		@Override
		public String toString() {
			return "NodeLengthInfo [l0=" + l0 + ", l1=" + l1 + "]";
		}
	}

	/**
	 * Highlights the current node of the current game.
	 */
	public static SpannableStringBuilder currentText() {
		return PgnBoardController.highlightCurrent(currentGame);
	}

	/**
	 * Reads the data URI's stream in chunks of 16384 chars until read returns 0 or less. On
	 * OutOfMemoryError it shows an error toast and returns null. The stream is closed in finally
	 * either way, and an IOException propagates to the caller.
	 */
	public static String readIntentText(Context context, Intent intent)
			throws IOException {
		String value = null;
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(
					intent.getData());
			InputStreamReader reader = new InputStreamReader(is);
			StringBuilder sb = new StringBuilder();
			int count;
			do {
				char[] in = new char[1024 * 16];
				// The stream is decoded with the platform default charset.
				count = reader.read(in);
				if (count > 0) {
					sb.append(in, 0, count);
				}
			} while (count > 0);

			value = sb.toString();
		} catch (OutOfMemoryError e) {
			Toast.makeText(context, AppResources.StringRes.error, Toast.LENGTH_LONG).show();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return value;
	}
	
	/**
	 * Writes the game's a() through a chesspresso.pgn.e writer into a string, or returns null for
	 * a null game. exportPgn does the same for currentGame.
	 */
	public static String toPgn(chesspresso.a.a pgnGame) {
		String value = null;
		if (pgnGame != null) {
			StringWriter sw = new StringWriter();
			chesspresso.pgn.e pg = new chesspresso.pgn.e(sw);
			pg.a(pgnGame.a());
			value = sw.toString();
		}
		return value;
	}

	/**
	 * Fills 64 bytes from the board field of a FEN string at index x + y * 8, where y counts the
	 * "/" separators seen. A digit skips that many columns, letters rejected by letterToCode are
	 * skipped, and the scan stops at the first space. Lowercase letters store code + 20, uppercase
	 * letters code + 10, and empty squares stay 0. For example, with "rnbqkbnr/8/P…", r lands at 0
	 * and P at 16.
	 */
	public static byte[] parseBoardFen(String string) {
		String boardString = string;
		char char0;
		char[] fenArray = boardString.toCharArray();

		int x = 0; // file
		int y = 0;

		byte[] value = new byte[64];
		for (int i = 0; i < fenArray.length; i++) {
			char0 = fenArray[i];
			if (char0 == ' ') {
				char0 = fenArray[i + 1];
				break;
			}
			if (char0 == '/') {
				y++;
				x = 0;
				continue;
			}
			if (CommonUtils.isDigitChar(char0)) {
				int offset = Character.digit(char0, 10);
				x += offset;
				continue;
			}
			int k = CommonUtils.letterToCode(char0);

			if (k == -1) {
				continue;
			}
			int index = x + y * 8;
			// Indices of 64 or more, from overlong rows or extra groups, are skipped rather than
			// written.
			if (index < 64) {
				if (Character.isLowerCase(char0)) {
					value[index] = (byte) (k + 20);
				} else {
					value[index] = (byte) (k + 10);
				}
			}
			x++;
		}
		return value;
	}

	public static final Charset utf8Charset = Charset.forName("utf-8");

	/**
	 * Works like loadPgn but leaves the shared fields untouched and returns the first game, or
	 * null. The same UTF-8 charset encodes the bytes and is given to the reader.
	 */
	public static chesspresso.a.a parsePgn(String pgnText) throws IOException {
		pgnText = CommonUtils.normalizeString(pgnText);
		ByteArrayInputStream bis = new ByteArrayInputStream(
				pgnText.getBytes(utf8Charset));
		chesspresso.pgn.c reader2 = new chesspresso.pgn.c(bis, null, utf8Charset);
		chesspresso.a.a game = reader2.c();
		if (game != null) {
			game.I();
		}
		return game;
	}

	public static String exportPgn() {
		String pgnText = null;
		if (currentGame != null) {
			StringWriter sw = new StringWriter();
			chesspresso.pgn.e pgnWriter = new chesspresso.pgn.e(sw);
			pgnWriter.a(currentGame.a());
			pgnText = sw.toString();
		}
		return pgnText;
	}

	/**
	 * tests if the game moves are replayable to the current node.
	 */
	public static boolean isConsistent() {
		boolean value = true;
		if (currentGame != null) {
			// replay check

			int current = currentGame.c();
			// Records c(), calls K() and then J(), compares the new c() with the recorded value,
			// and passes the recorded value to b(int). A null game counts as consistent.
			currentGame.K();
			currentGame.J();
			int play = currentGame.c();
			currentGame.b(current); // reset
			value = current == play;
		}
		return value;
	}

	/**
	 * True only when currentGame exists and p() is 0, 1 or 2.
	 */
	public static boolean isPlayable() {
		boolean value = false;
		if (currentGame != null && (currentGame.p() == 2 ||
				currentGame.p() == 0 ||
				currentGame.p() == 1)) {
			value = true;
		}
		return value;
	}	
	
	

	/**
	 * Reads clock times from the %clk comments of up to 8 plies.
	 */
	public static String[] readClockInfo(String pgnText, chesspresso.a.a gameData) {
		String[] result = null;
		if (pgnText.indexOf("%clk") < 0) {
			CommonUtils.log("no clock info");
		} else {
			if (gameData == null) {
				try {
					gameData = parsePgn(pgnText);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (PGNSyntaxError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (gameData != null) {
				result = new String[2];
				chesspresso.a.a game2 = new chesspresso.a.a(gameData.a());
				final String CLK = "%clk ";
				int count = 0;
				try {
					game2.J();
					int playerMove;
					do {
						String comment = game2.v();
						CommonUtils.log("comment " + comment + " at move "
								+ game2.b().C() + " count " + count);
						if (!CommonUtils.isEmpty(comment)) {
							int start = comment.indexOf(CLK);
							if (start > -1) {
								// The clock text runs from after "%clk " up to the next "]", so
								// "[%clk 0:01:30]" yields "0:01:30".
								int end = comment.indexOf(']', start);
								if (end > -1) {
									final int l = CLK.length();
									String clockTime = comment.substring(start
											+ l, end);
									j p = game2.b();
									if (p != null) {
										playerMove = p.t();
										if (playerMove == 0) {
											result[1] = clockTime;
										} else {
											result[0] = clockTime;
										}
									}
								}
							}
						}
					} while (++count < 8 && game2.G()
							&& (result[0] == null || result[1] == null));
				} catch (Exception e) {
					Log.e(logTag, "Crash in readClockInfo " + e.getMessage()
							+ " for pgn " + pgnText);
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
