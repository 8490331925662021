/*
 * Turns PGN comment markup and a game's moves into HTML for display, and builds JavaScript that
 * highlights one move anchor. The static helpers pull bracketed tokens out of comments, read %clk
 * and %emt times, strip %clk, %cal and %emt tags, and parse the TimeControl value into a
 * ClockInfo. buildHtml passes an anonymous chesspresso.a.c to the game. The callbacks of that
 * chesspresso.a.c append moves, comments, NAG symbols, variation brackets and clock times to one
 * StringBuilder, sharing flags that decide when a move gets a label. buildHighlightScript
 * remembers the element name so that a later buildResetHighlightScript can undo that highlight.
 */
package com.dorvinex.common.controller;

import android.text.TextUtils;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.PgnText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create formatted HTML text for PGN markup and comments.
 */
public class PgnCommentFormatter {
    /**
     * The reluctant .*? makes each match end at the first closing bracket, so two tags in one
     * comment are matched separately.
     */
    public final static Pattern CAL_PATTERN = Pattern.compile("\\[%cal .*?]");
    private final static Pattern EMT_PATTERN = Pattern.compile("\\[%emt .*?]");
    public final static Pattern CLK_PATTERN = Pattern.compile("\\[%clk .*?]");
    protected static final String TAG = PgnCommentFormatter.class.getSimpleName();
    /**
     * Null until buildHighlightScript runs; buildResetHighlightScript returns an empty builder
     * while it is null.
     */
    private String elementName;
    /**
     * Instance state that lives across buildHtml calls: set when the starting value read in
     * buildHtml is 1 or after comment text is appended, and cleared after each move; while set, a
     * move with colour value 0 gets the "..." label.
     */
    private boolean clockPending;

    static String wrapChessSpan(String html, int notationMode) {
        return notationMode == 0 ?
                String.format("<span class=\"chess\">%s</span>", html) :
                html;
    }

    /**
     * Both times are parsed as "hh:mm:ss" and the result is the absolute difference in seconds
     * plus the increment, e.g. "0:04:50" after "0:05:00" with increment 2 gives |300 - 290 + 2| =
     * 12 for PgnText.formatDuration. If parsing fails and pgnTime has no colon, it is read as
     * seconds, so "12.7" gives formatDurationLong(12); otherwise null is returned.
     */
    public static String formatTimeDifference(String pgnTime, String timeFromPrevious, int increment) {
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        String result = null;
        try {
            Date d1 = sdf.parse(pgnTime);
            Date d2 = sdf.parse(timeFromPrevious);
            int diff = (int) Math.abs(d2.getTime() / 1000 - d1.getTime() / 1000 + increment);
            result = PgnText.formatDuration(diff);
        } catch (ParseException ex) {
            if (pgnTime.indexOf(':') < 0) {
                try {
                    result = PgnText.formatDurationLong((long) (int) Float.parseFloat(pgnTime));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the word after the first %clk or %emt token that has one, e.g. "0:05:00" from "%clk
     * 0:05:00"; null for a null list or when no such token exists.
     */
    public static String extractTimeArgument(List<String> tokens) {
        if (tokens != null) {
            for (String entry : tokens) {
                boolean isClockEntry = entry.startsWith("%clk");
                boolean isEmtEntry = entry.startsWith("%emt");
                if (isClockEntry || isEmtEntry) {
                    String[] entries = entry.split(" ");
                    if (entries.length > 1) {
                        return entries[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads "h:mm:ss" or "m:ss"; one field formats as all zeros. A number that can't be parsed
     * gives an empty string.
     */
    public static String formatClockTime(String timeStr) {
        final StringBuilder sb = new StringBuilder();
        final String[] timeArgs = timeStr.split(":");
        String result;
        try {
            // Fields are taken from the end, so "1:02:03" gives 1, 2, 3 and "4:05" gives 0 hours,
            // 4 minutes and 5 seconds.
            int hours = timeArgs.length == 3 ? Integer.parseInt(timeArgs[0]) : 0;
            int mins = timeArgs.length >= 2 ? Integer.parseInt(timeArgs[timeArgs.length - 2]) : 0;
            int seconds = timeArgs.length >= 2 ? Integer.parseInt(timeArgs[timeArgs.length - 1]) : 0;
            result = PgnText.formatHms(hours, mins, seconds);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            result = sb.toString();
        }
        return result;
    }

    /**
     * Each %clk, %cal and %emt tag becomes a space before the result is trimmed, e.g. "[%clk
     * 0:01:00] good move" gives "good move"; text holding only tags gives an empty string.
     */
    public static String removeMarkup(String text) {
        String result = text;

        Matcher clkm = CLK_PATTERN.matcher(result);
        while (clkm.find()) {
            result = clkm.replaceAll(" ");
        }
        Matcher calm = CAL_PATTERN.matcher(result);
        while (calm.find()) {
            result = calm.replaceAll(" ");
        }
        Matcher emtm = EMT_PATTERN.matcher(result);
        while (emtm.find()) {
            result = emtm.replaceAll(" ");
        }
        result = result.trim();
        return result;
    }

    /**
     * Returns the text inside each bracket pair, brackets dropped, in order of appearance, e.g.
     * "[%clk 1:00] [%emt 0:05]" gives "%clk 1:00" and "%emt 0:05"; input without brackets gives an
     * empty list.
     */
    public static List<String> extractBracketed(String input) {
        Pattern MY_PATTERN = Pattern.compile("\\[(.*?)\\]");
        Matcher mat = MY_PATTERN.matcher(input);
        List<String> list = new ArrayList<String>();
        while (mat.find()) {
            list.add(mat.group(1));
        }
        return list;
    }

    /**
     * Returns null for an empty value, for "-" or "?", and when any number fails to parse, as in
     * "300+x". "300+2" gives formatDurationLong(300) with increment 2, "+5" gives a null clock
     * time with increment 5, and a value of neither form, such as "40/7200", gives a null clock
     * time and increment 0.
     */
    public static ClockInfo parseClockInfo(String timeControl) {
        ClockInfo result = null;
        if (!CommonUtils.isEmpty(timeControl)) {
            String clockTime;
            if (!isValidTime(timeControl)) {
                return result;
            }
            int increment = 0;
            boolean hasIncrement = timeControl.indexOf('+') > -1;
            try {
                if (hasIncrement) {
                    int incrementPos = timeControl.indexOf('+');
                    String incrementStr = timeControl.substring(incrementPos + 1);
                    increment = Integer.parseInt(incrementStr);
                    String clockTimeStr = timeControl.substring(0, incrementPos);
                    clockTime = CommonUtils.isEmpty(clockTimeStr) ? null : PgnText.formatDurationLong((long) Integer.parseInt(clockTimeStr));
                } else {
                    clockTime = isInteger(timeControl) ? PgnText.formatDurationLong((long) Integer.parseInt(timeControl)) : null;
                }
                result = new ClockInfo(clockTime, increment);
            } catch (NumberFormatException nfe) {
                // This exception is ignored.
            }

        }
        return result;
    }

    private static boolean isInteger(String timeControl) {
        boolean result = true;
        try {
            Integer.parseInt(timeControl);
        } catch (NumberFormatException nfe) {
            result = false;
        }
        return result;
    }

    private static boolean isValidTime(String timeControl) {
        return !("-".equals(timeControl)) && !("?".equals(timeControl));
    }

    /**
     * Builds the HTML move list of the given game.
     *
     * @param notationMode  0 wraps the moves in the chess font span
     * @param suppressTimes true to skip the clock comments
     */
    public String buildHtml(final chesspresso.a.a game, int ply, int notationMode, boolean suppressTimes) {
        StringBuilder result = new StringBuilder();
        chesspresso.a.a currentGame = game;
        if (currentGame != null) {
            // clock supplies the starting time for both sides and the increment added to every
            // clock difference; it is null when the value cannot be parsed.
            String tc = currentGame.a("TimeControl");
            final ClockInfo clock = parseClockInfo(tc);
            chesspresso.a.a tempGame = new chesspresso.a.a(currentGame.a());
            String gameComment = tempGame.t();
            // The callbacks read move colour, node ids and labels through copy, which is tempGame,
            // not the game passed in.
            final chesspresso.a.a copy = tempGame;
            if (!TextUtils.isEmpty(gameComment)) {
                result.append("<span class=\"comment\">");
                result.append(TextUtils.htmlEncode(gameComment));
                result.append("</span>");
                result.append(' ');
            }
            int colorAt = tempGame.b().t();
            // Black to move first: the first move gets a "..." prefix
            if (colorAt == 1) {
                clockPending = true;
            }
            tempGame.a(new chesspresso.a.c() {
                // Each side's clock starts from the base time, so that side's first %clk comment
                // is compared against it; with no ClockInfo the first comment has no difference
                // and falls back to %emt.
                private String lastClockBlack = clock != null ? clock.clockTime : null;
                private String lastClockWhite = clock != null ? clock.clockTime : null;
                // variationEnded is set by b and hasMoveNumber by a(int); both are cleared after
                // each move, so only the first move after a bracket opens or closes is relabelled.
                private boolean variationEnded;
                private boolean hasMoveNumber;
                // True while a maingame paragraph opened by a level-0 move is current; the next
                // deeper move closes it and opens an annotation paragraph.
                private boolean inAnnotation;

                // The %clk or %emt value is compared with the stored value for the side chosen by
                // blackOrWhite, and the stored value is replaced even when no difference could be
                // made. A difference goes out as a clock comment; otherwise any %emt tokens are
                // printed instead.
                public void appendTimeComment(StringBuilder sb, String timeControl, int
                        blackOrWhite) {
                    List<String> clockTokens = extractBracketed(timeControl);
                    String pgnTime = extractTimeArgument(clockTokens);
                    String diffText = null;
                    if (pgnTime != null) {
                        int increment = clock != null ? clock.increment : 0;
                        if (blackOrWhite == 0) {
                            diffText = lastClockWhite == null ? null : formatTimeDifference(pgnTime, lastClockWhite, increment);
                            lastClockWhite = pgnTime;
                        } else {
                            diffText = lastClockBlack == null ? null : formatTimeDifference(pgnTime, lastClockBlack, increment);
                            lastClockBlack = pgnTime;
                        }
                    }
                    if (diffText != null) {
                        appendClockComment(sb, diffText);
                    } else {
                        appendEmtTimes(sb, clockTokens);
                    }
                }

                // At level 0 the text from copy.y() and the moveNumber suffix are wrapped in a
                // comment span; in variations they stay unwrapped. The move html always follows.
                private String buildMoveLabel(int level, CharSequence moveNumber, String html) {
                    StringBuilder result = new StringBuilder();
                    if (level == 0) {
                        result.append("<span class=\"comment\">");
                    }
                    result.append(copy.y());
                    result.append(moveNumber);
                    if (level == 0) {
                        result.append("</span> ");
                    }
                    result.append(html);
                    return result.toString();
                }

                // Receives one move with its NAGs, comments and nesting level; a null move appends
                // nothing.
                @Override
                public void a(chesspresso.move.a move, short[] NAGs,
                                     String preMoveComment, String postMoveComment, int moveNumber, int level) {
                    if (move != null) {
                        int moveColorAt = copy.b().t();
                        if (preMoveComment != null) {
                            if (level == 0) {
                                // Level-0 comments with a clock tag go through appendCommentText
                                // so the time is shown and the tags stripped; others are escaped
                                // whole. Deeper pre-move comments are written further down
                                // instead.
                                if (preMoveComment.contains("%clk")) {
                                    appendCommentText(suppressTimes, result, preMoveComment, level, moveColorAt);
                                } else {
                                    result.append("<span class=\"comment\">");
                                    result.append(TextUtils.htmlEncode(preMoveComment));
                                    result.append("</span> ");
                                }
                            }
                        }
                        // Moving between levels switches paragraphs: the first deeper move ends
                        // the maingame paragraph and starts an annotation one, and the next
                        // level-0 move starts a new maingame paragraph.
                        if (level > 0) {
                            if (inAnnotation) {
                                inAnnotation = false;
                                result.append("</p>\n");
                                result.append(' ');
                                result.append("\n<p class=\"annotation\">");
                                if (preMoveComment != null) {
                                    result.append("<span class=\"textcomment\">");
                                    result.append(TextUtils.htmlEncode(preMoveComment));
                                    result.append("</span> ");
                                }
                                result.append(' ');
                            } else {
                                if (preMoveComment != null) {
                                    result.append("<span class=\"textcomment\">");
                                    result.append(TextUtils.htmlEncode(preMoveComment));
                                    result.append("</span> ");
                                }
                            }
                        } else {
                            if (level == 0 && !inAnnotation) {
                                result.append("</p>\n");
                                result.append(' ');
                                inAnnotation = true;
                                result.append("<p class=\"maingame\">");
                            }
                        }

                        String sanText = move.d(notationMode);
                        boolean isFirstVariationMove = hasMoveNumber || variationEnded;
                        sanText = wrapChessSpan(sanText, notationMode);

                        String newMain = "" + sanText;
                        // Colour value 0 gets the "..." label only after a comment, at the start
                        // of the game or next to a bracket; colour value 1 always gets the ". "
                        // label below, replacing newMain.
                        if ((clockPending || isFirstVariationMove) && moveColorAt == 0) {
                            newMain = buildMoveLabel(level, "... ", sanText);
                        }
                        // Drop the clock pending flag after move is appended.
                        clockPending = false;
                        String black = newMain;
                        if (moveColorAt == 1) {
                            String whiteStr = buildMoveLabel(level, ". ", sanText);
                            black = whiteStr;
                        }
                        // Each NAG code n becomes "$n", is mapped through
                        // PgnText.replaceNagSymbols and is appended in its own sym span after the
                        // move, keeping their order.
                        if (NAGs != null && NAGs.length > 0) {
                            for (int j = 0; j < NAGs.length; j++) {
                                int index = (int) NAGs[j];
                                String nag = "$" + index;
                                nag = PgnText.replaceNagSymbols(nag);
                                black = black + "<span class=\"sym\">" + nag;
                                black = black + "</span>";
                            }
                        }
                        // Append move notation
                        int moveNodeId = copy.c();
                        result.append(String.format("<a href=\"/gtm(%s)\" name = \"%s\">%s</a>", moveNodeId, moveNodeId, black)).append(' ');

                        // Build post move comment (if any)
                        if (postMoveComment != null) {
                            appendCommentText(suppressTimes, result, postMoveComment, level, moveColorAt);
                        }
                        hasMoveNumber = false;
                        variationEnded = false;
                    }
                }


                // Opens a bracket for a level above 0 or a line break at level 0, and marks the
                // next move for a label.
                @Override
                public void a(int level) {
                    hasMoveNumber = true;
                    if (level > 0) {
                        result.append(' ');
                        result.append('(');
                    } else {
                        result.append("<br>");
                    }
                }

                // Times come first unless suppressed, then the comment with its tags stripped.
                // Setting clockPending makes the next move with colour value 0 repeat its label
                // after the interrupting text.
                protected void appendCommentText(boolean suppressTimes, StringBuilder sb, String preMoveComment, int level, int blackOrWhite) {
                    if (!suppressTimes) {
                        appendTimeComment(sb, preMoveComment, blackOrWhite);
                    }
                    String text = PgnCommentFormatter.removeMarkup(preMoveComment);
                    if (text.length() > 0) {
                        if (level > 0) {
                            sb.append("<span class=\"textcomment\">");
                        } else {
                            sb.append("<span class=\"comment\">");
                        }
                        sb.append(TextUtils.htmlEncode(text));
                        sb.append(' ');
                        sb.append("</span> ");
                        clockPending = true;
                    }
                }

                // One trailing space is dropped so the closing bracket sits against the last move,
                // e.g. "Nf3 " becomes "Nf3) ".
                @Override
                public void b(int level) {
                    int length = result.length();
                    if (length > 0 && result.charAt(length - 1) == ' ') {
                        result.deleteCharAt(length - 1);
                    }
                    variationEnded = true;
                    if (level > 0) {
                        result.append(')');
                        result.append(' ');
                    } else {
                        result.append("<br>");
                    }
                }
            }, true);
            int result2 = currentGame.p();
            if (result2 == 0 || result2 == 2
                    || result2 == 1) {
                result.append(currentGame.l());
            }
            result.append("</p>\n");
        }

        return result.toString();
    }

    /**
     * Restores a transparent background and the given text colour on the first element named by
     * the last buildHighlightScript call; elementName is kept, so repeating the call gives the
     * same script.
     */
    public StringBuilder buildResetHighlightScript(String finalPieceColor) {
        StringBuilder sb = new StringBuilder();
        if (elementName != null) {
            sb.append("javascript:(function() { ");
            sb.append("document.getElementsByName('");
            sb.append(elementName);
            sb.append("')[0].style.backgroundColor = 'transparent'; ");
            sb.append("document.getElementsByName('");
            sb.append(elementName);
            sb.append("')[0].style.color = '" + finalPieceColor + "'; ");
            sb.append("})()");
        }
        return sb;
    }

    /**
     * Paints a dark red background and sets the text colour on the first element with this name,
     * then stores the name for buildResetHighlightScript; a second call replaces the stored name,
     * so only the latest highlight can be reset.
     */
    public StringBuilder buildHighlightScript(String elementName, String finalPieceColor) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function() { ");
        sb.append("document.getElementsByName('");
        sb.append(elementName);
        sb.append("')[0].style.backgroundColor = '#a62a2a'; ");
        sb.append("document.getElementsByName('");
        sb.append(elementName);
        sb.append("')[0].style.color = '" + finalPieceColor + "'; ");
        sb.append("})()");
        this.elementName = elementName;
        return sb;
    }

    /**
     * Appends an "s" after the text, e.g. "12" becomes "12s " inside a clkcomment span.
     */
    public void appendClockComment(StringBuilder result, String timeRemaining) {
        result.append("<span class=\"clkcomment\">");
        result.append(timeRemaining).append('s').append(' ');
        result.append("</span>");
    }

    /**
     * Only tokens that split into exactly "%emt" and one value are shown, each through
     * formatClockTime, so "%emt 0:01:05" is printed as formatHms(0, 1, 5); several such tokens
     * give several comments.
     */
    public void appendEmtTimes(StringBuilder result, List<String> clockTokens) {
        if (clockTokens != null && clockTokens.size() > 0) {
            for (String token : clockTokens) {
                if (TextUtils.isEmpty(token)) continue;
                if (token.startsWith("%emt")) {
                    String[] tokens = token.split(" ");
                    if (tokens.length == 2) {
                        String timeStr = PgnCommentFormatter.formatClockTime(tokens[1]);
                        appendClockComment(result, timeStr);
                    }
                }
            }
        }
    }

    /**
     * clockTime is null when the time control has no usable base time; increment is 0 when there
     * is no "+" part.
     */
    public static class ClockInfo {
        public String clockTime;
        public int increment;

        public ClockInfo(String clockTime, int increment) {
            this.clockTime = clockTime;
            this.increment = increment;
        }

        @Override
        public String toString() {
            return "ClockInfo{" +
                    "clockHHMMSS='" + clockTime + '\'' +
                    ", increment=" + increment +
                    '}';
        }
    }
}
