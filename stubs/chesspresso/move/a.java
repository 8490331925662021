// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.move;

/**
 * A move. Moves are also passed around as shorts with this layout:
 * <pre>
 *   bits 0-5   from square (0..63, a1 = 0)
 *   bits 6-11  to square
 *   bits 12-14 kind: 0 normal, 1..4 promotion to knight/bishop/rook/queen,
 *              5 en passant, 6 short castle, 7 long castle
 *   bit 15     capture
 * </pre>
 * The short 0 (a1 to a1) is the "no move" value; no real move has from == to.
 * An instance also carries the moving piece and the SAN text, both fixed when the move is played.
 */
public class a {

    private static final int KIND_SHORT_CASTLE = 6;
    private static final int KIND_LONG_CASTLE = 7;

    private final short move;
    private final int piece;
    private final String san;

    /**
     * @param move  the encoded move
     * @param piece the moving piece, 1 knight .. 6 king
     * @param san   the move in standard algebraic notation, with any check or mate sign
     */
    public a(short move, int piece, String san) {
        this.move = move;
        this.piece = piece;
        this.san = san;
    }

    /** From square of an encoded move. */
    public static int a(short move) {
        return move & 0x3f;
    }

    /** To square of an encoded move. */
    public static int b(short move) {
        return (move >> 6) & 0x3f;
    }

    /** True if the encoded move is a promotion. */
    public static boolean d(short move) {
        int kind = kind(move);
        return kind >= 1 && kind <= 4;
    }

    /** True if the short is a real move rather than the "no move" value. */
    public static boolean k(short move) {
        return a(move) != b(move);
    }

    private static int kind(short move) {
        return (move >> 12) & 7;
    }

    /** Promotion piece (1 knight .. 4 queen), or 0 for other moves. */
    public int a() {
        return d(move) ? kind(move) : 0;
    }

    /** From square. */
    public int b() {
        return a(move);
    }

    /** To square. */
    public int c() {
        return b(move);
    }

    /** Moving piece: 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king. */
    public int d() {
        return piece;
    }

    /** The move as text. Every notation mode gives SAN. */
    public String d(int notationMode) {
        return san;
    }

    /** True for the "no move" value. */
    public boolean k() {
        return !k(move);
    }

    /** True for a short (king side) castle. */
    public boolean l() {
        return kind(move) == KIND_SHORT_CASTLE;
    }

    /** True for a long (queen side) castle. */
    public boolean m() {
        return kind(move) == KIND_LONG_CASTLE;
    }

    /** SAN, for example "Nf3", "exd5", "e8=Q+", "O-O-O#". */
    @Override
    public String toString() {
        return san;
    }
}
