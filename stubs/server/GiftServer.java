/*
 * Stand-in for the app's gift server, its remote settings host, its purchase-verify server, its
 * issue-report server and its sync server (none can be had here), served by StandInServer under its base URL, which the
 * server setting gives the app:
 *
 *   GET  /gift/rewards?emailId=..&oAuth=..     the user's rewards; an ID token naming emailId gets a
 *                                              session token (status 200, in data)
 *   GET  /gift/rewards?emailId=..&jwtToken=..  the same with that session token; one this server did
 *                                              not issue for emailId gets status 202
 *   POST /gift/purchase, /gift/sync            a gift bought for a friend, a user's own purchases: kept
 *   GET  /settings/getsettings?token=..&packageName=..&emailId=..  the app's settings for that user
 *   GET  /verify?..                            purchase verification: with no store to ask, it refuses
 *                                              every purchase (code 2)
 *   POST /reportissue                          a user's report of a problem: kept
 *   POST /sync/device, /sync/settings, /sync/tournament  a user's device, notification settings and
 *                                              tourney choices (SyncClient): kept
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class GiftServer {
    /** Session tokens issued, with the e-mail each was issued to. */
    private final Map<String, String> sessions = new HashMap<>();
    /** What was posted or asked, by path, in order. */
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    static boolean serves(String path) {
        return path.startsWith("gift/") || path.equals("settings/getsettings") || path.equals("verify")
                || path.equals("reportissue") || path.startsWith("sync/");
    }

    /** The JSON answer to path with the query or form fields; null for an empty 200. */
    synchronized Object answer(String path, Map<String, String> fields) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(fields);
        switch (path) {
            case "gift/rewards":
                return rewards(fields);
            case "gift/purchase":
            case "gift/sync":
            case "reportissue":
            case "sync/device":
            case "sync/settings":
            case "sync/tournament":
                return null;
            case "settings/getsettings":
                if (!fields.getOrDefault("emailId", "").equals(idTokenEmail(fields.get("token")))) {
                    throw new StandInServer.NotFound("no settings without a token of the user");
                }
                return Tourneys.map("packageName", fields.get("packageName"), "emailId", fields.get("emailId"),
                        "settings", new HashMap<String, Object>());
            case "verify":
                return Tourneys.map("code", 2L, "message", "not verified: there is no store to ask");
            default:
                throw new StandInServer.NotFound("no such path");
        }
    }

    synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private Map<String, Object> rewards(Map<String, String> fields) {
        String email = fields.get("emailId");
        String session = fields.get("jwtToken");
        long status;
        if (session == null && email != null && email.equals(idTokenEmail(fields.get("oAuth")))) {
            session = UUID.randomUUID().toString();
            sessions.put(session, email);
            status = 200;
        } else {
            status = session != null && email != null && email.equals(sessions.get(session)) ? 200 : 202;
        }
        // Gifts arrive encrypted for the real server, so none can be read back here as a reward.
        return Tourneys.map("myBean", Tourneys.map("status", status, "data", status == 200 ? session : null),
                "rewardList", new ArrayList<Object>());
    }

    /** The e-mail an unsigned stand-in ID token (header.claims.) names, or null. */
    @SuppressWarnings("unchecked")
    private static String idTokenEmail(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            Object claims = Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims instanceof Map ? (String) ((Map<String, Object>) claims).get("email") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
