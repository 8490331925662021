/*
 * Part of the stand-in for the app's data server. The tournaments of data/tournaments.json with
 * their games from data/pgns/<id>.pgn, and every answer computed from them: the games, the live
 * status of games, the tournament list, standings, details and the live PGN. A game listed under
 * "live" shows only its first "shown" moves; advance() reveals one more, and the last one brings
 * its "result".
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tourneys {

    private static final List<String> LIST_FIELDS =
            Arrays.asList("id", "name", "status", "slug", "poll", "video", "logo", "web");

    static final class Trn {
        final Map<String, Object> data;
        final List<Pgn> games;
        final Map<Long, Live> live = new HashMap<>();
        long modified;
        long standingsModified;

        Trn(Map<String, Object> data, List<Pgn> games, long modified) {
            this.data = data;
            this.games = games;
            this.modified = modified;
            this.standingsModified = modified;
        }

        String id() {
            return (String) data.get("id");
        }

        String round(Pgn g) {
            return g.tag("Round");
        }
    }

    private static final class Live {
        int shown;
        final String result;
        long modified;

        Live(int shown, String result, long modified) {
            this.shown = shown;
            this.result = result;
            this.modified = modified;
        }
    }

    private final Map<String, Trn> trns = new LinkedHashMap<>();
    private final Object dopoll;
    final long listModified;

    @SuppressWarnings("unchecked")
    Tourneys(File dir) throws IOException {
        File list = new File(dir, "tournaments.json");
        listModified = seconds(list.lastModified());
        Map<String, Object> root = (Map<String, Object>) Json.parse(read(list));
        dopoll = root.get("dopoll");
        for (Object o : (List<Object>) root.get("trns")) {
            Map<String, Object> data = (Map<String, Object>) o;
            File pgn = new File(dir, "pgns/" + data.get("id") + ".pgn");
            Trn t = new Trn(data, Pgn.parseAll(read(pgn)), seconds(pgn.lastModified()));
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("live")).entrySet()) {
                Map<String, Object> l = (Map<String, Object>) e.getValue();
                t.live.put(Long.valueOf(e.getKey()),
                        new Live(((Long) l.get("shown")).intValue(), (String) l.get("result"), t.modified));
            }
            trns.put(t.id(), t);
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static long seconds(long millis) {
        return millis / 1000 * 1000;
    }

    /** The tournament, or a NotFound the server answers with 404. */
    Trn get(String id) {
        Trn t = trns.get(id);
        if (t == null) {
            throw new StandInServer.NotFound("no tournament " + id);
        }
        return t;
    }

    boolean has(String id) {
        return trns.containsKey(id);
    }

    private static int shown(Trn t, Pgn g) {
        Live l = t.live.get(g.id());
        return l == null ? g.moves.size() : l.shown;
    }

    private static String result(Trn t, Pgn g) {
        Live l = t.live.get(g.id());
        if (l == null) {
            return g.tag("Result");
        }
        return l.shown < g.moves.size() ? "*" : l.result;
    }

    private static long modified(Trn t, Pgn g) {
        Live l = t.live.get(g.id());
        return l == null ? t.modified : l.modified;
    }

    /** Reveals one more move of each unfinished live game (of trn, or only game); returns how many. */
    synchronized int advance(String trn, Long game) {
        int count = 0;
        for (Trn t : trns.values()) {
            if (trn != null && !trn.equals(t.id())) {
                continue;
            }
            for (Pgn g : t.games) {
                Live l = t.live.get(g.id());
                if (l == null || l.shown >= g.moves.size() || (game != null && game != g.id())) {
                    continue;
                }
                t.modified = Math.max(seconds(System.currentTimeMillis()), t.modified + 1000);
                l.modified = t.modified;
                if (++l.shown == g.moves.size()) {
                    t.standingsModified = t.modified;
                }
                count++;
            }
        }
        return count;
    }

    /** config/tourney.json: the list fields of each tournament, its number of rounds as g, and dopoll. */
    synchronized Map<String, Object> tourneyList() {
        List<Object> list = new ArrayList<>();
        for (Trn t : trns.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String f : LIST_FIELDS) {
                item.put(f, t.data.get(f));
            }
            item.put("g", (long) ((List<?>) t.data.get("schedule")).size());
            list.add(item);
        }
        return map("trns", list, "dopoll", dopoll);
    }

    /** pgns/<id>.pgn.gz: every game as far as it has been played. */
    synchronized String livePgn(Trn t) {
        StringBuilder out = new StringBuilder();
        for (Pgn g : t.games) {
            out.append(g.text(shown(t, g), result(t, g)));
        }
        return out.toString();
    }

    /** gameendpoint collectionresponse_game: GameCollectionResponse. */
    synchronized Map<String, Object> games(Trn t) {
        List<Object> items = new ArrayList<>();
        for (Pgn g : t.games) {
            String round = t.round(g);
            items.add(map("black", g.tag("Black"), "blackElo", g.tag("BlackElo"), "date", g.tag("Date"),
                    "eco", g.tag("ECO"), "event", g.tag("Event"),
                    "id", key("Game", null, g.id(), key("Round", round, null, null)),
                    "pgn", map("value", g.text(shown(t, g), result(t, g))), "result", result(t, g),
                    "roundId", round, "roundOrdinal", round, "white", g.tag("White"),
                    "whiteElo", g.tag("WhiteElo"), "fcGameId", g.id()));
        }
        return map("items", items);
    }

    /** gameendpoint collectionresponse_livegame: the live games, each keyed under its tournament. */
    synchronized Map<String, Object> liveGames() {
        List<Object> items = new ArrayList<>();
        for (Trn t : trns.values()) {
            for (Pgn g : t.games) {
                if (t.live.containsKey(g.id())) {
                    items.add(map("id", key("LiveGame", null, g.id(), key("Tournament", t.id(), null, null)),
                            "pgn", map("value", g.text(shown(t, g), result(t, g))), "result", result(t, g),
                            "lastModified", String.valueOf(modified(t, g)), "roundId", t.round(g)));
                }
            }
        }
        return map("items", items);
    }

    /**
     * The LiveGameStatus of one game for a client that has its first plies moves and lastMod:
     * status 0 with the moves after plies (numOfPlies is where they start) when anything changed,
     * else status 1.
     */
    synchronized Map<String, Object> status(Trn t, long id, long lastMod, int plies) {
        for (Pgn g : t.games) {
            if (g.id() != id) {
                continue;
            }
            int shown = shown(t, g);
            int from = Math.max(0, Math.min(plies, shown));
            boolean changed = shown > plies || lastMod < modified(t, g);
            List<Object> moves = new ArrayList<>();
            for (int i = from; changed && i < shown; i++) {
                moves.add(map("move", g.moves.get(i), "clock", g.clocks.get(i)));
            }
            String white = g.lastClock(shown, 0);
            String black = g.lastClock(shown, 1);
            return map("wPlayer", player(g, "White"), "bPlayer", player(g, "Black"),
                    "white", g.tag("White"), "black", g.tag("Black"), "moves", String.join(" ", g.movetext(shown, false)),
                    "result", result(t, g),
                    "clocks", white == null || black == null ? null : Arrays.asList(white, black),
                    "lastModified", String.valueOf(modified(t, g)), "lstMoveVo", moves,
                    "numOfPlies", (long) from, "status", changed ? 0L : 1L);
        }
        return null;
    }

    /** gameendpoint collectionresponse_livegamestatusvo: one item per known game of the query. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> statuses(Map<String, Object> query) {
        List<Object> trnCodes = (List<Object>) query.get("trnCodes");
        List<Object> ids = (List<Object>) query.get("fcGameIds");
        List<Object> lastMods = (List<Object>) query.get("lastModifiedFromClient");
        List<Object> plies = (List<Object>) query.get("pliesFromClient");
        List<Object> items = new ArrayList<>();
        for (int i = 0; trnCodes != null && i < trnCodes.size(); i++) {
            Trn t = trns.get((String) trnCodes.get(i));
            long id = Long.parseLong(String.valueOf(ids.get(i)));
            Map<String, Object> status = t == null ? null : status(t, id,
                    Long.parseLong(String.valueOf(lastMods.get(i))), ((Number) plies.get(i)).intValue());
            if (status != null) {
                items.add(map("fcGameId", String.valueOf(id), "liveGameStatus", status));
            }
        }
        return map("items", items);
    }

    /** tournamentendpoint collectionresponse_tournament: CollectionResponse of Tournament. */
    synchronized Map<String, Object> collection() {
        List<Object> items = new ArrayList<>();
        for (Trn t : trns.values()) {
            items.add(map("trnCode", key("Tournament", t.id(), null, null), "trnName", t.data.get("name"),
                    "slug", t.data.get("slug"), "status", t.data.get("status"),
                    "lastModified", String.valueOf(t.modified),
                    "lastModifiedStandings", String.valueOf(t.standingsModified),
                    "scheduleJson", map("value", Json.write(t.data.get("schedule")))));
        }
        return map("items", items);
    }

    /** Points of each player from the finished games of rounds before round (all with null). */
    private static Map<String, Double> scores(Trn t, String round) {
        Map<String, Double> scores = new HashMap<>();
        for (Pgn g : t.games) {
            scores.putIfAbsent(g.tag("White"), 0.0);
            scores.putIfAbsent(g.tag("Black"), 0.0);
            String result = result(t, g);
            if (round != null && Double.parseDouble(t.round(g)) >= Double.parseDouble(round) || "*".equals(result)) {
                continue;
            }
            double white = result.equals("1-0") ? 1 : result.equals("0-1") ? 0 : 0.5;
            scores.merge(g.tag("White"), white, Double::sum);
            scores.merge(g.tag("Black"), 1 - white, Double::sum);
        }
        return scores;
    }

    /** Every player once, with name, fed, rating and fideid, ordered by rating (the seed order). */
    private static List<Map<String, Object>> seeds(Trn t) {
        Map<String, Map<String, Object>> players = new LinkedHashMap<>();
        for (Pgn g : t.games) {
            for (String side : new String[] {"White", "Black"}) {
                players.putIfAbsent(g.tag(side), map("name", g.tag(side), "fed", g.tag(side + "Fed"),
                        "rating", g.tag(side + "Elo"), "fideid", g.tag(side + "FideId")));
            }
        }
        List<Map<String, Object>> seeds = new ArrayList<>(players.values());
        seeds.sort((a, b) -> Integer.compare(rating(b), rating(a)));
        return seeds;
    }

    /** A player's rating as a number, 0 without one. */
    private static int rating(Map<String, Object> player) {
        String rating = (String) player.get("rating");
        return rating == null || !rating.matches("\\d+") ? 0 : Integer.parseInt(rating);
    }

    private static String points(double p) {
        return p == Math.floor(p) ? String.valueOf((long) p) : String.valueOf(p);
    }

    /**
     * tournamentendpoint standings: StandingsGroup whose standings value is the StandingsVO JSON,
     * ranked by points, Buchholz (tb1) and wins (tb2); no standings before the first result.
     */
    synchronized Map<String, Object> standings(Trn t) {
        Map<String, Double> scores = scores(t, null);
        Map<String, Double> buchholz = new HashMap<>();
        Map<String, Long> wins = new HashMap<>();
        String lastRound = null;
        for (Pgn g : t.games) {
            String result = result(t, g);
            if ("*".equals(result)) {
                continue;
            }
            lastRound = t.round(g);
            buchholz.merge(g.tag("White"), scores.get(g.tag("Black")), Double::sum);
            buchholz.merge(g.tag("Black"), scores.get(g.tag("White")), Double::sum);
            wins.merge(result.equals("1-0") ? g.tag("White") : g.tag("Black"), result.contains("/") ? 0L : 1L, Long::sum);
        }
        List<Map<String, Object>> seeds = seeds(t);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : seeds) {
            String name = (String) p.get("name");
            rows.add(map("sNo", String.valueOf(seeds.indexOf(p) + 1), "name", name, "fed", p.get("fed"),
                    "rating", p.get("rating"), "points", points(scores.get(name)),
                    "tb1", points(buchholz.getOrDefault(name, 0.0)), "tb2", String.valueOf(wins.getOrDefault(name, 0L))));
        }
        rows.sort((a, b) -> {
            for (String f : new String[] {"points", "tb1", "tb2"}) {
                int c = Double.compare(Double.parseDouble((String) b.get(f)), Double.parseDouble((String) a.get(f)));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(rating(b), rating(a));
        });
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", String.valueOf(i + 1));
        }
        List<String> linkedTrns = new ArrayList<>();
        List<String> linkedGroups = new ArrayList<>();
        for (Object link : (List<?>) t.data.get("links")) {
            linkedTrns.add((String) link);
            linkedGroups.add((String) get((String) link).data.get("group"));
        }
        return map("groupName", t.data.get("group"), "lastModifiedStandings", String.valueOf(t.standingsModified),
                "linkedGroupNames", String.join(",", linkedGroups), "linkedTrns", String.join(",", linkedTrns),
                "roundId", lastRound == null ? null : key("Round", lastRound, null, null),
                "standings", lastRound == null ? null
                        : map("value", Json.write(map("roundId", lastRound, "lstStandingFields", rows))));
    }

    /**
     * tournamentendpoint tourneydetailsvo: the info HTML, the pairings of each round (players with
     * their points before it) and the schedule, the last two as JSON text.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> details(Trn t) {
        List<Map<String, Object>> seeds = seeds(t);
        Map<String, Map<String, Object>> rounds = new LinkedHashMap<>();
        for (Pgn g : t.games) {
            String round = t.round(g);
            Map<String, Object> r = rounds.computeIfAbsent(round, k -> map("round", k, "pairings", new ArrayList<>()));
            List<Object> pairings = (List<Object>) r.get("pairings");
            Map<String, Double> before = scores(t, round);
            Object[] records = new Object[2];
            for (int side = 0; side < 2; side++) {
                String name = g.tag(side == 0 ? "White" : "Black");
                for (Map<String, Object> p : seeds) {
                    if (p.get("name").equals(name)) {
                        Map<String, Object> record = new LinkedHashMap<>(p);
                        record.put("points", before.get(name));
                        record.put("seedNo", (long) seeds.indexOf(p) + 1);
                        records[side] = record;
                    }
                }
            }
            pairings.add(map("boardNo", (long) pairings.size() + 1, "whiteRecord", records[0],
                    "blackRecord", records[1], "result", result(t, g)));
        }
        return map("info", t.data.get("info"), "pairings", Json.write(new ArrayList<>(rounds.values())),
                "schedule", Json.write(t.data.get("schedule")));
    }

    private static Map<String, Object> player(Pgn g, String side) {
        return map("fed", g.tag(side + "Fed"), "name", g.tag(side), "rating", g.tag(side + "Elo"));
    }

    /** A datastore Key as the clients read it: kind, name or id (a JSON string), parent. */
    static Map<String, Object> key(String kind, String name, Long id, Map<String, Object> parent) {
        return map("appId", "s~stand-in", "complete", Boolean.TRUE, "id", id == null ? null : String.valueOf(id),
                "kind", kind, "name", name, "parent", parent);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
