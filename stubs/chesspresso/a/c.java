// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.a;

/** Receives the moves of a game walk ({@link a#a(c, boolean)}) in PGN order. */
public interface c {

    /**
     * One move. While this runs, the game stands on the position after the move.
     *
     * @param move        the move
     * @param nags        its NAGs, or null if it has none
     * @param preComment  comment before the move, or null
     * @param postComment comment after the move, or null
     * @param plyNumber   plies from the game's start position to the position before the move
     * @param level       0 on the main line, 1 in a variation, 2 in a variation of a variation, ...
     */
    void a(chesspresso.move.a move, short[] nags, String preComment, String postComment,
            int plyNumber, int level);

    /** A variation at the given level (1 or more) starts. */
    void a(int level);

    /** A variation at the given level (1 or more) ends. */
    void b(int level);
}
