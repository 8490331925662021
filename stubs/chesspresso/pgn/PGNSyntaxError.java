// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.pgn;

/** Thrown when PGN text cannot be read as a game. Unchecked. */
public class PGNSyntaxError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PGNSyntaxError(String message) {
        super(message);
    }
}
