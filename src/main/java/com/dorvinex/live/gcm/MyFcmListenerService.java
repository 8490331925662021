/*
 * Receives Firebase Cloud Messaging data messages and turns them into Android notifications or
 * local setting changes. onMessageReceived takes the "message" entry, handleMessage parses it as
 * JSON and switches on its integer "type" to a handler for new tournaments, game results, round
 * starts, new moves, interesting games and broadcast texts, or to calls that reset themes and
 * board settings. The handlers read user choices from the default SharedPreferences and tourney
 * state from TourneyRepository and the cached "fctrn" file. They then build PendingIntents and a
 * notification through one of the three show methods. Game and move notifications take their ids
 * from hashCodes of the tourney code plus game id, so later messages for the same game replace
 * earlier ones.
 */
package com.dorvinex.live.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chess.common.config.AppConfig;
import chess.common.config.TourneyStatus;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dorvinex.common.controller.SquareUtil;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.common.ui.shareboard.ShareBoardVO;
import com.dorvinex.common.util.BoardSettingsUtil;
import com.dorvinex.common.util.PushMessageHandler;
import com.dorvinex.common.util.PrefsUtil;
import com.dorvinex.common.util.TextUtil;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.db.TourneyRow;
import com.dorvinex.live.db.TourneyRepository;
import com.dorvinex.live.sync.SettingsSyncService;
import com.dorvinex.live.ui.AnalysisBoardActivity;
import com.dorvinex.live.ui.ShareBoardActivity;
import com.dorvinex.live.ui.TabActivity;
import com.dorvinex.live.ui.TourneyNotificationDialogFragment;
import com.dorvinex.live.ui.TourneyFileHelper;
import com.dorvinex.live.util.AnalyticsHelper;
import com.dorvinex.live.util.ThemeUtil;
import com.dorvinex.live.util.TourneyListLoader;
import com.dorvinex.live.vo.NotifVO;
import com.dorvinex.live.vo.TourneyConfig;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler passes one of the type constants below as the notification channel id, and
 * onNewToken starts a settings sync whenever Firebase issues a new registration token.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Used only for broadcast (type 99) notification ids, so each broadcast gets its own id and
     * does not replace an earlier one, barring a rare collision.
     */
    Random random = new Random();
    /**
     * The prefix is prepended to every type constant, and each constant is handed to
     * NotificationCompat.Builder as a channel id; showMoveNotification always uses newMoveType.
     */
    private static final String messagePrefix = new String(AppConfig.CHANNEL_PREFIX);
    public static final String broadcastType = messagePrefix + "genbro";
    public static final String gameResultType = messagePrefix + "gameres";
    public static final String newTournamentType = messagePrefix + "newtrn";
    public static final String newMoveType = messagePrefix + "newmove";
    public static final String roundStartType = messagePrefix + "rousta";
    public static final String interestingGameType = messagePrefix + "intgm";

    /**
     * fcGameId is the request code and FLAG_UPDATE_CURRENT is set, so a second notification for
     * the same game reuses this PendingIntent with its extras replaced by the newest ones. Callers
     * pass downloadPgn as true when the message carried no notation, and source records which
     * handler built the intent ("newmove", "gameresult" or "interesting").
     */
    private PendingIntent createAnalysisIntent(String trnCode, int fcGameId, String pgn, boolean downloadPgn,
                                               int notifId, String source) {
        Intent intent = new Intent(this, AnalysisBoardActivity.class);
        intent.putExtra("fcGameId", fcGameId);
        intent.putExtra("id", trnCode);
        intent.putExtra("pgn", pgn);
        intent.putExtra("dwpgn", downloadPgn);
        intent.putExtra("poll", 10000);
        // CLEAR_TOP brings an existing AnalysisBoardActivity forward instead of stacking a second
        // copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notifid", notifId);
        intent.putExtra("trnstatus", 1);
        intent.putExtra("src", source);
        return PendingIntent.getActivity(this, fcGameId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The "disable_notification_pref" action is delivered to MyFcmActionListenerService;
     * FLAG_ONE_SHOT means this PendingIntent can be sent only once.
     */
    private PendingIntent createDisableNotificationIntent() {
        Intent intent = new Intent("disable_notification_pref", null, this, MyFcmActionListenerService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Opens the broadcast's "action" string as a URI through any app that handles ACTION_VIEW for
     * it.
     */
    private PendingIntent createViewUrlIntent(String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action));
        return PendingIntent.getActivity(this, 0, intent, 0);
    }


    /**
     * Builds the share action from a Gson-parsed GameResult. colorIndex fills the same
     * ShareBoardVO slot that the legacy variant fills with pID. The request code is fcGameId, like
     * the analysis intent, but the two target different activities, so they stay separate
     * PendingIntents.
     */
    private PendingIntent createShareBoardIntent(NotifVO.GameResult gameResult, int notifId, int sqHighlight, boolean flip, int colorIndex) {

        String white = gameResult.getWhite();
        String black = gameResult.getBlack();
        String result = gameResult.getResult();

        // getLastMove is narrowed to a char; the value 0 means no move is passed on, and both
        // square arrays keep their {-1, -1} defaults.
        char lastMove = (char) gameResult.getLastMove();
        String whiteFed = gameResult.getWhiteFed();
        String blackFed = gameResult.getBlackFed();
        String whiteElo = gameResult.getWhiteElo();
        String blackElo = gameResult.getBlackElo();
        int fcGameId = gameResult.getFcGameId();

        Intent intent = new Intent(this, ShareBoardActivity.class);
        String shareText = buildShareText(white, black, result);
        intent.putExtra("notifid", notifId);
        intent.putExtra("share_text", shareText);

        String fen = gameResult.getFen();

        int[] fromSquare = new int[]{-1, -1};
        int[] toSquare = new int[]{-1, -1};


        if (lastMove != 0) {
            // The results of chesspresso.move.a.e and .r are kept as from and to, then mapped by
            // SquareUtil.toCoordinates, which takes the flip flag into account.
            int from = chesspresso.move.a.e(lastMove);
            int to = chesspresso.move.a.r(lastMove);
            fromSquare = SquareUtil.toCoordinates(from, flip);
            toSquare = SquareUtil.toCoordinates(to, flip);
        }

        String[] players = new String[]{white, black};
        // The countries array is created with two null entries and is never filled here.
        String[] countries = new String[2];
        String[] fed = new String[]{whiteFed, blackFed};
        String[] elo = new String[]{whiteElo, blackElo};
        ShareBoardVO shareBoardVO = new ShareBoardVO(fen, flip, fromSquare, toSquare,
                colorIndex, players, result, countries, fed, elo, sqHighlight);
        intent.putExtra("share_board_vo", shareBoardVO);

        PendingIntent shareBoardIntent = PendingIntent.getActivity(this, fcGameId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return shareBoardIntent;
    }


    /**
     * Same layout as createShareBoardIntent but with the fields passed one by one.
     * handleGameResultNotification passes its piece color index as pID, which lands in the slot
     * that createShareBoardIntent fills with colorIndex.
     */
    @Deprecated
    private PendingIntent createLegacyShareBoardIntent(String white, String black, String result, String fen,
                                                       char lastMove, boolean flip, int pID, int fcGameId, int notifId,
                                                       String whiteFed, String blackFed, int sqHighlight,
                                                       String whiteElo, String blackElo) {

        Intent intent = new Intent(this, ShareBoardActivity.class);
        String shareText = buildShareText(white, black, result);
        intent.putExtra("share_text", shareText);

        int[] fromSquare = new int[]{-1, -1};
        int[] toSquare = new int[]{-1, -1};
        if (lastMove != 0) {
            int from = chesspresso.move.a.e(lastMove);
            int to = chesspresso.move.a.r(lastMove);
            fromSquare = SquareUtil.toCoordinates(from, flip);
            toSquare = SquareUtil.toCoordinates(to, flip);
        }
        String[] players = new String[]{white, black};
        String[] countries = new String[2];
        String[] fed = new String[]{whiteFed, blackFed};
        String[] elo = new String[]{whiteElo, blackElo};
        ShareBoardVO shareBoardVO = new ShareBoardVO(fen, flip, fromSquare, toSquare,
                pID, players, result, countries, fed, elo, sqHighlight);
        intent.putExtra("share_board_vo", shareBoardVO);
        intent.putExtra("notifid", notifId);

        PendingIntent shareBoardIntent = PendingIntent.getActivity(this, fcGameId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return shareBoardIntent;
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP routes the tap into a running TabActivity rather than
     * starting a new one, and the extras tell it that the launch came from a notification.
     */
    private PendingIntent createTabIntent(int notifId) {

        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("fromNotification", true);
        intent.putExtra("notifid", notifId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Called after type 3 messages, so the "livegamelisttimestamp" key is absent the next time it
     * is read.
     */
    private void clearLastFetchTimestamp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("livegamelisttimestamp");
        PrefsUtil.save(editor);
    }


    /**
     * Finished games get a draw or winner title; otherwise pID picks the side that moved. For
     * example, pID 1, moveNumber 23 and move "Nf6" give the black player's name and "23... Nf6",
     * while pID 0 with "e4" gives "23. e4".
     */
    private String buildMoveNotificationTitle(int pID, int moveNumber, String move, String white, String black, String result) {
        if ("1/2-1/2".equals(result)) {
            return getString(R.string.move_notification_title_draw);
        } else if ("1-0".equals(result)) {
            return getString(R.string.move_notification_title_won, white);
        } else if ("0-1".equals(result)) {
            return getString(R.string.move_notification_title_won, black);
        } else {
            String player = pID == 0 ? white : black;
            return getString(R.string.move_notification_title, player, moveNumber + (pID == 0 ? ". " : "... ") + move);
        }
    }

    /**
     * Starts with colorAccent and switches to notification_icon_green once any entry of "trns" has
     * status 1, stopping at the first match. A JSONException can only be thrown before green is
     * set, so a malformed array yields colorAccent.
     */
    private int getTourneyNotificationColor(JSONObject data) {

        int color = R.color.colorAccent;
        try {
            if (!data.has("trns")) {
                return color;
            }
            JSONArray array = data.getJSONArray("trns");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObj = array.getJSONObject(i);
                if (jObj.has("status") && 1 == jObj.getInt("status")) {
                    color = R.color.notification_icon_green;
                    break;
                }
            }
        } catch (JSONException e) {
        }
        return color;
    }

    /**
     * Returns {status, notifyType} of the stored row for the code, or null when none exists;
     * callers treat null as status 0 and notifyType 0.
     */
    private int[] lookupTourneyIds(String trnCode) {
        TourneyRepository tourneyRepository = new TourneyRepository();
        TourneyRow tourneyRow = tourneyRepository.findByCode(trnCode, this);

        if (tourneyRow != null) {
            return new int[]{tourneyRow.status, tourneyRow.notifyType};
        }
        return null;
    }

    /**
     * Produces "White result Black". A formatted white name longer than 15 characters is cut to
     * its first 12 plus an ellipsis, so a 20-character name becomes 13 characters; the black name
     * is never shortened.
     */
    private String buildShareText(String white, String black, String result) {

        white = TextUtil.formatPlayerName(white);
        if (white.length() > 15) {
            white = white.substring(0, 12) + "\u2026"; //ellipsis
        }

        black = TextUtil.formatPlayerName(black);
        // A draw is shown as a single half sign, so "1/2-1/2" gives "White ½ Black".
        if ("1/2-1/2".equals(result)) {
            result = "\u00bd"; //half character
        }
        StringBuilder sb = new StringBuilder();
        sb.append(white);
        sb.append(' ');
        sb.append(result);
        sb.append(' ');
        sb.append(black);

        String shareText = sb.toString();
        return shareText;
    }


    /**
     * getJSONObject throws JSONException when "gameResult" is missing, and that exception reaches
     * onMessageReceived.
     */
    private void handleGameResult(JSONObject jObj, String channelId) throws JSONException {

        JSONObject gameResultObj = jObj.getJSONObject("gameResult");
        if (gameResultObj != null) {
            handleGameResultNotification(gameResultObj, channelId);
        }
    }


    /**
     * Handles type 99 broadcasts. "title", "msg" and "id" are required, and a missing one throws
     * JSONException. Ids already shown are kept as a JSON array string under "gcm_message_id", so
     * a redelivered message with a known id is dropped.
     */
    private void handleMessageNotification(JSONObject jObj, String channelId) throws JSONException {

        String title = jObj.getString("title");
        String message = jObj.getString("msg");
        String id = jObj.getString("id");
        String savedMsgId = null;
        boolean idPresent = false;
        String action = jObj.optString("action");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        savedMsgId = prefs.getString("gcm_message_id", null);
        JSONArray arr = null;
        // A stored value that is not a JSON array makes new JSONArray throw, which ends this
        // message in onMessageReceived.
        if (!TextUtils.isEmpty(savedMsgId)) {
            arr = new JSONArray(savedMsgId);
            for (int i = 0; i < arr.length(); i++) {
                String existingId = arr.getString(i);
                if (id.equals(existingId)) {
                    idPresent = true;
                    break;
                }
            }
        }
        // The id is saved before the time window is checked, so a message suppressed by "mins" is
        // still recorded and is not shown if it arrives again.
        if (!idPresent) {
            if (arr == null) {
                arr = new JSONArray();
            }
            arr.put(id.toString());
            savedMsgId = arr.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_message_id", savedMsgId);
            PrefsUtil.save(editor);
            int notifId = random.nextInt();
            PendingIntent viewIntent = null;
            // An empty "action" opens the app's tabs; any other value is opened as a URI.
            if (TextUtils.isEmpty(action)) {
                viewIntent = createTabIntent(notifId);
            } else {
                viewIntent = createViewUrlIntent(action);
            }
            boolean canShow = true;
            boolean hasDeliveryTimeConstraint = jObj.has("mins");
            long lastSyncTs = MyApplication.lastSyncTimestamp;
            if (hasDeliveryTimeConstraint) {
                // With "mins" present, the message is shown only if a sync has happened and it was
                // no more than mins minutes ago. For example, mins 30 gives 1,800,000 ms, and a
                // last sync 40 minutes ago (2,400,000 ms) suppresses it.
                if (lastSyncTs <= 0 || ((System.currentTimeMillis() - lastSyncTs) > jObj.getInt("mins") * 60 * 1000)) {
                    canShow = false;
                }
            }
            if (canShow) {
                showNotification(title, message, false, viewIntent, R.color.colorAccent,
                        notifId, channelId, 0);
                // The values line up with the keys by position; 99 is the message type and 0 the
                // status.
                String[] keys = {"id", "type", "action", "status", "notifid"};
                Object[] values = {id, 99,
                        action, 0, notifId};
                AnalyticsHelper.logEvent(getApplicationContext(), "FCM", keys, values);
            }
        }
    }


    /**
     * Parses the whole raw message again with Gson instead of using the JSONObject, then hands its
     * gameResult and title to showInterestingGame.
     */
    private void handleInterestingGame(String message) {
        Gson gson = new Gson();
        NotifVO.GameMessage gameMessage = gson.fromJson(message, NotifVO.GameMessage.class);
        if (gameMessage != null) {
            NotifVO.GameResult gameResult = gameMessage.gameResult;
            showInterestingGame(gameResult, interestingGameType, gameMessage.getTitle());
        }
    }

    /**
     * A null message (the data had no "message" key) is ignored, and a missing "type" throws
     * JSONException. Type codes not listed in the switch fall through and do nothing.
     */
    private void handleMessage(String message) throws JSONException {

        if (message == null) {
            return;
        }
        JSONObject jObj = new JSONObject(message);
        int type = jObj.getInt("type");
        // message type codes as sent by the server
        switch (type) {
            case 1:
                handleNewTournament(jObj, newTournamentType);
                break;
            case 3:
                // handleDone runs before the list timestamp is cleared.
                handleDone(jObj);
                clearLastFetchTimestamp();
                break;
            case 4:
                handleGameResult(jObj, gameResultType);
                break;
            case 5:
                handleRoundNotification(jObj, roundStartType);
                break;
            case 6:
                handleNewMove(jObj);
                break;
            case 7:
                handleInterestingGame(message);
                break;
            case 94:
                ThemeUtil.resetThemes(getApplicationContext());
                break;
            case 95:
                ThemeUtil.updateThemeStatus(getApplicationContext());
                break;
            case 96:
                BoardSettingsUtil.resetPieceSettings(getApplicationContext());
                break;
            case 97:
                BoardSettingsUtil.resetBoardSettings(getApplicationContext());
                break;
            case 98:
                PushMessageHandler dlg = new PushMessageHandler(getApplicationContext(), null);
                dlg.handle(jObj);
                break;
            case 99:
                handleMessageNotification(jObj, broadcastType);
                break;
        }
    }

    /**
     * Acts only when the "mknnm" preference is true, and it defaults to false. The "cplmm" local
     * broadcast is sent before any field is read, so in-app receivers get it even if a later
     * required field is missing and throws.
     */
    private void handleNewMove(JSONObject jObj) throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enabled = prefs.getBoolean("mknnm", false);
        if (enabled) {
            JSONObject newMoveData = jObj.getJSONObject("newmove");
            if (newMoveData != null) {
                Intent intent = new Intent("cplmm");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                String trnCode = newMoveData.getString("tid");
                int fcGameId = newMoveData.getInt("fcGameId");
                int pID = newMoveData.getInt("who");
                int moveNumber = newMoveData.getInt("mn");
                String move = newMoveData.getString("m");
                String hName = newMoveData.getString("w");
                String aName = newMoveData.getString("b");
                String result = newMoveData.optString("r");
                // optString returns an empty string for a missing "r", which is replaced with "*"
                // so the PGN, subtitle and title treat the game as still running.
                if (result == null || result.length() == 0) {
                    result = "*";
                }
                String eco = newMoveData.optString("e");
                String timeControl = newMoveData.optString("t");
                String date = newMoveData.optString("d");
                String notation = newMoveData.optString("n");
                String round = newMoveData.optString("rd");
                String startingFen = newMoveData.optString("f");
                String eloWhite = newMoveData.optString("we");
                String eloBlack = newMoveData.optString("be");
                String fedWhite = newMoveData.optString("wf");
                String fedBlack = newMoveData.optString("bf");
                // optInt gives 0 when "lm" is absent, which reaches createBoardBitmap as the char
                // 0.
                char lastMove = (char) newMoveData.optInt("lm");

                // When the message carries no notation, downloadPgn is set on the analysis intent.
                boolean notationMissing = TextUtils.isEmpty(notation);
                PGN pgnVO = new PGN();
                pgnVO.white = hName;
                pgnVO.black = aName;
                pgnVO.result = result;
                pgnVO.round = round;
                pgnVO.eco = eco;
                pgnVO.timeControl = timeControl;
                pgnVO.date = date;
                pgnVO.notation = notation;
                pgnVO.fcGameId = fcGameId;
                pgnVO.notation = notation;
                pgnVO.eloWhite = eloWhite;
                pgnVO.eloBlack = eloBlack;
                pgnVO.whiteFed = fedWhite;
                pgnVO.blackFed = fedBlack;

                hName = TextUtil.formatPlayerName(hName);
                aName = TextUtil.formatPlayerName(aName);
                // For example, round "5" and no result give "(5) White * Black", using the
                // formatted names; the PGN keeps the raw names assigned above.
                String subtitle = "(" + round + ") " + hName + " " + result + " " + aName;
                String pgn = pgnVO.formatPGN(pgnVO);
                String title = buildMoveNotificationTitle(pID, moveNumber, move, hName, aName, result);

                // "key_color" is stored as a string and parsed as an integer, with 7 as the
                // default.
                String colorIndex = prefs.getString("key_color", String.valueOf(7));
                int pieceColor = Integer.parseInt(colorIndex);

                Bitmap boardBitmap = AnalyticsHelper.createBoardBitmap(R.layout.layout_notif_board, this, startingFen, lastMove, pieceColor);

                // Built from the same concatenation as the game-result id, e.g. trnCode "abc" and
                // fcGameId 12 both hash "abc12", so a later result notification for the game
                // replaces this move notification.
                int notifId = (trnCode + fcGameId).hashCode();
                // The dgt_clock sound plays only when "mknnms" is true; otherwise soundRes 0
                // leaves the notification without a custom sound.
                showMoveNotification(title, subtitle, createAnalysisIntent(trnCode, fcGameId, pgn, notationMissing, notifId, "newmove"),
                        R.color.colorAccent, notifId, boardBitmap, prefs.getBoolean("mknnms", false) ? R.raw.dgt_clock : 0);
            }
        }
    }

    /**
     * Handles type 1. It acts only when "ts" is newer than the stored "last_fetch_ts" (default 0),
     * then removes that key, so the next comparison is against 0. A message with "ro" skips any
     * notification but still reaches handleDone.
     */
    private void handleNewTournament(JSONObject jObj, String channelId) throws JSONException {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastSyncTs = prefs.getLong("last_fetch_ts", 0);
        long ts = jObj.getLong("ts");

        // only act on messages newer than the last fetch
        if (ts > lastSyncTs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("last_fetch_ts");
            PrefsUtil.save(editor);
            boolean actionFlag = prefs.getBoolean("action_flag_notif", true);

            if (!jObj.has("ro")) {
                // "key_notification" selects the mode. "2" shows nothing, "1" shows every new
                // tournament with an optional sound, and any other value, including the default
                // "0", goes through the favourite-country filter in notifyNewTournament.
                String value = prefs.getString("key_notification", "0");
                if (!"2".equals(value)) {
                    if (jObj.has("trn")) {
                        String trnCode = jObj.getString("trn");
                        int color = getTourneyNotificationColor(jObj);
                        if ("1".equals(value)) {
                            // Sound code "0" in the sound preference set stands for new-tournament
                            // notifications.
                            boolean soundOn = isSoundEnabled("0");
                            int soundRes = soundOn ? R.raw.round_start : 0;
                            // The id depends only on the tourney code, so a repeat announcement
                            // for the same tourney replaces the earlier one.
                            int notifyId = ("1000" + trnCode).hashCode();
                            showNotification(getString(R.string.new_tournament_added),
                                    trnCode, actionFlag, createTabIntent(notifyId), color, notifyId, channelId, soundRes);

                            String[] keys = {"type", "status", "trn", "notifid"};
                            Object[] values = {1, 0, trnCode, notifyId};
                            AnalyticsHelper.logEvent(getApplicationContext(), "FCM", keys, values);
                        } else {
                            notifyNewTournament(jObj, prefs, trnCode, color, channelId);
                        }
                    }
                }
            }
            handleDone(jObj);
        }
    }

    /**
     * Handles type 5. It needs a non-blank cached "fctrn" file that Gson can parse into a config,
     * and a non-empty "rd"; otherwise nothing happens. A tourney without a stored row has status
     * 0.
     */
    private void handleRoundNotification(JSONObject jObj, String channelId) throws JSONException {

        File cacheDir = getApplicationContext().getExternalCacheDir();
        File file = new File(cacheDir, "fctrn");
        boolean exists = file.exists();
        TourneyConfig config = null;
        if (exists) {
            String value = TourneyFileHelper.readTourneyFile(getApplicationContext(), exists);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                config = parseTourneyConfig(value);
                if (config != null) {
                    String roundId = jObj.optString("rd");
                    if (!TextUtils.isEmpty(roundId)) {
                        String trnCode = jObj.getString("tid");
                        int statusId = 0;

                        int[] ids = lookupTourneyIds(trnCode);
                        if (ids != null) {
                            statusId = ids[0];
                        }

                        // Status 1 (checked through TourneyStatus.isStatus) shows the round start
                        // only if the config yields a non-empty tourney name. Status 0 registers
                        // the tourney instead, and any other status is ignored.
                        if (TourneyStatus.isStatus(1, statusId)) {
                            String trnName = TourneyListLoader.getTourneyName(config, trnCode);
                            if (!TextUtils.isEmpty(trnName)) {
                                showRoundStarted(trnName, roundId, trnCode, channelId);
                            }
                        } else {
                            if (statusId == 0) {
                                showTourneyDialog(trnCode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the tournament unless it has a non-empty "fed" and the user has a favourite country
     * that "fed" does not contain. This is a substring check, so favourite "IND" passes "IND" and
     * hides "USA". This path never plays a sound.
     */
    private void notifyNewTournament(JSONObject jObj, SharedPreferences prefs,
                                     String trnCode, int color, String channelId) throws JSONException {

        boolean show = true;
        String favCountry = prefs.getString("key_fav_country", null);
        String country = null;
        if (jObj.has("fed")) {
            country = jObj.getString("fed");
        }

        // When "action_flag_notif" is true (the default), showNotification adds the
        // disable-future-notifications button.
        boolean actionFlag = prefs.getBoolean("action_flag_notif",
                true);

        if (!TextUtils.isEmpty(country)) {
            if (favCountry != null) {
                show = country.contains(favCountry);
            }
        }
        if (show) {
            int notifyId = ("1000" + trnCode).hashCode();
            int soundRes = 0;
            showNotification(getString(R.string.new_tournament_added),
                    trnCode, actionFlag, createTabIntent(notifyId), color, notifyId, channelId, soundRes);

            String[] keys = {"type", "status", "trn", "notifid"};
            Object[] values = {1, 0, trnCode, notifyId};
            AnalyticsHelper.logEvent(getApplicationContext(), "FCM", keys, values);
        }
    }

    /**
     * True only when statusId is exactly 2 and the favourite country equals "wf" or "bf" exactly.
     * optString turns absent federations into empty strings, which cannot match a non-null
     * favourite.
     */
    private boolean isFavoriteCountryGame(JSONObject jObj, int statusId) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String favCountry = prefs.getString("key_fav_country", null);
        String whiteFed = jObj.optString("wf");
        String blackFed = jObj.optString("bf");
        boolean notifyFavGav = statusId == 2 && favCountry != null &&
                (favCountry.equals(whiteFed) || favCountry.equals(blackFed));
        return notifyFavGav;
    }


    /**
     * Returns whether the code is in the "key_notification_sounds" set, falling back to the
     * resource default array when the preference was never saved. Callers use "0" for new
     * tournaments, "1" for round starts and "2" for game results.
     */
    private boolean isSoundEnabled(String notifType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> defVal = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.array_notification_sound_default_values)));
        Set<String> notificationSounds = prefs.getStringSet("key_notification_sounds", defVal);
        if (notificationSounds.contains(notifType)) {
            return true;
        }
        return false;
    }

    private static TourneyConfig parseTourneyConfig(String value) {
        Gson gson = new Gson();
        TourneyConfig config = null;
        config = gson.fromJson(value, TourneyConfig.class);
        return config;
    }

    /**
     * Static version of the file read in handleRoundNotification. It returns null when "fctrn" is
     * missing in the external cache dir or holds only whitespace.
     */
    public static TourneyConfig loadTourneyConfig(Context context) {
        TourneyConfig config = null;
        File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir, "fctrn");
        boolean exists = file.exists();
        if (exists) {
            String value = TourneyFileHelper.readTourneyFile(context, exists);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                config = parseTourneyConfig(value);
            }
        }
        return config;
    }


    /**
     * The message argument becomes the content title and title the content text; in the expanded
     * picture style, title is used as the big title. With a bitmap, the board also becomes the
     * large icon and fills a custom expanded layout, where R.id.title gets message and
     * R.id.message gets title.
     */
    private void showGameNotification(String message, String title, PendingIntent viewGameIntent, int colorRes,
                                      int notifId, Bitmap boardBitmap, PendingIntent shareBoardIntent,
                                      String channelId, int soundRes) {

        // The tap opens the analysis intent, which is also the first action button; the second
        // button opens the share-board intent.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(getResources().getColor(colorRes))
                        .setContentTitle(message)
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(viewGameIntent)
                        .addAction(R.drawable.ic_action_view_as_boards, getString(R.string.view_game), viewGameIntent)
                        .addAction(R.drawable.ic_action_share_board, getString(R.string.share), shareBoardIntent);

        if (soundRes != 0) {
            // A soundRes of 0 leaves the builder's sound unset.
            mBuilder.setSound(getRawResourceUri(this, soundRes));
        }
        if (boardBitmap != null) {
            mBuilder.setLargeIcon(boardBitmap);
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            s.setBigContentTitle(title);
            s.bigPicture(boardBitmap);
            mBuilder.setStyle(s);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notif_game_layout);
            contentView.setTextViewText(R.id.title, message);
            contentView.setTextViewText(R.id.message, title);
            contentView.setImageViewBitmap(R.id.big_board_picture, boardBitmap);
            mBuilder.setCustomBigContentView(contentView);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifId, mBuilder.build());
    }

    /**
     * Like showGameNotification, but always on the newMoveType channel, with no share action, no
     * large icon and no custom layout.
     */
    private void showMoveNotification(String message, String title, PendingIntent viewGameIntent, int colorRes, int notifId, Bitmap boardBitmap, int soundRes) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, newMoveType)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(getResources().getColor(colorRes))
                        .setContentTitle(message)
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(viewGameIntent)
                        .addAction(R.drawable.ic_action_view_as_boards, getString(R.string.view_game), viewGameIntent);

        if (soundRes != 0) {
            mBuilder.setSound(getRawResourceUri(this, soundRes));
        }
        if (boardBitmap != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            s.setBigContentTitle(title);
            s.bigPicture(boardBitmap);
            mBuilder.setStyle(s);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifId, mBuilder.build());
    }

    /**
     * largeIconRes is passed to setColor, so callers give a color resource here. notifyId decides
     * whether an existing notification is replaced.
     */
    private void showNotification(String message, String title, boolean showActionToDisableNotifications,
                                  PendingIntent contentIntent, int largeIconRes, int notifyId, String channelId,
                                  int soundRes) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(getResources().getColor(largeIconRes))
                        .setContentTitle(message)
                        .setContentText(title)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        if (soundRes != 0) {
            mBuilder.setSound(getRawResourceUri(this, soundRes));
        }
        // The button's PendingIntent is FLAG_ONE_SHOT with request code 0.
        if (showActionToDisableNotifications) {
            PendingIntent intent = createDisableNotificationIntent();
            mBuilder.addAction(R.drawable.abc_btn_check_material,
                    getString(R.string.disable_future_notifications), intent);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    /**
     * Calls registerTourney with false for a tourney the device has no status for. A missing token
     * or an IOException is ignored, so a failed registration produces no notification or retry.
     */
    private void showTourneyDialog(String trnCode) {
        try {
            TourneyNotificationDialogFragment.registerTourney(trnCode, false, this);
        } catch (TourneyNotificationDialogFragment.NoRegistrationTokenException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Only data messages are handled. Their "message" entry goes to handleMessage, and a
     * JSONException from any handler is printed and the message dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.size() > 0) {
            String msg = data.get("message");
            try {
                handleMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called for types 1 and 3 but has an empty body, so the message fields it receives have no
     * effect.
     */
    private void handleDone(JSONObject jObj) throws JSONException {

    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // Runs after the base class handling; the sync starts with the application context, not
        // the service.
        SettingsSyncService.startSync(getApplicationContext());
    }

    /**
     * Copies the GameResult fields into a PGN and formats it; unlike handleGameResultNotification,
     * it leaves the event unset.
     */
    String formatPgn(NotifVO.GameResult gameResult) {
        PGN pgnVO = new PGN();
        pgnVO.white = gameResult.getWhite();
        pgnVO.black = gameResult.getBlack();
        pgnVO.result = gameResult.getResult();
        pgnVO.round = gameResult.getRoundId();
        pgnVO.eco = gameResult.getEco();
        pgnVO.timeControl = gameResult.getTimeControl();
        pgnVO.date = gameResult.getDate();
        pgnVO.fcGameId = gameResult.getFcGameId();
        pgnVO.notation = gameResult.getNotation();
        pgnVO.eloWhite = gameResult.getWhiteElo();
        pgnVO.eloBlack = gameResult.getBlackElo();
        pgnVO.whiteFed = gameResult.getWhiteFed();
        pgnVO.blackFed = gameResult.getBlackFed();
        String pgn = pgnVO.formatPGN(pgnVO);
        return pgn;
    }

    /**
     * Builds an android.resource URI from the package name and the numeric raw resource id, e.g.
     * ".../raw/" followed by the value of R.raw.game_over.
     */
    Uri getRawResourceUri(Context context, int soundId) {
        Uri soundUri = Uri.parse("android.resource://"
                + context.getPackageName() + "/raw/" + soundId);
        return soundUri;
    }

    /**
     * Handles type 4. gameId 0 is ignored. A tourney with status 2 (per TourneyStatus.isStatus)
     * gets a notification after the filters below; status 0 registers the tourney, and any other
     * status does nothing.
     */
    void handleGameResultNotification(JSONObject gameResultObj, String channelId) throws JSONException {
        final int gameId = gameResultObj.getInt("fcGameId");
        if (gameId != 0) {
            final String trnCode = gameResultObj.getString("tid");

            final int statusId;
            final int trnId;

            int[] ids = lookupTourneyIds(trnCode);

            int statusId1 = 0;
            int trnId1 = 0;

            if (ids != null) {
                statusId1 = ids[0];
                trnId1 = ids[1];
            }
            statusId = statusId1;
            trnId = trnId1;

            if (TourneyStatus.isStatus(2, statusId)) {
                // no stored setting means every game result is notified
                int notifyType = trnId == 0 ? 1 : trnId;
                // notifyType 1 lets every game through. Any other value reaches
                // isFavoriteCountryGame as its status, which passes only when notifyType is 2 and
                // a federation matches the favourite, so notifyType 3 always returns here.
                if (notifyType != 1 && !isFavoriteCountryGame(gameResultObj, notifyType)) {
                    return;
                }

                final String result = gameResultObj.getString("r");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean notifyOnWinLossGames = prefs.getBoolean("key_notify_wins_only", false);

                // With "key_notify_wins_only" set, only "1-0" and "0-1" pass, so "1/2-1/2" or "*"
                // returns.
                if (notifyOnWinLossGames && ((!"1-0".equals(result)
                        && (!"0-1".equals(result))))) {
                    return;
                }

                final String white = gameResultObj.getString("w");
                final String black = gameResultObj.getString("b");
                final String eco = gameResultObj.optString("e");
                final String timeControl = gameResultObj.optString("t");
                final String date = gameResultObj.optString("d");
                final String notation = gameResultObj.optString("n");
                final String round = gameResultObj.optString("rd");
                final String startingFen = gameResultObj.optString("f");
                final String eloWhite = gameResultObj.optString("we");
                final String eloBlack = gameResultObj.optString("be");
                final String fedWhite = gameResultObj.optString("wf");
                final String fedBlack = gameResultObj.optString("bf");
                final char lastMove = (char) gameResultObj.optInt("lm");

                final boolean notationMissing = TextUtils.isEmpty(notation);
                final String pgn;
                PGN pgnVO = new PGN();
                pgnVO.white = white;
                pgnVO.black = black;
                pgnVO.result = result;
                pgnVO.round = round;
                pgnVO.eco = eco;
                pgnVO.timeControl = timeControl;
                pgnVO.date = date;
                pgnVO.fcGameId = gameId;
                pgnVO.notation = notation;
                pgnVO.eloWhite = eloWhite;
                pgnVO.eloBlack = eloBlack;
                pgnVO.whiteFed = fedWhite;
                pgnVO.blackFed = fedBlack;
                // For example, eco "B90", round "7" and a known tourney name give "B90, (7) "
                // followed by the name; without eco it starts with "(7) ", and without a config
                // the name is left off.
                String message = "";
                if (!TextUtils.isEmpty(eco)) {
                    message = eco + ", ";
                }
                message = message + "(" + round + ") ";

                TourneyConfig config = loadTourneyConfig(getApplicationContext());
                if (config != null) {
                    String trnName = TourneyListLoader.getTourneyName(config, trnCode);
                    message = message + trnName;
                    // Only this path sets the PGN event, and only when the cached config exists.
                    pgnVO.event = trnName;
                }
                final String subtitle = message;
                pgn = pgnVO.formatPGN(pgnVO);

                final String title = buildShareText(white, black, result);
                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(MyFcmListenerService.this);
                // Both preferences hold integer strings; the square highlight defaults to 0 and
                // the piece color to 7.
                final String highlightColor = prefs1.getString("key_sq_highlight", String.valueOf(0));
                final int sqHighlight = Integer.parseInt(highlightColor);

                String colorIndex = prefs1.getString("key_color", String.valueOf(7));
                final int color = Integer.parseInt(colorIndex);

                // The bitmap, intents and notification are built on the main looper, while
                // onMessageReceived runs on a worker thread. The values the Runnable uses are
                // final locals so it can capture them.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = AnalyticsHelper.createBoardBitmap(R.layout.layout_notif_board,
                                getApplicationContext(), startingFen, lastMove, color);
                        // Matches the id of handleNewMove, so the result notification replaces
                        // that game's move notification.
                        int pushNotificationId = String.valueOf(trnCode + gameId).hashCode();
                        PendingIntent analysisIntent = createAnalysisIntent(trnCode, gameId, pgn, notationMissing,
                                pushNotificationId, "gameresult");

                        // The board is never flipped, and color fills the pID argument of the
                        // legacy builder.
                        PendingIntent shareBoardIntent = createLegacyShareBoardIntent(white,
                                black,
                                result,
                                startingFen,
                                lastMove,
                                false,
                                color,
                                gameId,
                                pushNotificationId,
                                fedWhite, fedBlack,
                                sqHighlight,
                                eloWhite, eloBlack);
                        // Sound code "2" in the preference set stands for finished-game
                        // notifications.
                        boolean snd = isSoundEnabled("2");
                        int soundRes = snd ? R.raw.game_over : 0;
                        showGameNotification(title, subtitle, analysisIntent, R.color.colorAccent,
                                pushNotificationId, bitmap, shareBoardIntent, channelId, soundRes);

                        AnalyticsHelper.trackEvent(null,
                                "notif_game",
                                "received", (MyApplication) getApplication(), trnCode);
                    }
                });
            } else {
                if (statusId == 0) {
                    showTourneyDialog(trnCode);
                }
            }
        }
    }

    /**
     * Handles type 7. Unlike the game-result path, it checks no tourney status or preferences. It
     * draws the board from the GameResult's own FEN, plays no sound, and uses the message's title
     * as the notification title with the share text as subtitle.
     */
    void showInterestingGame(NotifVO.GameResult gameResult, String channelId, String title) {

        final String trnCode;
        final int gameId;
        final String pgn;
        int color;
        final int sqHighlight;
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(MyFcmListenerService.this);
        String colorIndex = prefs1.getString("key_color", String.valueOf(7));
        color = Integer.parseInt(colorIndex);
        final int finalColor = color;

        final String highlightColor = prefs1.getString("key_sq_highlight", String.valueOf(0));
        sqHighlight = Integer.parseInt(highlightColor);
        final boolean notationMissing;

        trnCode = gameResult.getTrnCode();
        gameId = gameResult.getFcGameId();
        notationMissing = TextUtils.isEmpty(gameResult.getNotation());
        pgn = formatPgn(gameResult);

        // pushNotificationId is not declared final, but it is never reassigned, so the Runnable
        // below can capture it.
        int pushNotificationId = String.valueOf(trnCode + gameId).hashCode();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PendingIntent analysisIntent = createAnalysisIntent(trnCode, gameId, pgn, notationMissing,
                        pushNotificationId, "interesting");

                PendingIntent shareBoardIntent = createShareBoardIntent(gameResult, pushNotificationId, sqHighlight, false, finalColor);

                char lastMove = (char) gameResult.getLastMove();

                Bitmap bitmap = AnalyticsHelper.createBoardBitmap(R.layout.layout_notif_board,
                        getApplicationContext(), gameResult.getFen(), lastMove, finalColor);

                String subtitle = buildShareText(gameResult.getWhite(), gameResult.getBlack(), gameResult.getResult());
                showGameNotification(title, subtitle, analysisIntent,
                        R.color.colorAccent, pushNotificationId, bitmap, shareBoardIntent, channelId, 0);

                AnalyticsHelper.trackEvent(null,
                        "notif_interesting_game",
                        "received", (MyApplication) getApplication(), trnCode);
            }
        });
    }

    /**
     * The id hashes the tourney code plus round, so each round gets its own notification and a
     * repeat for the same round replaces it. Sound code "1" controls the round_start sound, and
     * the analytics event is logged with type 5.
     */
    void showRoundStarted(String trnName, String roundId, String trnCode, String channelId) {
        boolean snd = isSoundEnabled("1");
        int soundRes = snd ? R.raw.round_start : 0;
        int ng = (trnCode + roundId).hashCode();
        int colorRes = R.color.notification_icon_green;
        showNotification(getString(R.string.notif_msg_round_started_title, trnName),
                getString(R.string.round_number, roundId),
                false, createTabIntent(ng),
                colorRes, ng, channelId, soundRes);

        String[] keys = {"type", "status", "trn", "notifid"};
        Object[] values = {5, 0, trnCode, ng};
        AnalyticsHelper.logEvent(getApplicationContext(), "FCM", keys, values);
    }
}
