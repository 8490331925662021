// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.pgn;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/** Writes games as PGN. */
public class e {

    private static final List<String> ROSTER = Arrays.asList("Event", "Site", "Date", "Round",
            "White", "Black", "Result");
    private static final int LINE_LENGTH = 79;

    private final PrintWriter out;

    public e(Writer writer) {
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * Writes one game: the seven-tag roster ("?" or "*" when missing), the other tags, then the
     * move text with comments, NAGs ($n) and variations, ending with the result.
     */
    public void a(chesspresso.a.b model) {
        final chesspresso.a.a game = new chesspresso.a.a(model);
        for (String tag : ROSTER) {
            String value = game.a(tag);
            tag(tag, value != null ? value : "Result".equals(tag) ? "*" : "?");
        }
        for (String tag : model) {
            if (!ROSTER.contains(tag)) {
                tag(tag, game.a(tag));
            }
        }
        out.println();

        final Line line = new Line();
        line.comment(game.t());
        game.a(new chesspresso.a.c() {
            private boolean numberNeeded = true;

            @Override
            public void a(chesspresso.move.a move, short[] nags, String preComment,
                    String postComment, int plyNumber, int level) {
                if (line.comment(preComment)) {
                    numberNeeded = true;
                }
                int ply = game.b().getPlyNumber() - 1;
                if (ply % 2 == 0) {
                    line.add((ply / 2 + 1) + ".");
                } else if (numberNeeded) {
                    line.add((ply / 2 + 1) + "...");
                }
                line.add(move.toString());
                if (nags != null) {
                    for (short nag : nags) {
                        line.add("$" + nag);
                    }
                }
                numberNeeded = line.comment(postComment);
            }

            @Override
            public void a(int level) {
                line.add("(");
                numberNeeded = true;
            }

            @Override
            public void b(int level) {
                line.add(")");
                numberNeeded = true;
            }
        }, true);
        String result = game.l();
        line.add(result != null ? result : "*");
        line.end();
        out.println();
        out.flush();
    }

    private void tag(String name, String value) {
        out.println("[" + name + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]");
    }

    /** Collects move text tokens and wraps them into lines. */
    private final class Line {
        private final StringBuilder text = new StringBuilder();

        void add(String token) {
            boolean glued = text.length() == 0 || text.charAt(text.length() - 1) == '('
                    || token.equals(")");
            if (!glued && text.length() + 1 + token.length() > LINE_LENGTH) {
                end();
                glued = true;
            }
            if (!glued) {
                text.append(' ');
            }
            text.append(token);
        }

        /** Adds a comment, if there is one; returns whether there was. */
        boolean comment(String comment) {
            if (comment == null || comment.trim().isEmpty()) {
                return false;
            }
            String[] words = comment.replace('}', ')').trim().split("\\s+");
            words[0] = "{" + words[0];
            words[words.length - 1] += "}";
            for (String word : words) {
                add(word);
            }
            return true;
        }

        void end() {
            if (text.length() > 0) {
                out.println(text);
                text.setLength(0);
            }
        }
    }
}
