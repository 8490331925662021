// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.pgn;

import chesspresso.move.IllegalMoveException;
import chesspresso.position.j;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads games one after another from PGN text.
 * <p>
 * Each game gets its number in this reader (from 0), the line (from 1) and the character offset
 * where it starts, in its fields a, b and c. Offsets count the characters this reader consumed
 * itself; characters skipped directly on {@link #e()} are not counted.
 */
public class c {

    private static final Pattern TAG = Pattern.compile("\\[\\s*([^\\s\"\\]]+)\\s*\"(.*)\"\\s*\\]",
            Pattern.DOTALL);
    private static final Pattern MOVE_NUMBER = Pattern.compile("^\\d*\\.+|^\\d+$");
    private static final Pattern SUFFIX = Pattern.compile("[!?]+$");
    private static final String[] ROSTER_RESULTS = { "1-0", "0-1", "1/2-1/2", "*" };

    private final LineNumberReader in;
    private final String name;
    private final char[] one = new char[1];
    private int pushed = -1;
    private long offset;
    private int gameCount;

    /** Reads the file at the given path. */
    public c(String path) throws IOException {
        this(new FileInputStream(path), path);
    }

    /** Reads a stream in the platform's default charset; name is used in error messages. */
    public c(InputStream stream, String name) {
        this(stream, name, Charset.defaultCharset());
    }

    /** Reads a stream in the given charset; name is used in error messages. */
    public c(InputStream stream, String name, Charset charset) {
        this.in = new LineNumberReader(new InputStreamReader(stream, charset));
        this.name = name;
    }

    /** The next game with its moves, or null at the end of the input. */
    public chesspresso.a.a c() throws IOException {
        return next(true);
    }

    /** The next game with its tags only (no moves), or null at the end of the input. */
    public chesspresso.a.a b() throws IOException {
        return next(false);
    }

    /** The line (from 1) the reader is on. */
    public int a() {
        return in.getLineNumber() + 1;
    }

    /** Closes the input. */
    public void d() {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to do with a reader that cannot be closed
        }
    }

    /** The underlying line reader. */
    public LineNumberReader e() {
        return in;
    }

    // ---------------------------------------------------------------- reading raw game text

    /** The text of one game as found in the input. */
    private static final class Raw {
        int number;
        int line;
        long mark;
        final List<String> tags = new ArrayList<String>();
        final StringBuilder moves = new StringBuilder();
        String result;
    }

    private int read() throws IOException {
        int ch;
        if (pushed >= 0) {
            ch = pushed;
            pushed = -1;
        } else {
            if (in.read(one, 0, 1) <= 0) {
                return -1;
            }
            ch = one[0];
        }
        offset++;
        return ch;
    }

    private void unread(int ch) {
        pushed = ch;
        offset--;
    }

    /** Skips white space and "%" escape lines; returns the first other character or -1. */
    private int skipSpace(int ch) throws IOException {
        boolean lineStart = offset <= 1;
        while (ch != -1) {
            if (ch == '%' && lineStart) {
                while (ch != -1 && ch != '\n' && ch != '\r') {
                    ch = read();
                }
            } else if (!Character.isWhitespace(ch) && ch != '\uFEFF') {
                return ch;
            }
            lineStart = ch == '\n' || ch == '\r';
            ch = read();
        }
        return ch;
    }

    /**
     * Reads up to the end of the next game: its result, the next tag section or the end of input.
     */
    private Raw readRaw() throws IOException {
        int ch = skipSpace(read());
        if (ch == -1) {
            return null;
        }
        Raw raw = new Raw();
        raw.number = gameCount++;
        raw.mark = offset - 1;
        raw.line = a();
        while (ch == '[') {
            StringBuilder tag = new StringBuilder();
            boolean quoted = false;
            while (ch != -1) {
                tag.append((char) ch);
                if (ch == '\\' && quoted) {
                    ch = read();
                    if (ch != -1) {
                        tag.append((char) ch);
                    }
                } else if (ch == '"') {
                    quoted = !quoted;
                } else if (ch == ']' && !quoted) {
                    break;
                }
                ch = read();
            }
            raw.tags.add(tag.toString());
            ch = skipSpace(read());
        }
        StringBuilder word = new StringBuilder();
        int depth = 0;
        for (; ch != -1; ch = read()) {
            boolean delimiter = Character.isWhitespace(ch) || "{};()".indexOf(ch) >= 0
                    || (ch == '[' && depth <= 0);
            if (!delimiter) {
                word.append((char) ch);
                continue;
            }
            if (endWord(raw, word, depth) || ch == '[') {
                if (!Character.isWhitespace(ch)) {
                    unread(ch);
                }
                return raw;
            }
            if (ch == '{' || ch == ';') {
                int end = ch == '{' ? '}' : '\n';
                while (ch != -1 && ch != end) {
                    raw.moves.append((char) ch);
                    ch = read();
                }
                if (ch == -1) {
                    break;
                }
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
            raw.moves.append((char) ch);
        }
        endWord(raw, word, depth);
        return raw;
    }

    /** Moves a finished word into the move text; true if it ends the game. */
    private static boolean endWord(Raw raw, StringBuilder word, int depth) {
        if (word.length() == 0) {
            return false;
        }
        String w = word.toString();
        word.setLength(0);
        raw.moves.append(w);
        if (depth <= 0 && isResult(w)) {
            raw.result = w;
            return true;
        }
        return false;
    }

    private static boolean isResult(String word) {
        for (String r : ROSTER_RESULTS) {
            if (r.equals(word)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- building the game

    private chesspresso.a.a next(boolean withMoves) throws IOException {
        Raw raw = readRaw();
        if (raw == null) {
            return null;
        }
        chesspresso.a.a game = new chesspresso.a.a(new chesspresso.a.b());
        game.a = raw.number;
        game.b = raw.line;
        game.c = (int) raw.mark;
        for (String tag : raw.tags) {
            Matcher m = TAG.matcher(tag);
            if (!m.matches()) {
                continue;
            }
            try {
                game.a(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
            } catch (IllegalArgumentException e) {
                throw new PGNSyntaxError((name != null ? name + ": " : "") + "game "
                        + (raw.number + 1) + " at line " + raw.line + ": bad FEN");
            }
        }
        if (withMoves) {
            new MoveTextParser(game, raw).parse();
        }
        if (game.l() == null) {
            game.a("Result", raw.result != null ? raw.result : "*");
        }
        game.I();
        return game;
    }

    /** Parses move text into a game. */
    private final class MoveTextParser {
        private final chesspresso.a.a game;
        private final Raw raw;
        private final Deque<Integer> variations = new ArrayDeque<Integer>();
        private boolean afterMove;
        private String pendingComment;

        MoveTextParser(chesspresso.a.a game, Raw raw) {
            this.game = game;
            this.raw = raw;
        }

        void parse() {
            String text = raw.moves.toString();
            int n = text.length();
            int p = 0;
            while (p < n) {
                char ch = text.charAt(p);
                if (Character.isWhitespace(ch)) {
                    p++;
                } else if (ch == '{' || ch == ';') {
                    int end = text.indexOf(ch == '{' ? '}' : '\n', p + 1);
                    end = end < 0 ? n : end;
                    comment(text.substring(p + 1, end));
                    p = end + 1;
                } else if (ch == '(') {
                    openVariation();
                    p++;
                } else if (ch == ')') {
                    closeVariation();
                    p++;
                } else {
                    int end = p + 1;
                    while (end < n && !Character.isWhitespace(text.charAt(end))
                            && "{};()$".indexOf(text.charAt(end)) < 0) {
                        end++;
                    }
                    if (word(text.substring(p, end))) {
                        break;
                    }
                    p = end;
                }
            }
            flushComment();
            if (!variations.isEmpty()) {
                game.b(variations.getLast());
            }
        }

        /** Handles a word; true if it is the result. */
        private boolean word(String w) {
            if (isResult(w)) {
                if (game.l() == null) {
                    game.a("Result", w);
                }
                return true;
            }
            if (w.equals("e.p.")) {
                return false; // en passant remark after a capture
            }
            if (w.startsWith("$")) {
                nag(parseNag(w));
                return false;
            }
            Matcher number = MOVE_NUMBER.matcher(w);
            if (number.find()) {
                w = w.substring(number.end());
            }
            String suffix = null;
            Matcher s = SUFFIX.matcher(w);
            if (s.find()) {
                suffix = s.group();
                w = w.substring(0, s.start());
            }
            if (!w.isEmpty()) {
                move(w);
            }
            if (suffix != null) {
                nag(chesspresso.position.i.a(suffix));
            }
            return false;
        }

        private short parseNag(String w) {
            try {
                return Short.parseShort(w.substring(1));
            } catch (NumberFormatException e) {
                throw error("bad NAG '" + w + "'");
            }
        }

        private void move(String san) {
            j position = game.b();
            short move = parseSan(position, san);
            try {
                position.b(move);
            } catch (IllegalMoveException e) {
                throw error("illegal move '" + san + "'");
            }
            if (pendingComment != null) {
                game.c(pendingComment);
                pendingComment = null;
            }
            afterMove = true;
        }

        private void nag(short nag) {
            if (nag > 0) {
                game.a(nag);
            }
        }

        private void comment(String text) {
            text = text.replaceAll("\\s+", " ").trim();
            if (text.isEmpty()) {
                return;
            }
            if (afterMove || (game.c() == 0 && variations.isEmpty())) {
                game.d(text);
            } else {
                pendingComment = pendingComment == null ? text : pendingComment + " " + text;
            }
        }

        private void flushComment() {
            if (pendingComment != null) {
                game.d(pendingComment);
                pendingComment = null;
            }
        }

        private void openVariation() {
            flushComment();
            if (game.c() == 0) {
                throw error("variation before the first move");
            }
            variations.push(game.c());
            game.G();
            afterMove = false;
        }

        private void closeVariation() {
            flushComment();
            if (variations.isEmpty()) {
                throw error("unmatched ')'");
            }
            game.b(variations.pop());
            afterMove = false;
        }

        /** The legal move written as SAN in the position. */
        private short parseSan(j position, String text) {
            String san = text.replace("+", "").replace("#", "").replace("e.p.", "");
            int piece = 5;
            int to;
            int fromFile = -1, fromRank = -1;
            int promo = 0;
            if (san.equals("O-O") || san.equals("0-0") || san.equals("O-O-O") || san.equals("0-0-0")) {
                int king = position.t() == 0 ? 4 : 60;
                piece = 6;
                to = san.length() == 3 ? king + 2 : king - 2;
                fromFile = king % 8;
                fromRank = king / 8;
            } else {
                int start = 0;
                int letter = " NBRQPK".indexOf(san.isEmpty() ? ' ' : san.charAt(0));
                if (letter > 0) {
                    piece = letter;
                    start = 1;
                }
                int eq = san.indexOf('=');
                if (eq >= 0 && eq + 1 < san.length()) {
                    promo = " NBRQ".indexOf(san.charAt(eq + 1));
                    san = san.substring(0, eq);
                } else if (piece == 5 && san.length() > 2
                        && " NBRQ".indexOf(san.charAt(san.length() - 1)) > 0) {
                    promo = " NBRQ".indexOf(san.charAt(san.length() - 1));
                    san = san.substring(0, san.length() - 1);
                }
                String body = san.substring(start).replace("x", "").replace("-", "").replace(":", "");
                if (body.length() < 2 || promo < 0) {
                    throw error("bad move '" + text + "'");
                }
                to = square(body.charAt(body.length() - 2), body.charAt(body.length() - 1));
                for (char ch : body.substring(0, body.length() - 2).toCharArray()) {
                    if (ch >= 'a' && ch <= 'h') {
                        fromFile = ch - 'a';
                    } else if (ch >= '1' && ch <= '8') {
                        fromRank = ch - '1';
                    } else {
                        throw error("bad move '" + text + "'");
                    }
                }
                if (to < 0) {
                    throw error("bad move '" + text + "'");
                }
            }
            int from = -1;
            short found = 0;
            for (short m : position.E()) {
                int f = chesspresso.move.a.a(m);
                if (chesspresso.move.a.b(m) != to || position.a(f) != piece
                        || (fromFile >= 0 && f % 8 != fromFile)
                        || (fromRank >= 0 && f / 8 != fromRank) || f == from) {
                    continue;
                }
                if (from >= 0) {
                    throw error("ambiguous move '" + text + "'");
                }
                from = f;
                found = m;
            }
            if (from < 0) {
                throw error("illegal move '" + text + "'");
            }
            if (!chesspresso.move.a.d(found)) {
                return found;
            }
            // a missing promotion piece is read as a queen
            return checked(position.a(from, to, promo == 0 ? 4 : promo), text);
        }

        private short checked(short move, String text) {
            if (!chesspresso.move.a.k(move)) {
                throw error("illegal move '" + text + "'");
            }
            return move;
        }

        private int square(char file, char rank) {
            if (file < 'a' || file > 'h' || rank < '1' || rank > '8') {
                return -1;
            }
            return (rank - '1') * 8 + (file - 'a');
        }

        private PGNSyntaxError error(String message) {
            return new PGNSyntaxError((name != null ? name + ": " : "") + "game "
                    + (raw.number + 1) + " at line " + raw.line + ": " + message);
        }
    }
}
