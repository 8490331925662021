// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.a;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The move tree of a game. Node 0 is the start position; every other node is the position after
 * one move and records that move, its annotations and its FEN. Children are kept in order: the
 * first child continues the line, later children are variations. Node numbers are given in the
 * order nodes are added, which for a game read from PGN is the PGN order.
 */
public class d {

    static final class Node {
        final int parent;
        final short code;
        final chesspresso.move.a move;
        String fen;
        final List<Integer> children = new ArrayList<Integer>(1);
        short[] nags;
        String preComment;
        String postComment;

        Node(int parent, short code, chesspresso.move.a move, String fen) {
            this.parent = parent;
            this.code = code;
            this.move = move;
            this.fen = fen;
        }
    }

    private final List<Node> nodes = new ArrayList<Node>();

    d() {
        nodes.add(new Node(-1, (short) 0, null, null));
    }

    /** Number of moves in the tree, variations included. */
    public int a() {
        return nodes.size() - 1;
    }

    /** Prints the tree, one node a line, for debugging. */
    public void a(PrintStream out) {
        for (int n = 0; n < nodes.size(); n++) {
            Node node = nodes.get(n);
            out.println(n + " parent=" + node.parent + " move=" + node.move + " children="
                    + node.children + " nags=" + java.util.Arrays.toString(node.nags) + " pre="
                    + node.preComment + " post=" + node.postComment);
        }
    }

    Node node(int n) {
        return nodes.get(n);
    }

    boolean contains(int n) {
        return n >= 0 && n < nodes.size();
    }

    int add(int parent, short code, chesspresso.move.a move, String fen) {
        nodes.add(new Node(parent, code, move, fen));
        int n = nodes.size() - 1;
        nodes.get(parent).children.add(n);
        return n;
    }
}
