/*
 * Stand-in for the app's data server, which can't be had here: the Cloud Endpoints the clients in
 * pgnfetcher/ and deviceinfo/ (and the upcoming screens' RecordApi) call, the storage bucket
 * (config/, pgns/, news/) and the legacy live host. It answers from the files in its data folder
 * (see Tourneys for the tournaments), on the JDK's own HTTP server:
 *
 *   /_ah/api/<service>/v1/<REST path>   the endpoints, as root URL + service path + REST path
 *   /storage/<path>                     the bucket: config/tourney.json, config/upcoming.json,
 *                                       pgns/<id>.pgn.gz (computed), other files from data/storage
 *   /legacy/<path>                      the live host: tourney.json, branding/<id>.json (basic auth
 *                                       accepted, not required)
 *   POST /admin/advance[?trn=..&game=..] reveals one more move of the live games
 *   /gift/.., /settings/.., /verify, /reportissue, /sync/..  the gift, settings, verify, report and
 *                                              sync servers (GiftServer)
 *
 * Run: server.StandInServer [port] [dataDir] [advanceSeconds]; port 0 takes a free port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StandInServer {

    /** Answered as 404 with a Google JSON error body, which the clients throw as IOException. */
    static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final File dir;
    private final Tourneys tourneys;
    private final Map<String, Object> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> topics = new HashMap<>();
    private ScheduledExecutorService ticker;
    private final GiftServer gifts = new GiftServer();

    private StandInServer(HttpServer http, File dir) throws IOException {
        this.http = http;
        this.dir = dir;
        this.tourneys = new Tourneys(dir);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        if (args.length > 2) {
            server.advanceEvery(Integer.parseInt(args[2]));
        }
        System.out.println(server.baseUrl());
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer server = new StandInServer(http, dataDir);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (ticker != null) {
            ticker.shutdownNow();
        }
        http.stop(0);
    }

    /** The tournaments the device with this registration token subscribed to. */
    public synchronized Set<String> subscriptions(String regToken) {
        return topics.getOrDefault(regToken, new LinkedHashSet<>());
    }

    /** The query or form fields of each request to a GiftServer path (such as "reportissue"), in order. */
    public List<Map<String, String>> received(String path) {
        return gifts.received(path);
    }

    private void advanceEvery(int seconds) {
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> tourneys.advance(null, null), seconds, seconds, TimeUnit.SECONDS);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < seg.length; i++) {
                seg[i] = URLDecoder.decode(seg[i], "UTF-8");
            }
            String rest = String.join("/", Arrays.copyOfRange(seg, 1, seg.length));
            if (seg[0].equals("_ah") && seg.length > 4 && seg[1].equals("api")) {
                Object answer = api(ex, seg[2], Arrays.copyOfRange(seg, 4, seg.length));
                send(ex, answer == null ? 204 : 200, "application/json; charset=UTF-8",
                        answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8), 0, false);
            } else if (seg[0].equals("storage")) {
                storage(ex, rest);
            } else if (seg[0].equals("legacy")) {
                file(ex, rest.equals("tourney.json") ? null : new File(dir, "legacy/" + rest));
            } else if (seg[0].equals("admin") && rest.equals("advance")) {
                Map<String, String> q = query(ex);
                int count = tourneys.advance(q.get("trn"), q.containsKey("game") ? Long.valueOf(q.get("game")) : null);
                send(ex, 200, "application/json", Json.write(Tourneys.map("advanced", (long) count)).getBytes(), 0, false);
            } else if (GiftServer.serves(String.join("/", seg))) {
                Map<String, String> fields = query(ex);
                fields.putAll(form(ex));
                Object answer = gifts.answer(String.join("/", seg), fields);
                send(ex, 200, "application/json", answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8), 0, false);
            } else {
                throw new NotFound("no such path");
            }
        } catch (NotFound e) {
            String error = Json.write(Tourneys.map("error", Tourneys.map("code", 404L, "message", e.getMessage())));
            send(ex, 404, "application/json", error.getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 0, false);
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Object api(HttpExchange ex, String service, String[] p) throws IOException {
        switch (service + "/" + p[0]) {
            case "gameendpoint/collectionresponse_game":
                return tourneys.games(tourneys.get(p[1]));
            case "gameendpoint/collectionresponse_livegame":
                return tourneys.liveGames();
            case "gameendpoint/livegamestatus": {
                Object status = tourneys.status(tourneys.get(p[1]), Long.parseLong(p[2]), Long.parseLong(p[3]),
                        Integer.parseInt(p[4]));
                if (status == null) {
                    throw new NotFound("no game " + p[2]);
                }
                return status;
            }
            case "gameendpoint/collectionresponse_livegamestatusvo":
                return tourneys.statuses((Map<String, Object>) body(ex));
            case "tournamentendpoint/collectionresponse_tournament":
                return tourneys.collection();
            case "tournamentendpoint/tourneydetailsvo":
                return tourneys.details(tourneys.get(p[1]));
            case "tournamentendpoint/standings":
                return tourneys.standings(tourneys.get(p[1]));
            case "newsendpoint/newsmetacollection":
                return news(p[1], Boolean.parseBoolean(p[2]), ex.getRequestHeaders().getFirst("Host"));
            case "deviceinfoendpoint/deviceinfo": {
                Map<String, Object> info = (Map<String, Object>) body(ex);
                synchronized (this) {
                    devices.put(String.valueOf(info.get("deviceRegistrationID")), info);
                }
                return info;
            }
            case "deviceinfoendpoint/subscribeToTourney":
                if (!tourneys.has(p[3])) {
                    throw new NotFound("no tournament " + p[3]);
                }
                synchronized (this) {
                    topics.computeIfAbsent(p[2], k -> new LinkedHashSet<>()).add(p[3]);
                }
                return null;
            case "recordapi/record":
                for (Map<String, Object> event : upcoming()) {
                    if (event.get("id").equals(p[1])) {
                        return Tourneys.map("id", p[1], "playersJson", Json.write(event.get("players")),
                                "scheduleJson", Json.write(event.get("schedule")));
                    }
                }
                throw new NotFound("no event " + p[1]);
            default:
                throw new NotFound("no endpoint " + service + "/" + p[0]);
        }
    }

    /** getPage: articles newer than pageId (isSinceId), else up to 10 older ones; newest first. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> news(String pageId, boolean since, String host) throws IOException {
        long page = Long.parseLong(pageId);
        List<Map<String, Object>> all = (List<Map<String, Object>>) Json.parse(Tourneys.read(new File(dir, "news.json")));
        all.sort(Comparator.comparing((Map<String, Object> a) -> Long.valueOf((String) a.get("timestamp"))).reversed());
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> a : all) {
            long ts = Long.parseLong((String) a.get("timestamp"));
            if (since ? ts > page : (page < 0 || ts < page) && items.size() < 10) {
                Object thumb = a.remove("thumbnail");
                a.put("thumbnailUrl", thumb == null ? null : "http://" + host + "/storage/news/" + thumb);
                items.add(a);
            }
        }
        return Tourneys.map("items", items);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> upcoming() throws IOException {
        return (List<Map<String, Object>>) Json.parse(Tourneys.read(new File(dir, "upcoming.json")));
    }

    private void storage(HttpExchange ex, String path) throws IOException {
        if (path.equals("config/upcoming.json")) {
            List<Map<String, Object>> events = upcoming();
            for (Map<String, Object> event : events) {
                event.remove("players");
                event.remove("schedule");
            }
            answer(ex, Json.write(events).getBytes(StandardCharsets.UTF_8), "application/json",
                    new File(dir, "upcoming.json").lastModified(), false);
        } else if (path.equals("config/tourney.json") || path.equals("config/tourney-dev.json")) {
            file(ex, null);
        } else if (path.startsWith("pgns/") && path.matches(".*\\.pgn(\\.gz)?")) {
            Tourneys.Trn t = tourneys.get(path.substring(5).replaceFirst("\\.pgn(\\.gz)?$", ""));
            String pgn;
            long modified;
            synchronized (tourneys) {
                pgn = tourneys.livePgn(t);
                modified = t.modified;
            }
            answer(ex, pgn.getBytes(StandardCharsets.UTF_8), "application/x-chess-pgn", modified, path.endsWith(".gz"));
        } else {
            file(ex, new File(dir, "storage/" + path));
        }
    }

    /** A data file as it is, or (null) the computed tourney.json, with Last-Modified. */
    private void file(HttpExchange ex, File f) throws IOException {
        if (f == null) {
            answer(ex, Json.write(tourneys.tourneyList()).getBytes(StandardCharsets.UTF_8), "application/json",
                    tourneys.listModified, false);
        } else if (f.getPath().contains("..") || !f.isFile()) {
            throw new NotFound("no file " + f.getName());
        } else {
            String type = f.getName().endsWith(".json") ? "application/json"
                    : f.getName().endsWith(".png") ? "image/png" : "text/html; charset=UTF-8";
            answer(ex, Files.readAllBytes(f.toPath()), type, f.lastModified(), false);
        }
    }

    /** 304 when If-Modified-Since is not older than modified (in seconds), else the body. */
    private void answer(HttpExchange ex, byte[] body, String type, long modified, boolean gzip) throws IOException {
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && Tourneys.seconds(modified)
                <= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()) {
            send(ex, 304, null, null, modified, false);
            return;
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        send(ex, 200, type, body, modified, gzip && accept != null && accept.contains("gzip"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, long modified, boolean gzip)
            throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (modified > 0) {
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                    Locale.US).format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        }
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Object body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return Json.parse(bytes.toString("UTF-8"));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return fields(ex.getRequestURI().getRawQuery());
    }

    /** The fields of a form posted as application/x-www-form-urlencoded. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(bytes);
        return fields(bytes.size() == 0 ? null : bytes.toString("UTF-8"));
    }

    private static Map<String, String> fields(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }
}
