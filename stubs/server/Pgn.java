/*
 * Part of the stand-in for the app's data server. One game read from a PGN data file: its tags,
 * its moves (SAN) with the clock comment after each, written back out up to a given ply.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pgn {

    private static final Pattern TAG = Pattern.compile("^\\[(\\w+)\\s+\"(.*)\"\\]$");
    private static final Pattern CLOCK = Pattern.compile("\\[%clk\\s+([0-9:]+)\\]");

    final Map<String, String> tags = new LinkedHashMap<>();
    final List<String> moves = new ArrayList<>();
    final List<String> clocks = new ArrayList<>();

    String tag(String name) {
        return tags.get(name);
    }

    long id() {
        return Long.parseLong(tags.get("FCGameId"));
    }

    static List<Pgn> parseAll(String text) {
        List<Pgn> games = new ArrayList<>();
        Pgn game = null;
        StringBuilder movetext = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            Matcher m = TAG.matcher(line.trim());
            if (m.matches()) {
                if (game == null || movetext.length() > 0) {
                    finish(game, movetext);
                    game = new Pgn();
                    games.add(game);
                }
                game.tags.put(m.group(1), m.group(2));
            } else if (game != null) {
                movetext.append(line).append(' ');
            }
        }
        finish(game, movetext);
        return games;
    }

    private static void finish(Pgn game, StringBuilder movetext) {
        if (game == null) {
            return;
        }
        String s = movetext.toString();
        movetext.setLength(0);
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '{') {
                int end = s.indexOf('}', i);
                Matcher m = CLOCK.matcher(s.substring(i, end));
                if (m.find() && !game.moves.isEmpty()) {
                    game.clocks.set(game.moves.size() - 1, m.group(1));
                }
                i = end + 1;
            } else {
                int end = i;
                while (end < s.length() && !Character.isWhitespace(s.charAt(end)) && s.charAt(end) != '{') {
                    end++;
                }
                String token = s.substring(i, end).replaceFirst("^\\d+\\.+", "");
                i = end;
                if (token.matches("1-0|0-1|1/2-1/2|\\*")) {
                    break;
                }
                if (!token.isEmpty() && !token.startsWith("$")) {
                    game.moves.add(token);
                    game.clocks.add(null);
                }
            }
        }
    }

    /** The last clock of white (side 0) or black (side 1) among the first plies moves. */
    String lastClock(int plies, int side) {
        for (int i = plies - 1; i >= 0; i--) {
            if (i % 2 == side && clocks.get(i) != null) {
                return clocks.get(i);
            }
        }
        return null;
    }

    /** The first plies moves, each with its number (white's) and, when withClocks, its clock comment. */
    List<String> movetext(int plies, boolean withClocks) {
        List<String> units = new ArrayList<>();
        for (int i = 0; i < plies; i++) {
            String unit = (i % 2 == 0 ? (i / 2 + 1) + ". " : "") + moves.get(i);
            units.add(withClocks && clocks.get(i) != null ? unit + " {[%clk " + clocks.get(i) + "]}" : unit);
        }
        return units;
    }

    /** The game as PGN text with its first plies moves and the given result. */
    String text(int plies, String result) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : tags.entrySet()) {
            String value = e.getKey().equals("Result") ? result : e.getValue();
            out.append('[').append(e.getKey()).append(" \"").append(value).append("\"]\n");
        }
        out.append('\n');
        List<String> units = movetext(plies, true);
        units.add(result);
        StringBuilder line = new StringBuilder();
        for (String unit : units) {
            if (line.length() > 0 && line.length() + unit.length() >= 80) {
                out.append(line).append('\n');
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(unit);
        }
        return out.append(line).append("\n\n").toString();
    }
}
