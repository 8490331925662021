// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.a;

import chesspresso.move.IllegalMoveException;
import chesspresso.position.j;

import java.util.Arrays;
import java.util.List;

/**
 * A game: a view on a {@link b} model with a current node. Moves played on the position returned
 * by {@link #b()} are added to the move tree: as the continuation if the current node has none,
 * otherwise as a new variation.
 */
public class a {

    private static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /** Number of the game in its PGN source, counting from 0. */
    public int a;
    /** Line (from 1) of the PGN source where the game starts. */
    public int b;
    /** Character offset in the PGN source where the game starts. */
    public int c;

    private final b model;
    private final d tree;
    private int current;
    private GamePosition position;
    private boolean addLines = true;

    /** A game on the given model, standing at the start position. */
    public a(b model) {
        this.model = model;
        this.tree = model.b();
        d.Node root = tree.node(0);
        if (root.fen == null) {
            String fen = model.tags.get("FEN");
            root.fen = fen != null ? fen : START_FEN;
        }
        b(0);
    }

    // ---------------------------------------------------------------- model and position

    /** The model (tags and move tree). */
    public b a() {
        return model;
    }

    /** The position at the current node. Moves played on it are added to the game. */
    public j b() {
        return position;
    }

    /** The current node (0 = start position). */
    public int c() {
        return current;
    }

    // ---------------------------------------------------------------- navigation

    /** Goes to a node; unknown node numbers are ignored. */
    public void b(int node) {
        if (!tree.contains(node)) {
            return;
        }
        current = node;
        position = new GamePosition(tree.node(node).fen, node);
    }

    /** Goes forward into the given continuation (0 = main continuation); ignored if absent. */
    public void a(int variation) {
        List<Integer> next = tree.node(current).children;
        if (variation >= 0 && variation < next.size()) {
            b(next.get(variation));
        }
    }

    /**
     * Whether a played move is always added to the tree (the default). With false, a move that
     * already continues the current node is followed instead of being added again.
     */
    public void a(boolean addLines) {
        this.addLines = addLines;
    }

    /** Goes to the start position. */
    public void I() {
        b(0);
    }

    /** Goes forward along the main continuations to the end of the current line. */
    public void J() {
        while (H()) {
            // keep going
        }
    }

    /** Goes back one move; false at the start position. */
    public boolean G() {
        if (current == 0) {
            return false;
        }
        b(tree.node(current).parent);
        return true;
    }

    /** Goes forward one move along the main continuation; false at the end of a line. */
    public boolean H() {
        if (tree.node(current).children.isEmpty()) {
            return false;
        }
        a(0);
        return true;
    }

    /** Goes forward one move along the main continuation, if there is one. */
    public void K() {
        H();
    }

    // ---------------------------------------------------------------- tags

    /** A tag's value, or null if the game has no such tag. */
    public String a(String tag) {
        return model.tags.get(tag);
    }

    /**
     * Sets a tag; a null value removes it. Setting FEN on a game without moves also sets the start
     * position (a bad FEN throws IllegalArgumentException and changes nothing).
     */
    public void a(String tag, String value) {
        if ("FEN".equals(tag) && tree.a() == 0) {
            String fen = value != null ? value : START_FEN;
            GamePosition start = new GamePosition(fen, 0); // rejects a bad FEN before any change
            tree.node(0).fen = fen;
            current = 0;
            position = start;
        }
        if (value == null) {
            model.tags.remove(tag);
        } else {
            model.tags.put(tag, value);
        }
    }

    /** Event. */
    public String f() {
        return a("Event");
    }

    /** Site. */
    public String g() {
        return a("Site");
    }

    /** Date. */
    public String h() {
        return a("Date");
    }

    /** Round. */
    public String i() {
        return a("Round");
    }

    /** White player. */
    public String j() {
        return a("White");
    }

    /** Black player. */
    public String k() {
        return a("Black");
    }

    /** Result text, for example "1-0". */
    public String l() {
        return a("Result");
    }

    /** White's Elo. */
    public String m() {
        return a("WhiteElo");
    }

    /** Black's Elo. */
    public String n() {
        return a("BlackElo");
    }

    /** White's Elo as a number, 0 if missing or not a number. */
    public int q() {
        return number(m());
    }

    /** Black's Elo as a number, 0 if missing or not a number. */
    public int r() {
        return number(n());
    }

    /** ECO code. */
    public String o() {
        return a("ECO");
    }

    /** Result code: 0 white wins, 1 draw, 2 black wins, 3 unfinished or unknown. */
    public int p() {
        String result = l();
        if ("1-0".equals(result)) {
            return 0;
        }
        if ("1/2-1/2".equals(result)) {
            return 1;
        }
        if ("0-1".equals(result)) {
            return 2;
        }
        return 3;
    }

    // ---------------------------------------------------------------- annotations of the current node

    /** NAGs of the current move, or null if it has none. */
    public short[] s() {
        short[] nags = tree.node(current).nags;
        return nags == null ? null : nags.clone();
    }

    /** Adds a NAG to the current move (at the start position nothing happens). */
    public void a(short nag) {
        if (current == 0) {
            return;
        }
        d.Node node = tree.node(current);
        if (node.nags == null) {
            node.nags = new short[] { nag };
        } else if (indexOf(node.nags, nag) < 0) {
            node.nags = Arrays.copyOf(node.nags, node.nags.length + 1);
            node.nags[node.nags.length - 1] = nag;
        }
    }

    /** Removes a NAG from the current move. */
    public void b(short nag) {
        d.Node node = tree.node(current);
        int k = node.nags == null ? -1 : indexOf(node.nags, nag);
        if (k < 0) {
            return;
        }
        short[] rest = new short[node.nags.length - 1];
        System.arraycopy(node.nags, 0, rest, 0, k);
        System.arraycopy(node.nags, k + 1, rest, k, rest.length - k);
        node.nags = rest.length == 0 ? null : rest;
    }

    /** Comment after the current move; at the start position this is the game comment. */
    public String v() {
        return tree.node(current).postComment;
    }

    /** Sets the comment after the current move; null or "" removes it. */
    public void b(String comment) {
        tree.node(current).postComment = emptyToNull(comment);
    }

    /** Adds text to the comment after the current move, separated by a space. */
    public void d(String comment) {
        String old = v();
        b(old == null ? comment : comment == null ? old : old + " " + comment);
    }

    /** Removes the comment after the current move. */
    public void w() {
        b((String) null);
    }

    /** Comment before the current move, or null. */
    public String u() {
        return tree.node(current).preComment;
    }

    /** Sets the comment before the current move; null or "" removes it. */
    public void c(String comment) {
        tree.node(current).preComment = emptyToNull(comment);
    }

    /** The game comment (the comment before the first move), or null. */
    public String t() {
        return tree.node(0).postComment;
    }

    // ---------------------------------------------------------------- moves

    /** Number of the move that led to the current position (0 at a white-to-move start). */
    public int y() {
        return (position.getPlyNumber() + 1) / 2;
    }

    /** Number of plies of the main line. */
    public int A() {
        int plies = 0;
        for (d.Node node = tree.node(0); !node.children.isEmpty(); plies++) {
            node = tree.node(node.children.get(0));
        }
        return plies;
    }

    /** The move that led to the current position, or null at the start position. */
    public chesspresso.move.a C() {
        return tree.node(current).move;
    }

    /** The moves that continue from the current node; the first is the main continuation. */
    public short[] F() {
        List<Integer> next = tree.node(current).children;
        short[] moves = new short[next.size()];
        for (int k = 0; k < moves.length; k++) {
            moves[k] = tree.node(next.get(k)).code;
        }
        return moves;
    }

    /**
     * Walks the whole game from the start in PGN order, standing on each move's node while the
     * listener is called. Variations are visited only if withLines is set. The current node is the
     * same afterwards.
     */
    public void a(c listener, boolean withLines) {
        int saved = current;
        walk(listener, 0, 0, 0, withLines);
        b(saved);
    }

    // ---------------------------------------------------------------- internals

    private void walk(c listener, int node, int ply, int level, boolean withLines) {
        List<Integer> next = tree.node(node).children;
        while (!next.isEmpty()) {
            int main = next.get(0);
            visit(listener, main, ply, level);
            if (withLines) {
                for (int k = 1; k < next.size(); k++) {
                    listener.a(level + 1);
                    visit(listener, next.get(k), ply, level + 1);
                    walk(listener, next.get(k), ply + 1, level + 1, true);
                    listener.b(level + 1);
                }
            }
            node = main;
            next = tree.node(node).children;
            ply++;
        }
    }

    private void visit(c listener, int node, int ply, int level) {
        b(node);
        d.Node n = tree.node(node);
        listener.a(n.move, s(), n.preComment, n.postComment, ply, level);
    }

    private static int indexOf(short[] values, short value) {
        for (int k = 0; k < values.length; k++) {
            if (values[k] == value) {
                return k;
            }
        }
        return -1;
    }

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** The game's position: records played moves in the tree and reports the node's move. */
    private final class GamePosition extends j {
        private int node;

        GamePosition(String fen, int node) {
            super(fen);
            this.node = node;
        }

        @Override
        public chesspresso.move.a C() {
            return tree.node(node).move;
        }

        @Override
        public void b(short move) throws IllegalMoveException {
            super.b(move);
            int next = -1;
            for (int child : tree.node(node).children) {
                if (!addLines && tree.node(child).code == move) {
                    next = child;
                }
            }
            node = next >= 0 ? next : tree.add(node, move, super.C(), o());
            current = node;
            position = this;
        }
    }
}
