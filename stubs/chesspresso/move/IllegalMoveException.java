// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.move;

/** Thrown when a move is not legal in the position it is played in. */
public class IllegalMoveException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalMoveException(short move) {
        super("illegal move " + chesspresso.a_2.e(a.a(move)) + "-" + chesspresso.a_2.e(a.b(move)));
    }

    public IllegalMoveException(String message) {
        super(message);
    }
}
