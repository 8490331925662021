/*
 * Receives GCM push messages, parses the "message" string as JSON and routes it by its integer
 * "type" to handlers for generic announcements, new tournaments, tournament status updates, game
 * results, round starts and single moves. The handlers share state across calls: default
 * SharedPreferences for user options and bookkeeping, the TourneyController's in-memory tournament
 * map, the cached tournament JSON file "fctrn", the local tourney database that holds each
 * tournament's notification mask, and one MediaPlayer field. Game notification ids are hashes of
 * the tournament id plus the game id, so a later move or result for the same game replaces the
 * earlier notification. A missing required JSON key throws JSONException, and onMessageReceived
 * catches it, so that message is dropped.
 */
package com.dorvinex.live.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.PgnText;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.TourneyController;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.TransactionHelper;
import com.dorvinex.live.ui.AnalysisBoardActivity;
import com.dorvinex.live.ui.ShareBoardActivity;
import com.dorvinex.live.ui.TabActivity;
import com.dorvinex.live.ui.TourneyListFragment;
import com.dorvinex.live.ui.TourneyNotificationDialogFragment;
import com.dorvinex.pgnfetcher.tournament.model2.StringValue;
import com.dorvinex.pgnfetcher.tournament.model2.Tournament;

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
 * Handles push notifications sent by GCM services.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getSimpleName();
    /**
     * Holds the one sound now playing; playSound releases it before starting another, and the
     * completion listener clears it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Supplies notification ids for generic messages, so successive announcements normally do not
     * replace one another.
     */
    Random random = new Random();

    /**
     * Called when message is received.
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For
     *            Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A bundle without "message" yields null, and handleMessage returns without doing
        // anything.
        String message = data.getString("message");

        try {
            // JSONException covers the whole handling path, including required keys missing deep
            // inside a handler; any work done before the throw is kept.
            handleMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleMessage(String message) throws JSONException {
        if(message == null){
            return;
        }

        JSONObject arr = new JSONObject(message);
        // getInt throws if "type" is absent or not numeric. Type values other than 99, 1, 3, 4, 5
        // and 6 are ignored.
        int type = arr.getInt("type");

        if (type == 99) {
            handleGenericMessage(arr);
        }else if (type == 1) {
            handleNewTourney(arr);
        } else if (type == 3) {
            updateTourneys(arr);
            // The stored timestamp is removed after a status update, presumably so the next
            // game-list check does not reuse a stale time stamp.
            clearTimestamp();
        } else if(type == 4){
            handleGameResult(arr);
        } else if(type == 5){
            handleTourneyRound(arr);
        } else if(type == 6){
            handleNewMove(arr);
        }
    }

    private void handleNewMove(JSONObject arr) throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Move notifications are opt-in: nothing happens unless the "mknnm" preference is true
        // (default false).
        boolean mknnm = prefs.getBoolean("mknnm", false);
        if(!mknnm){
            return;
        }

        // getJSONObject throws JSONException when "newmove" is missing, so such a message ends in
        // the catch of onMessageReceived.
        JSONObject newmove = arr.getJSONObject("newmove");
        if(newmove == null){
            return;
        }

        // The broadcast goes out before any field is read, so receivers get it even if a required
        // field below is missing.
        Intent intent = new Intent("cplmm");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        String id = newmove.getString("tid");
        int fcId = newmove.getInt("fcGameId");
        int who = newmove.getInt("who");
        int mn = newmove.getInt("mn");
        String move = newmove.getString("m");
        String white = newmove.getString("w");
        String black = newmove.getString("b");
        // optString returns "" for an absent key, so an unfinished game gets the PGN result "*".
        String result = newmove.optString("r");
        if (result == null || result.length() == 0) {
            result = "*";
        }
        String evnt = newmove.optString("e");
        String ti = newmove.optString("t");
        String dt = newmove.optString("d");
        String notation = newmove.optString("n");
        String rd = newmove.optString("rd");
        String fen = newmove.optString("f");
        String ew = newmove.optString("we");
        String eb = newmove.optString("be");
        String whiteFed = newmove.optString("wf");
        String blackFed = newmove.optString("bf");
        // optInt gives 0 when "lm" is absent; the value is narrowed to short when passed to the
        // board renderer.
        int lm = newmove.optInt("lm");
        // With no notation in the message, true is passed to the activity as the "dwpgn" extra.
        boolean isDwPgn = TextUtils.isEmpty(notation);
        PGN pgn = new PGN();
        pgn.white = white;
        pgn.black = black;
        pgn.result = result;
        pgn.round = rd;
        pgn.eco = evnt;
        pgn.timeControl = ti;
        pgn.date = dt;
        pgn.notation = notation;
        pgn.fcGameId = fcId;
        pgn.notation = notation;
        pgn.eloWhite = ew;
        pgn.eloBlack = eb;
        pgn.whiteFed = whiteFed;
        pgn.blackFed = blackFed;
        // Built from the raw names, normalized inline; for example rd "5" and result "1-0" give
        // "(5) White 1-0 Black".
        String contentText = "(" + rd + ") " + PgnText.normalizeName(white) + " " + result + " " + PgnText.normalizeName(black);
        // Names are normalized only after the PGN fields are filled, so the PGN keeps the names as
        // sent, while getMoveTitle gets the normalized ones.
        white = PgnText.normalizeName(white);
        black = PgnText.normalizeName(black);
        String fullPGN = pgn.formatPGN(pgn);
        String turnName = getMoveTitle(who, mn, move, white, black, result);
        int color = Integer.parseInt(prefs.getString("key_color", String.valueOf(7)));
        // Concatenates the tournament id string and the game number, for example "abc" and 42 give
        // "abc42". handleGameResultData uses the same formula, so move and result notifications
        // for one game share an id.
        String notifKey = String.valueOf( id + fcId );

        // The rendered image may be null; the notification then omits the big-picture style.
        Bitmap renderBoardImage = AppUtils.renderBoardImage(R.layout.layout_notif_board, this, fen, (short) lm, color);

        int notifId = String.valueOf(notifKey).hashCode();
        PendingIntent createGameIntent = createGameIntent(id, fcId, fullPGN, isDwPgn, notifId);

        showGameNotification(turnName, contentText, createGameIntent, R.color.colorAccent, notifId, renderBoardImage);

        // Sound on new moves is a separate opt-in, "mknnms", also false by default.
        boolean mknnms = prefs.getBoolean("mknnms", false);
        if(mknnms){
            playSound(R.raw.dgt_clock);
        }
    }

    /**
     * Builds the notification title from the game result. "1/2-1/2" gives the draw title, and
     * "1-0" or "0-1" name the winner. Any other result shows the move: who 0 means white, for
     * example mn 23 and "Nf3" give "23. Nf3", while who 1 gives "23... Nf3".
     */
    private String getMoveTitle(int who, int mn, String move, String white, String black, String result) {
        final String title;

        if("1/2-1/2".equals(result)){
            title = this.getString(R.string.move_notification_title_draw);
        }else if("1-0".equals(result)){
            title = this.getString(R.string.move_notification_title_won, white);
        }else if("0-1".equals(result)){
            title = this.getString(R.string.move_notification_title_won, black);
        }else {
            title = this.getString(R.string.move_notification_title, who == 0 ? white : black, (mn + (who == 0 ? ". " : "... ") + move));
        }

        return title;
    }

    /**
     * Uses fcId as the request code, so each game has its own PendingIntent, and
     * FLAG_UPDATE_CURRENT puts the newest PGN into an existing one. The "poll" extra is 10 * 1000
     * = 10000.
     */
    private PendingIntent createGameIntent(String tourneyId, final int fcId, String fullPGN, boolean isDwPgn, final int notifKey) {
        Intent intent = new Intent(this, AnalysisBoardActivity.class);
        intent.putExtra("fcGameId", fcId);
        intent.putExtra("id", tourneyId);
        intent.putExtra("pgn", fullPGN);
        intent.putExtra("dwpgn", isDwPgn);
        intent.putExtra("poll", 10 * 1000);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notifid", notifKey);
        intent.putExtra("trnstatus", 1);
        intent.putExtra("up", true);
        return PendingIntent.getActivity(this, fcId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Highlight coordinates stay {-1, -1} when m is 0. Otherwise the from and to squares of the
     * packed move are converted for the given orientation. It shares the request code fcId with
     * createGameIntent, but its target activity differs, so the two PendingIntents stay separate.
     */
    private PendingIntent createShareIntent(String w, String b, String result, String fen, short m, boolean flipped, int color, int fcId, final int notifKey, String whiteFed, String blackFed, int highlight, String whiteElo, String blackElo) {
        Intent intent = new Intent(this, ShareBoardActivity.class);

        String sharetext = buildShareText(w, b, result);
        intent.putExtra("share_text", sharetext);
        int[] origin = {-1, -1};
        int[] next = {-1, -1};

        if (m != 0) { // ignore if no move
            final int from = chesspresso.move.a.a(m);
            final int to = chesspresso.move.a.b(m);
            origin = PgnBoardController.squareToCoords(from, flipped);
            next = PgnBoardController.squareToCoords(to, flipped);
        }

        ShareBoardActivity.ShareBoardVO shareBoardVO = new ShareBoardActivity.ShareBoardVO(
                fen,
                flipped,
                origin,
                next,
                color,
                new String[]{w, b},
                result,
                new String[2],
                new String[]{whiteFed, blackFed},
                new String[]{whiteElo, blackElo}, highlight);

        intent.putExtra("share_board_vo", shareBoardVO);

        intent.putExtra("notifid", notifKey);
        return PendingIntent.getActivity(this, fcId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The tap and the "view game" action both fire the same PendingIntent; the notification
     * replaces any earlier one posted under notifKey.
     */
    private void showGameNotification(String contentTitle, String contentText,
                             PendingIntent pendingIntent, int resId, final int notifKey, Bitmap renderBoardImage) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppUtils.notificationChannel(this));
        builder.setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(resId))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        builder.addAction(R.drawable.ic_action_view_as_boards, getString(R.string.view_game), pendingIntent);

        if(renderBoardImage != null){
            NotificationCompat.BigPictureStyle bs = new NotificationCompat.BigPictureStyle();
            bs.setSummaryText(contentText);
            bs.bigPicture(renderBoardImage);

            builder.setStyle(bs);
        }

        // Gets an instance of the NotificationManager service
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(notifKey, builder.build());

    }

    /**
     * Same as showGameNotification, plus a share action that opens ShareBoardActivity.
     */
    private void showGameNotificationWithShare(final String contentTitle, String contentText,
                                          PendingIntent notificationIntent, int resId, final int notifKey, Bitmap renderBoardImage, PendingIntent shareIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppUtils.notificationChannel(this));
        builder.setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(resId))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true).setContentIntent(notificationIntent);

        builder.addAction(R.drawable.ic_action_view_as_boards, getString(R.string.view_game), notificationIntent);
        builder.addAction(R.drawable.ic_action_share_board, getString(R.string.share), shareIntent);

        if(renderBoardImage != null){
            NotificationCompat.BigPictureStyle bs = new NotificationCompat.BigPictureStyle();
            bs.setSummaryText(contentText);
            bs.bigPicture(renderBoardImage);

            builder.setStyle(bs);
        }
        // Gets an instance of the NotificationManager service
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(notifKey, builder.build());

    }

    /**
     * Removes the stored "livegamelisttimestamp" value.
     */
    private void clearTimestamp() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("livegamelisttimestamp");
        PrefsCompat.applyOrCommit(edit);
    }

    /**
     * Merges one status entry into the map keyed by "tid": an existing Tournament is updated in
     * place, and otherwise a new one holding only these fields is inserted. Only keys present in
     * the JSON overwrite values.
     */
    private void updateTourneyFromJson(Map<String, Tournament> tours, JSONObject object) throws JSONException {
        String tid = object.getString("tid");
        Tournament tournament = tours.get(tid);
        if (tournament == null) {
            tournament = new Tournament();
        }
        if (object.has("lastModified")) {
            tournament.setLastModified(Long.valueOf(object.getLong("lastModified")));
        }
        if (object.has("lastModifiedStandings")) {
            tournament.setLastModifiedStandings(Long.valueOf(object.getLong("lastModifiedStandings")));
        }
        if (object.has("status")) {
            tournament.setStatus(Integer.valueOf(object.getInt("status")));
        }
        if (object.has("schedule")) {
            tournament.setScheduleJson(new StringValue().setValue(object.getString("schedule")));
        }
        tours.put(tid, tournament);
    }

    /**
     * Mutates the controller's shared map directly. Nothing happens while that map is null or
     * empty, so updates arriving before the tournament list is loaded are dropped.
     */
    private void updateTourneys(final JSONObject arr) throws JSONException {
        TourneyController tc = TourneyController.getInstance(this);

        if(tc.tourneys == null || tc.tourneys.isEmpty()){
            return;
        }
        Map<String, Tournament> tours = tc.tourneys;

        if (arr.has("trns")) {
            JSONArray array = arr.getJSONArray("trns");
            for (int i = 0; i < array.length(); i++) {
                updateTourneyFromJson(tours, array.getJSONObject(i));
            }
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(MyGcmListenerService.this);
            SharedPreferences.Editor editor = pref.edit();
            // The preference flag records the update for readers not listening to the local
            // broadcast sent next.
            editor.putBoolean("flag_tourney_status_update", true);
            PrefsCompat.applyOrCommit(editor);
            Intent i = new Intent("com.dorvinex.live.TOURNEY_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

    /**
     * Plays only in normal ringer mode; silent and vibrate modes stay quiet.
     */
    private void playSound(int resId) {
        final AudioManager mAudioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);

        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if(mediaPlayer != null){
                    // Only one player is kept: any previous one is released before a new one is
                    // created.
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(
                        MyGcmListenerService.this, resId);
                // MediaPlayer.create returns null when the resource cannot be prepared, and the
                // sound is then skipped.
                if(mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The field is cleared only if it still points to this player, because
                            // a newer sound may already have replaced it.
                            if (mediaPlayer == mp) {
                                mediaPlayer = null;
                            }
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
        }
    }

    /**
     * Returns the "trns" array from the cached tournament JSON. It returns null when the "fctrn"
     * cache file is absent, the text is blank or the JSON cannot be parsed.
     */
    private JSONArray loadTourneyArray() {
        String filename = "fctrn";
        final File file = new File(this.getApplicationContext().getExternalCacheDir(), filename );
        JSONArray array = null;
        boolean exists = file.exists();
        if(exists) {
            try {
                final String s = TourneyListFragment.loadCachedJson(this.getApplicationContext(), exists);
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim())) {
                    JSONObject resp = new JSONObject(s);
                    if(resp!=null){
                        array = (JSONArray) resp.get("trns");
                    }
                }
            } catch ( JSONException e ) {
            }
        }
        return array;
    }

    /**
     * Reads the same cache as loadTourneyArray but lets JSON errors propagate, and returns early
     * when the cache is missing or blank. Nothing happens if "rd" is empty.
     */
    private void handleTourneyRound(JSONObject arr) throws JSONException {
        String filename = "fctrn";
        final File file = new File(this.getApplicationContext().getExternalCacheDir(), filename );
        JSONArray array = null;
        boolean exists = file.exists();
        if(exists) {
            final String s = TourneyListFragment.loadCachedJson(this.getApplicationContext(), exists);
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim())) {
                JSONObject resp = new JSONObject(s);
                if(resp!=null){
                    array = (JSONArray) resp.get("trns");
                }
            } else {
                return;
            }
        }else {
            return;
        }

        String round = arr.optString("rd");

        if(TextUtils.isEmpty(round)){
            return;
        }
        String tid = arr.getString("tid");
        int notifMask = 0;
        // loadTourneyInfo returns null for a tournament with no local record, leaving the mask at
        // 0.
        int[] currentNotifIndex = loadTourneyInfo(tid);
        if(currentNotifIndex != null){
            notifMask = currentNotifIndex[0];
        }
        // Bit 1 of the mask selects round-start notifications; they need a name found in the
        // cached list. A mask of 0 triggers subscribeGcm instead, and any other mask does nothing.
        if(CommonUtils.containsBits(1, notifMask)){
            String turnName = TransactionHelper.getNameById(array,tid);
            if(!TextUtils.isEmpty(turnName)){
                notifyRoundStarted(turnName, round, tid);
            }
        } else if(notifMask == 0){
            showTourneyDialog(tid);
        }
    }

    /**
     * Calls subscribeGcm for the tournament; a missing registration token or an IOException is
     * swallowed.
     */
    private void showTourneyDialog(String tourneyId) {
        try {
            TourneyNotificationDialogFragment.subscribeGcm(tourneyId, false, MyGcmListenerService.this);
        } catch (TourneyNotificationDialogFragment.NoRegistrationTokenException | IOException e) {
        }
    }

    private void handleGameResult(JSONObject arr) throws JSONException {
        // getJSONObject throws rather than returning null when "gameResult" is missing.
        JSONObject gameResult = arr.getJSONObject("gameResult");
        if(gameResult == null){
            return;
        }
        handleGameResultData(gameResult);

    }

    /**
     * Filters step by step: a game id of 0 is ignored, and bit 2 of the mask must be set. A mask
     * of 0 leads to subscribeGcm, and other masks return quietly. The index must then be 1 (all
     * games) or match a favorite federation, and with "key_notify_wins_only" on, draws and
     * unfinished games are skipped.
     */
    void handleGameResultData(JSONObject gameResult) throws JSONException {
        int fcId = gameResult.getInt("fcGameId");
        if (fcId == 0) {
            return;
        }
        String id = gameResult.getString("tid");

        int notifMask = 0;
        int notifIndex = 0;

        int[] currentNotifIndex = loadTourneyInfo(id);
        if(currentNotifIndex != null){
            notifMask = currentNotifIndex[0];
            notifIndex = currentNotifIndex[1];
        }

        if(CommonUtils.containsBits(2, notifMask)){
            if(notifIndex == 0){
                // A stored index of 0 is treated as 1, so every game of the tournament qualifies.
                notifIndex = 1; // default to all games
            }
        } else {
            // user not subscribed
            if(notifMask == 0){
                showTourneyDialog(id);
            }
            return;
        }

        // Index 2 defers to isFavoriteGame; any index other than 1 or 2 fails there and returns.
        if(!(notifIndex == 1 || isFavoriteGame(gameResult, notifIndex))){
            return;
        }
        String result = gameResult.getString("r");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notify = prefs.getBoolean("key_notify_wins_only", false);
        if(notify){
            if(!"1-0".equals(result) && !"0-1".equals(result)){
                return;
            }
        }

        String w = gameResult.getString("w");
        String b = gameResult.getString("b");
        String evnt = gameResult.optString("e");
        String ti = gameResult.optString("t");
        String dt = gameResult.optString("d");
        String notation = gameResult.optString("n");
        String rd = gameResult.optString("rd");
        String fen = gameResult.optString("f");
        String ew = gameResult.optString("we");
        String eb = gameResult.optString("be");
        String whiteFed = gameResult.optString("wf");
        String blackFed = gameResult.optString("bf");
        int lm = gameResult.optInt("lm");
        boolean isDwPgn = TextUtils.isEmpty(notation);
        PGN pgn = new PGN();
        pgn.white = w;
        pgn.black = b;
        pgn.result = result;
        pgn.round = rd;
        pgn.eco = evnt;
        pgn.timeControl = ti;
        pgn.date = dt;
        pgn.fcGameId = fcId;
        pgn.notation = notation;
        pgn.eloWhite = ew;
        pgn.eloBlack = eb;
        pgn.whiteFed = whiteFed;
        pgn.blackFed = blackFed;

        String contentText = "";
        // Content text example: event "Open", round "3" and a cached name "X" give "Open, (3) X".
        // Without a cache, the name and pgn.event are left out.
        if(!TextUtils.isEmpty(evnt)){
            contentText = evnt + ", ";
        }
        contentText +=  "(" + rd + ") ";

        String tourneyName;
        JSONArray array = loadTourneyArray();
        if(array != null) {
            tourneyName = TransactionHelper.getNameById(array, id);
            contentText += tourneyName;
            pgn.event = tourneyName;
        }

        String fullPGN = pgn.formatPGN(pgn);
        final String title;
        String whiteName = PgnText.normalizeName(w);
        int total = 15;
        if(whiteName.length() > total){
            // A white name longer than 15 characters keeps its first 12 plus an ellipsis, 13
            // characters in all. Only white is shortened.
            whiteName = whiteName.substring(0, total-3) + "\u2026";
        }
        title = whiteName + "  " + result + "  " + PgnText.normalizeName(b);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Highlight mode is stored as a string and defaults to 0; it goes only into the share
        // view.
        final int sq = Integer.parseInt(sp.getString("key_sq_highlight",
                String.valueOf(0)));

        int color = Integer.parseInt(sp.getString("key_color", String.valueOf(7)));


        Bitmap renderBoardImage = AppUtils.renderBoardImage(R.layout.layout_notif_board, this, fen, (short) lm, color);
        // Same key formula as handleNewMove, so this result replaces that game's last move
        // notification.
        final String notifKey = String.valueOf(id + fcId);
        int notifId = String.valueOf(notifKey).hashCode();
        PendingIntent createGameIntent = createGameIntent(id, fcId, fullPGN, isDwPgn, notifId);

        showGameNotificationWithShare(title, contentText, createGameIntent, R.color.colorAccent, notifId, renderBoardImage
                , createShareIntent(w, b, result, fen, (short) lm, false, color, fcId, notifId, whiteFed, blackFed, sq, ew, eb));

        // Sound code "2" means game result here; "0" (new tournament) and "1" (round start) are
        // used elsewhere.
        boolean isSoundEnabled = isSoundEnabled("2");
        if(isSoundEnabled){
            playSound(R.raw.game_over);
        }
        AppUtils.trackTourneyPage(null, "notif_game", "received", (MyApplication) getApplication(), id);
    }

    /**
     * Returns {notifMask, gameResultNotifIdx} from the local tourney database, or null when the
     * tournament is not stored.
     */
    private int[] loadTourneyInfo(String tid) {
        LocalTourneyDao localTourneyDao = new LocalTourneyDao();
        LocalTourneyVO tourney = localTourneyDao.getTourney(tid, this);
        if(tourney!=null){
            return new int[]{tourney.notifMask, tourney.gameResultNotifIdx};
        }
        return null;
    }

    private PendingIntent createTabIntent() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // Request code 0 and FLAG_ONE_SHOT; CLEAR_TOP with SINGLE_TOP lets a running TabActivity
        // receive the intent instead of a new copy.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * For example, "White 1-0 Black" after name normalization.
     */
    private String buildShareText(String white, String black, String result) {
        white = PgnText.normalizeName(white);
        black = PgnText.normalizeName(black);

        StringBuilder sb = new StringBuilder();
        sb.append(white)
                .append(' ')
                .append(result)
                .append(' ')
                .append(black);
        return sb.toString();
    }

    private boolean isFavoriteGame(JSONObject gameResult, int notifIndex) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String countryFav = sp.getString("key_fav_country", null);
        String wFed = gameResult.optString("wf");
        String bFed = gameResult.optString("bf");


        // True only for index 2 when a favorite country is saved and exactly equals either
        // player's federation; absent federations read as "".
        return notifIndex == 2 && countryFav != null &&
                (countryFav.equals(wFed) || countryFav.equals(bFed));
    }

    /**
     * Notifies about a new tournament unless it belongs to a federation other
     * than the user's favourite country.
     */
    private void notifyNewTourney(JSONObject arr, SharedPreferences prefs, String tournamentName, int color) throws JSONException {
        String country = null;
        if (arr.has("fed")) {
            country = arr.getString("fed");
        }

        String favCountry = prefs.getString("key_fav_country", null);
        boolean isSoundEnabled = prefs.getBoolean("action_flag_notif", true);

        // Unlike isFavoriteGame, this is a substring test: "fed" "NOR,SWE" matches favorite "SWE".
        // A missing fed or no saved favorite always shows. Id 1000 means each new tournament
        // replaces the previous notice.
        if (TextUtils.isEmpty(country) || favCountry == null || (country != null && country.contains(favCountry))) {
            showTourneyNotification(
                    this.getString(R.string.new_tournament_added),
                    tournamentName,
                    isSoundEnabled, createTabIntent(), color, 1000);
        }
    }

    private PendingIntent createDisableIntent() {
        // Starts MyGcmActionListenerService, which sets "key_notification" to "2"; request code 0,
        // single use.
        return PendingIntent.getService(this, 0, new Intent("disable_notification_pref", null,
                this, MyGcmActionListenerService.class), PendingIntent.FLAG_ONE_SHOT);
    }

    private boolean isSoundEnabled(String soundCode) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        String[] values = getResources().getStringArray(R.array.array_notification_sound_default_values);
        // When the user never saved a choice, the default set comes from the resource array.
        Set<String> roundStartSet = prefs.getStringSet("key_notification_sounds"
                , new HashSet<String>(Arrays.asList(values)));

        return roundStartSet.contains(soundCode);
    }

    void notifyRoundStarted(String tournamentName, String round, String tourneyid) {
        showTourneyNotification(
                getString(R.string.notif_msg_round_started_title, tournamentName),
                getString(R.string.notif_msg_round_started_sub, round),
                false,
                createTabIntent(),
                R.color.notification_icon_green, (tourneyid + round).hashCode());
        if(isSoundEnabled("1")){
            playSound(R.raw.round_start);
        }
    }

    /**
     * Shows a tournament notification; when isSoundEnabled is set, an action to
     * disable future notifications is added.
     */
    private void showTourneyNotification(final String title, String msg, boolean isSoundEnabled, PendingIntent pendingIntent, int color, final int notif_id) {

        final NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final String notifDisableTxt = this.getString(R.string.disable_future_notifications);
        final Notification notification;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, AppUtils.notificationChannel(this))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(color))
                .setContentTitle(title).setContentText(msg)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        // The disable action is added only on this flag; it is the only way the user gets to
        // MyGcmActionListenerService from here.
        if (isSoundEnabled) {
            mBuilder.addAction(R.drawable.abc_btn_check_material, notifDisableTxt, createDisableIntent());
        }

        notification = mBuilder.build();
        mNotificationManager.notify(notif_id, notification);

    }


    /**
     * Acts only when the message's "ts" exceeds the stored "last_fetch_ts" (default 0). For
     * example, stored 500 and ts 400 is ignored, while ts 600 is handled and the stored value
     * removed. A later message is then compared with 0 again.
     */
    private void handleNewTourney(JSONObject arr) throws JSONException {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        long ts = prefs.getLong("last_fetch_ts", 0);

        long ts2 = arr.getLong("ts");

        if (ts2 > ts) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("last_fetch_ts");
            PrefsCompat.applyOrCommit(editor);
            final boolean isSoundEnabled = prefs.getBoolean("action_flag_notif", true);

            // A message with "ro" skips the notification but still gets the broadcast and the
            // status merge below.
            if (!arr.has("ro")) {
                String notifType = prefs.getString("key_notification", "0");

                // "key_notification" "2" shows nothing and "1" always shows. Any other value,
                // default "0", filters by federation in notifyNewTourney.
                if (!"2".equals(notifType) && arr.has("trn")) {

                    String tourneyName = arr.getString("trn");
                    int color = getTourneyColor(arr);

                    if ("1".equals(notifType)) {
                        showTourneyNotification(
                                this.getString(R.string.new_tournament_added),
                                tourneyName,
                                isSoundEnabled, createTabIntent(), color, 1000);

                        if(isSoundEnabled("0")) {
                            playSound(R.raw.round_start);
                        }
                    } else {

                        notifyNewTourney(arr, prefs, tourneyName, color);
                    }
                }
            }

            Intent intent = new Intent("com.dorvinex.live.NEW_TOURNEY_ADDED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // Runs after the broadcast, so listeners may read the map before these statuses are
            // merged.
            updateTourneys(arr);
        }
    }

    /**
     * Green when any entry in "trns" has status 1, accent color otherwise; a parse error falls
     * back to accent.
     */
    private int getTourneyColor(JSONObject arr) {
        int color = R.color.colorAccent;
        try {
            if (arr.has("trns")) {
                final JSONArray jsonArray = arr.getJSONArray("trns");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("status") && (object
                                            .getInt("status") == 1
                    )) {
                        color = R.color.notification_icon_green;
                        return color;
                    }
                }
            }
        } catch (JSONException e) {
            return color;
        }
        return color;
    }

    /**
     * Drops a message whose "id" is already in the JSON array stored under "gcm_message_id". A new
     * id is recorded before the time check, so an expired message is still marked as received. The
     * stored list keeps every id ever seen.
     */
    private void handleGenericMessage(JSONObject arr) throws JSONException {
        String title = arr.getString("title");
        String msg = arr.getString("msg");
        String id = arr.getString("id");
        String url = arr.optString("action");

        boolean alreadyReceived = false;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String items = prefs.getString("gcm_message_id", null);
        JSONArray array = null;
        if(!TextUtils.isEmpty(items)){
             array = new JSONArray(items);
            for(int i=0;i<array.length();i++){
                String object = array.getString(i);
                if(id.equals(object)){
                    alreadyReceived = true;
                    break;
                }
            }
        }

        if(alreadyReceived){
            return;
        }

        if(array == null){
            array = new JSONArray();
        }
        array.put(id.toString());

        String ids = array.toString();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gcm_message_id", ids);
        PrefsCompat.applyOrCommit(edit);

        PendingIntent pendingIntent;
        if(TextUtils.isEmpty(url)){
            pendingIntent = createTabIntent();
        } else {
            // A non-empty "action" opens that URL with ACTION_VIEW, and otherwise the tab screen
            // opens.
            pendingIntent = createUrlIntent(url);
        }
        final boolean show;
        long EMERGENCY_START_TIME_MILLIS = MyApplication.MAR23_2016;
        // With "mins", the message shows only if the start time from MyApplication is positive and
        // no more than mins minutes have passed. For example, mins 30 allows 1,800,000 ms. The
        // product uses int arithmetic, exact only up to 35791 minutes.
        if(arr.has("mins")) {
            // only shown within the given number of minutes after the start time
            show = EMERGENCY_START_TIME_MILLIS > 0
                    && System.currentTimeMillis() - EMERGENCY_START_TIME_MILLIS <= arr.getInt("mins") * 60 * 1000;
        }else{
            show = true;
        }

        if(show){
            showTourneyNotification(
                    title,
                    msg,
                    false, pendingIntent, R.color.colorAccent, random.nextInt());
        }
    }

    private PendingIntent createUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Request code 0 and no flags; the URL is part of the intent data, so each distinct URL
        // gets its own PendingIntent.
        return PendingIntent.getActivity(this, 0, intent, 0);
    }
}
