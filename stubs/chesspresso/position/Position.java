// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.position;

/** The position class under its plain name; all behaviour is in {@link j}. */
public class Position extends j {

    /** An empty board, white to move, no castling rights, move 1. */
    public Position() {
        super("8/8/8/8/8/8/8/8 w - - 0 1");
    }

    /** The position of a FEN. */
    public Position(String fen) {
        super(fen);
    }
}
