// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.position;

import chesspresso.move.IllegalMoveException;
import chesspresso.move.a;

import java.util.Arrays;

/**
 * A chess position.
 * <p>
 * Squares: 0..63, a1 = 0, h1 = 7, a8 = 56, h8 = 63. Pieces: 0 none, 1 knight, 2 bishop, 3 rook,
 * 4 queen, 5 pawn, 6 king. A stone is a piece with its colour: white stones are negative
 * (-1..-6), black stones positive (1..6). Colours: 0 white, 1 black. Castling bits: 2 white short,
 * 1 white long, 8 black short, 4 black long. Moves are shorts as described in
 * {@link chesspresso.move.a}.
 */
public class j {

    private static final int KNIGHT = 1, BISHOP = 2, ROOK = 3, QUEEN = 4, PAWN = 5, KING = 6;
    private static final int WHITE = 0, BLACK = 1;
    private static final int W_SHORT = 2, W_LONG = 1, B_SHORT = 8, B_LONG = 4;

    // Move kinds, same layout as chesspresso.move.a.
    private static final int EN_PASSANT = 5, SHORT_CASTLE = 6, LONG_CASTLE = 7;
    private static final int CAPTURE_BIT = 0x8000;

    private static final String PIECE_CHARS = " nbrqpk";
    private static final String SAN_LETTERS = " NBRQ K";

    private static final int[][] KNIGHT_STEPS = { { 1, 2 }, { 2, 1 }, { 2, -1 }, { 1, -2 },
            { -1, -2 }, { -2, -1 }, { -2, 1 }, { -1, 2 } };
    private static final int[][] KING_STEPS = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 },
            { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };
    private static final int[][] ROOK_DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
    private static final int[][] BISHOP_DIRS = { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };

    /** Zobrist keys from a fixed seed, so hashes are the same in every run and on every JVM. */
    private static final long[] PIECE_KEYS = new long[13 * 64];
    private static final long[] CASTLE_KEYS = new long[4];
    private static final long[] EP_KEYS = new long[8];
    private static final long BLACK_KEY;

    static {
        long[] seed = { 0x2545F4914F6CDD1DL };
        for (int i = 0; i < PIECE_KEYS.length; i++) {
            PIECE_KEYS[i] = nextKey(seed);
        }
        for (int i = 0; i < CASTLE_KEYS.length; i++) {
            CASTLE_KEYS[i] = nextKey(seed);
        }
        for (int i = 0; i < EP_KEYS.length; i++) {
            EP_KEYS[i] = nextKey(seed);
        }
        BLACK_KEY = nextKey(seed);
    }

    private final int[] sq = new int[64];
    private int toPlay;
    private int castles;
    private int ep = -1;
    private int halfMoves;
    private int ply;
    private a lastMove;

    /**
     * Builds a position from FEN. The move counters may be left out.
     *
     * @throws IllegalArgumentException if the FEN cannot be read
     */
    public j(String fen) {
        if (fen == null) {
            throw new IllegalArgumentException("null FEN");
        }
        String[] f = fen.trim().split("\\s+");
        if (f.length < 2) {
            throw new IllegalArgumentException("bad FEN: " + fen);
        }
        int rank = 7, file = 0;
        for (char ch : f[0].toCharArray()) {
            if (ch == '/') {
                rank--;
                file = 0;
            } else if (ch >= '1' && ch <= '8') {
                file += ch - '0';
            } else {
                int piece = PIECE_CHARS.indexOf(Character.toLowerCase(ch));
                if (piece <= 0 || file > 7 || rank < 0) {
                    throw new IllegalArgumentException("bad FEN board: " + fen);
                }
                sq[rank * 8 + file] = Character.isUpperCase(ch) ? -piece : piece;
                file++;
            }
            if (file > 8 || rank < 0) {
                throw new IllegalArgumentException("bad FEN board: " + fen);
            }
        }
        if (rank != 0) {
            throw new IllegalArgumentException("bad FEN board: " + fen);
        }
        if ("w".equals(f[1])) {
            toPlay = WHITE;
        } else if ("b".equals(f[1])) {
            toPlay = BLACK;
        } else {
            throw new IllegalArgumentException("bad FEN side: " + fen);
        }
        if (f.length > 2 && !"-".equals(f[2])) {
            for (char ch : f[2].toCharArray()) {
                int bit = "QKqk".indexOf(ch);
                if (bit < 0) {
                    throw new IllegalArgumentException("bad FEN castling: " + fen);
                }
                castles |= 1 << bit;
            }
        }
        if (f.length > 3 && !"-".equals(f[3])) {
            ep = squareOf(f[3]);
            if (ep < 0) {
                throw new IllegalArgumentException("bad FEN en passant: " + fen);
            }
        }
        try {
            halfMoves = f.length > 4 ? Integer.parseInt(f[4]) : 0;
            int moveNumber = f.length > 5 ? Integer.parseInt(f[5]) : 1;
            ply = 2 * (Math.max(moveNumber, 1) - 1) + toPlay;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad FEN counters: " + fen);
        }
    }

    // ---------------------------------------------------------------- queries

    /** FEN of the position. */
    public String o() {
        StringBuilder sb = new StringBuilder();
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int stone = sq[rank * 8 + file];
                if (stone == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) {
                    sb.append(empty);
                    empty = 0;
                }
                char ch = PIECE_CHARS.charAt(Math.abs(stone));
                sb.append(stone < 0 ? Character.toUpperCase(ch) : ch);
            }
            if (empty > 0) {
                sb.append(empty);
            }
            if (rank > 0) {
                sb.append('/');
            }
        }
        sb.append(toPlay == WHITE ? " w " : " b ");
        String c = (castles & W_SHORT) != 0 ? "K" : "";
        c += (castles & W_LONG) != 0 ? "Q" : "";
        c += (castles & B_SHORT) != 0 ? "k" : "";
        c += (castles & B_LONG) != 0 ? "q" : "";
        sb.append(c.isEmpty() ? "-" : c);
        sb.append(' ').append(ep < 0 ? "-" : chesspresso.a_2.e(ep));
        sb.append(' ').append(halfMoves).append(' ').append(ply / 2 + 1);
        return sb.toString();
    }

    /** Side to move: 0 white, 1 black. */
    public int t() {
        return toPlay;
    }

    /** Side to move: 0 white, 1 black. */
    public int getToPlay() {
        return toPlay;
    }

    /** Castling rights: 2 white short, 1 white long, 8 black short, 4 black long. */
    public int getCastles() {
        return castles;
    }

    /** Plies since the start of the game as counted by FEN: 2 * (move number - 1), +1 if black to move. */
    public int getPlyNumber() {
        return ply;
    }

    /** Piece on a square (1 knight .. 6 king), 0 if empty. The colour is not included. */
    public int a(int sqi) {
        return Math.abs(sq[sqi]);
    }

    /** Bitboard of the squares holding a stone (white negative, black positive); bit n = square n. */
    public long o(int stone) {
        long bits = 0;
        for (int s = 0; s < 64; s++) {
            if (stone != 0 && sq[s] == stone) {
                bits |= 1L << s;
            }
        }
        return bits;
    }

    /** Lowest square set in a bitboard, or -1 for an empty one. */
    public static int a(long bitboard) {
        return bitboard == 0 ? -1 : Long.numberOfTrailingZeros(bitboard);
    }

    /** Number of pieces of a type (1..6) and colour (0 white, 1 black). */
    public int b(int piece, int color) {
        return Long.bitCount(o(stoneOf(piece, color)));
    }

    /** The move that led to this position, or null. */
    public a C() {
        return lastMove;
    }

    /** True if a move led to this position. */
    public boolean x() {
        return C() != null;
    }

    /** True if the side to move is mated. */
    public boolean A() {
        return inCheck(toPlay) && E().length == 0;
    }

    /** True if the side to move is stalemated. */
    public boolean B() {
        return !inCheck(toPlay) && E().length == 0;
    }

    /** Hash of the position (Zobrist, fixed keys). Move counters are not part of it. */
    public long m() {
        long h = 0;
        for (int s = 0; s < 64; s++) {
            if (sq[s] != 0) {
                h ^= PIECE_KEYS[(sq[s] + 6) * 64 + s];
            }
        }
        for (int bit = 0; bit < 4; bit++) {
            if ((castles & (1 << bit)) != 0) {
                h ^= CASTLE_KEYS[bit];
            }
        }
        if (epCapturePossible()) {
            h ^= EP_KEYS[ep % 8];
        }
        if (toPlay == BLACK) {
            h ^= BLACK_KEY;
        }
        return h;
    }

    /** Derived from {@link #m()}. */
    @Override
    public int hashCode() {
        long h = m();
        return (int) (h ^ (h >>> 32));
    }

    // ---------------------------------------------------------------- moves

    /** All legal moves of the side to move. */
    public short[] E() {
        short[] pseudo = new short[256];
        int n = generate(pseudo);
        short[] legal = new short[n];
        int count = 0;
        int king = kingSquare(sq, toPlay);
        for (int i = 0; i < n; i++) {
            if (isLegal(pseudo[i], king)) {
                legal[count++] = pseudo[i];
            }
        }
        return Arrays.copyOf(legal, count);
    }

    /**
     * The legal move from one square to another. For a promotion, promoPiece (1 knight .. 4 queen)
     * picks the piece; for other moves it is ignored. Returns 0 (no move) if there is no such move.
     */
    public short a(int from, int to, int promoPiece) {
        for (short m : E()) {
            if (a.a(m) != from || a.b(m) != to) {
                continue;
            }
            if (!a.d(m) || kind(m) == promoPiece) {
                return m;
            }
        }
        return 0;
    }

    /** Plays a move. */
    public void b(short move) throws IllegalMoveException {
        short[] legal = E();
        boolean found = false;
        for (short m : legal) {
            found |= m == move;
        }
        if (!found) {
            throw new IllegalMoveException(move);
        }
        int piece = Math.abs(sq[a.a(move)]);
        String san = sanWithoutCheck(move, piece, legal);
        play(move);
        if (inCheck(toPlay)) {
            san += E().length == 0 ? "#" : "+";
        }
        lastMove = new a(move, piece, san);
    }

    // ---------------------------------------------------------------- internals

    private static long nextKey(long[] state) {
        long z = (state[0] += 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static int squareOf(String name) {
        if (name.length() != 2) {
            return -1;
        }
        int file = name.charAt(0) - 'a', rank = name.charAt(1) - '1';
        return file < 0 || file > 7 || rank < 0 || rank > 7 ? -1 : rank * 8 + file;
    }

    private static int stoneOf(int piece, int color) {
        return color == WHITE ? -piece : piece;
    }

    private static int colorOf(int stone) {
        return stone < 0 ? WHITE : BLACK;
    }

    private static int kind(short move) {
        return (move >> 12) & 7;
    }

    private static short encode(int from, int to, int kind, boolean capture) {
        return (short) (from | (to << 6) | (kind << 12) | (capture ? CAPTURE_BIT : 0));
    }

    private boolean epCapturePossible() {
        if (ep < 0) {
            return false;
        }
        int pawn = stoneOf(PAWN, toPlay);
        int behind = ep + (toPlay == WHITE ? -8 : 8);
        int file = ep % 8;
        return (file > 0 && sq[behind - 1] == pawn) || (file < 7 && sq[behind + 1] == pawn);
    }

    /** Pseudo-legal moves of the side to move; returns the count. */
    private int generate(short[] out) {
        int n = 0;
        for (int s = 0; s < 64; s++) {
            int stone = sq[s];
            if (stone == 0 || colorOf(stone) != toPlay) {
                continue;
            }
            int file = s % 8, rank = s / 8;
            switch (Math.abs(stone)) {
                case PAWN:
                    n = pawnMoves(out, n, s);
                    break;
                case KNIGHT:
                    n = steps(out, n, s, KNIGHT_STEPS);
                    break;
                case KING:
                    n = steps(out, n, s, KING_STEPS);
                    n = castleMoves(out, n, s);
                    break;
                default:
                    int piece = Math.abs(stone);
                    if (piece != BISHOP) {
                        n = slides(out, n, file, rank, ROOK_DIRS);
                    }
                    if (piece != ROOK) {
                        n = slides(out, n, file, rank, BISHOP_DIRS);
                    }
            }
        }
        return n;
    }

    private int pawnMoves(short[] out, int n, int s) {
        int dir = toPlay == WHITE ? 8 : -8;
        int rank = s / 8, file = s % 8;
        int startRank = toPlay == WHITE ? 1 : 6;
        int one = s + dir;
        if (sq[one] == 0) {
            n = pawnMove(out, n, s, one, false);
            if (rank == startRank && sq[one + dir] == 0) {
                out[n++] = encode(s, one + dir, 0, false);
            }
        }
        for (int df = -1; df <= 1; df += 2) {
            if (file + df < 0 || file + df > 7) {
                continue;
            }
            int t = one + df;
            if (sq[t] != 0 && colorOf(sq[t]) != toPlay) {
                n = pawnMove(out, n, s, t, true);
            } else if (t == ep && sq[t] == 0) {
                out[n++] = encode(s, t, EN_PASSANT, true);
            }
        }
        return n;
    }

    private int pawnMove(short[] out, int n, int from, int to, boolean capture) {
        if (to / 8 == 0 || to / 8 == 7) {
            for (int promo = QUEEN; promo >= KNIGHT; promo--) {
                out[n++] = encode(from, to, promo, capture);
            }
        } else {
            out[n++] = encode(from, to, 0, capture);
        }
        return n;
    }

    private int steps(short[] out, int n, int s, int[][] deltas) {
        int file = s % 8, rank = s / 8;
        for (int[] d : deltas) {
            int f = file + d[0], r = rank + d[1];
            if (f < 0 || f > 7 || r < 0 || r > 7) {
                continue;
            }
            int t = r * 8 + f;
            if (sq[t] == 0 || colorOf(sq[t]) != toPlay) {
                out[n++] = encode(s, t, 0, sq[t] != 0);
            }
        }
        return n;
    }

    private int slides(short[] out, int n, int file, int rank, int[][] dirs) {
        int s = rank * 8 + file;
        for (int[] d : dirs) {
            int f = file + d[0], r = rank + d[1];
            while (f >= 0 && f <= 7 && r >= 0 && r <= 7) {
                int t = r * 8 + f;
                if (sq[t] != 0) {
                    if (colorOf(sq[t]) != toPlay) {
                        out[n++] = encode(s, t, 0, true);
                    }
                    break;
                }
                out[n++] = encode(s, t, 0, false);
                f += d[0];
                r += d[1];
            }
        }
        return n;
    }

    private int castleMoves(short[] out, int n, int s) {
        int home = toPlay == WHITE ? 4 : 60;
        int rook = stoneOf(ROOK, toPlay);
        int enemy = 1 - toPlay;
        if (s != home || attacked(sq, home, enemy)) {
            return n;
        }
        int shortBit = toPlay == WHITE ? W_SHORT : B_SHORT;
        int longBit = toPlay == WHITE ? W_LONG : B_LONG;
        if ((castles & shortBit) != 0 && sq[home + 3] == rook && sq[home + 1] == 0
                && sq[home + 2] == 0 && !attacked(sq, home + 1, enemy)) {
            out[n++] = encode(home, home + 2, SHORT_CASTLE, false); // the target square is checked by isLegal
        }
        if ((castles & longBit) != 0 && sq[home - 4] == rook && sq[home - 1] == 0
                && sq[home - 2] == 0 && sq[home - 3] == 0 && !attacked(sq, home - 1, enemy)) {
            out[n++] = encode(home, home - 2, LONG_CASTLE, false);
        }
        return n;
    }

    /** True if a square is attacked by the given colour on the given board. */
    private static boolean attacked(int[] board, int s, int byColor) {
        int file = s % 8, rank = s / 8;
        int pawn = stoneOf(PAWN, byColor);
        int pawnRank = rank + (byColor == WHITE ? -1 : 1);
        if (pawnRank >= 0 && pawnRank <= 7) {
            if ((file > 0 && board[pawnRank * 8 + file - 1] == pawn)
                    || (file < 7 && board[pawnRank * 8 + file + 1] == pawn)) {
                return true;
            }
        }
        if (stepAttack(board, file, rank, KNIGHT_STEPS, stoneOf(KNIGHT, byColor))
                || stepAttack(board, file, rank, KING_STEPS, stoneOf(KING, byColor))) {
            return true;
        }
        int queen = stoneOf(QUEEN, byColor);
        return slideAttack(board, file, rank, ROOK_DIRS, stoneOf(ROOK, byColor), queen)
                || slideAttack(board, file, rank, BISHOP_DIRS, stoneOf(BISHOP, byColor), queen);
    }

    private static boolean stepAttack(int[] board, int file, int rank, int[][] deltas, int stone) {
        for (int[] d : deltas) {
            int f = file + d[0], r = rank + d[1];
            if (f >= 0 && f <= 7 && r >= 0 && r <= 7 && board[r * 8 + f] == stone) {
                return true;
            }
        }
        return false;
    }

    private static boolean slideAttack(int[] board, int file, int rank, int[][] dirs, int slider,
            int queen) {
        for (int[] d : dirs) {
            int f = file + d[0], r = rank + d[1];
            while (f >= 0 && f <= 7 && r >= 0 && r <= 7) {
                int stone = board[r * 8 + f];
                if (stone != 0) {
                    if (stone == slider || stone == queen) {
                        return true;
                    }
                    break;
                }
                f += d[0];
                r += d[1];
            }
        }
        return false;
    }

    private static int kingSquare(int[] board, int color) {
        int king = stoneOf(KING, color);
        for (int s = 0; s < 64; s++) {
            if (board[s] == king) {
                return s;
            }
        }
        return -1;
    }

    private boolean inCheck(int color) {
        int king = kingSquare(sq, color);
        return king >= 0 && attacked(sq, king, 1 - color);
    }

    /** True if a pseudo-legal move does not leave the mover's king (on square king, or -1) attacked. */
    private boolean isLegal(short move, int king) {
        if (king < 0) {
            return true;
        }
        int[] board = sq.clone();
        movePieces(board, move, toPlay);
        int kingAfter = a.a(move) == king ? a.b(move) : king;
        return !attacked(board, kingAfter, 1 - toPlay);
    }

    /** Moves the stones of a move on a board, including rook, en passant and promotion effects. */
    private static void movePieces(int[] board, short move, int color) {
        int from = a.a(move), to = a.b(move), kind = kind(move);
        board[to] = board[from];
        board[from] = 0;
        if (kind >= KNIGHT && kind <= QUEEN) {
            board[to] = stoneOf(kind, color);
        } else if (kind == EN_PASSANT) {
            board[to + (color == WHITE ? -8 : 8)] = 0;
        } else if (kind == SHORT_CASTLE) {
            board[from + 1] = board[from + 3];
            board[from + 3] = 0;
        } else if (kind == LONG_CASTLE) {
            board[from - 1] = board[from - 4];
            board[from - 4] = 0;
        }
    }

    /** Plays a move known to be legal and updates all state except the last move. */
    private void play(short move) {
        int from = a.a(move), to = a.b(move);
        int piece = Math.abs(sq[from]);
        boolean capture = sq[to] != 0 || kind(move) == EN_PASSANT;
        movePieces(sq, move, toPlay);
        if (piece == KING) {
            castles &= toPlay == WHITE ? ~(W_SHORT | W_LONG) : ~(B_SHORT | B_LONG);
        }
        castles &= ~(rookRight(from) | rookRight(to));
        ep = piece == PAWN && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        halfMoves = piece == PAWN || capture ? 0 : halfMoves + 1;
        ply++;
        toPlay = 1 - toPlay;
    }

    /** The castling right lost when a rook's home corner is left or captured on. */
    private static int rookRight(int s) {
        switch (s) {
            case 0:
                return W_LONG;
            case 7:
                return W_SHORT;
            case 56:
                return B_LONG;
            case 63:
                return B_SHORT;
            default:
                return 0;
        }
    }

    private String sanWithoutCheck(short move, int piece, short[] legal) {
        int kind = kind(move);
        if (kind == SHORT_CASTLE) {
            return "O-O";
        }
        if (kind == LONG_CASTLE) {
            return "O-O-O";
        }
        int from = a.a(move), to = a.b(move);
        boolean capture = (move & CAPTURE_BIT) != 0;
        StringBuilder sb = new StringBuilder();
        if (piece == PAWN) {
            if (capture) {
                sb.append((char) ('a' + from % 8));
            }
        } else {
            sb.append(SAN_LETTERS.charAt(piece));
            boolean ambiguous = false, fileClash = false, rankClash = false;
            for (short other : legal) {
                int of = a.a(other);
                if (of != from && a.b(other) == to && Math.abs(sq[of]) == piece) {
                    ambiguous = true;
                    fileClash |= of % 8 == from % 8;
                    rankClash |= of / 8 == from / 8;
                }
            }
            if (ambiguous) {
                if (!fileClash) {
                    sb.append((char) ('a' + from % 8));
                } else if (!rankClash) {
                    sb.append((char) ('1' + from / 8));
                } else {
                    sb.append(chesspresso.a_2.e(from));
                }
            }
        }
        if (capture) {
            sb.append('x');
        }
        sb.append(chesspresso.a_2.e(to));
        if (kind >= KNIGHT && kind <= QUEEN) {
            sb.append('=').append(SAN_LETTERS.charAt(kind));
        }
        return sb.toString();
    }
}
