package com.dorvinex.live.gcm;

import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.TourneyController;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.ui.AnalysisBoardActivity;
import com.dorvinex.live.ui.AppTestSupport;
import com.dorvinex.live.ui.ShareBoardActivity;
import com.dorvinex.live.ui.TabActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {
    static final String TRN = "riverside-open-2024";
    static final String FEN = "r1bqkbnr/pppp1ppp/2n5/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 2 3";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private ShadowNotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        // the database helper and the controller outlive a test's application: nothing left from another test
        LocalDbHelper.getInstance(app).getWritableDatabase().delete(LocalDbHelper.TOURNEY_TABLE, null, null);
        TourneyController.getInstance(app).tourneys = null;
        TabActivity tab = AppTestSupport.startApp();
        waitUntil("the tournaments", () -> TourneyController.getInstance(app).tourneys != null
                && TourneyController.getInstance(app).tourneys.containsKey(TRN));
        // pushes arrive while the app is in the background
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tab);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(tab);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        IntentFilter filter = new IntentFilter("cplmm");
        filter.addAction("com.dorvinex.live.NEW_TOURNEY_ADDED");
        filter.addAction("com.dorvinex.live.TOURNEY_STATUS_UPDATED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /** A push as the GCM stand-in delivers it: the message JSON in the Bundle's "message". */
    static void push(Class<? extends Service> type, String message) {
        Intent intent = new Intent().putExtra("from", "/topics/" + TRN).putExtra("message", message);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        waitUntil("the push handled", () -> shadowOf(service).isStoppedBySelf());
    }

    /** Runs the RegistrationIntentService that the app's start (MyApplication.syncSettings) started; the token. */
    public static String registerToken() {
        Context app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitUntil("the registration start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        Service service = Robolectric.buildService(RegistrationIntentService.class, started[0]).create().startCommand(0, 1).get();
        waitUntil("the registration", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        return PreferenceManager.getDefaultSharedPreferences(app).getString("gcmtok", null);
    }

    static String gameResult(String tid, String result) {
        return "{\"type\":4,\"gameResult\":{\"fcGameId\":1107,\"tid\":\"" + tid + "\",\"r\":\"" + result
                + "\",\"w\":\"Lindqvist, Arvid\",\"b\":\"Rao, Nalini\",\"rd\":\"3\",\"f\":\"" + FEN
                + "\",\"wf\":\"SWE\",\"bf\":\"IND\",\"we\":\"2612\",\"be\":\"2541\",\"n\":\"1. e4 e5 2. Nf3 Nc6\"}}";
    }

    private String title(int id) {
        Notification n = notifications.getNotification(id);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void pushOfEachTypeNotifiesOrBroadcasts() {
        new LocalTourneyDao().updateNotifCounts(app, 3, TRN, true, 1);

        push(MyGcmListenerService.class, "{\"type\":1,\"ts\":" + (System.currentTimeMillis() + 60000)
                + ",\"trn\":\"Autumn Cup 2024\",\"fed\":\"IND\",\"trns\":[{\"tid\":\"" + TRN + "\",\"status\":1}]}");
        waitUntil("the new tournament broadcast", () -> broadcasts.contains("com.dorvinex.live.NEW_TOURNEY_ADDED"));
        assertEquals("New tournament added", title(1000));

        push(MyGcmListenerService.class, "{\"type\":3,\"trns\":[{\"tid\":\"" + TRN + "\",\"status\":2}]}");
        waitUntil("the status broadcast", () -> broadcasts.contains("com.dorvinex.live.TOURNEY_STATUS_UPDATED"));
        assertEquals(2, (int) TourneyController.getInstance(app).tourneys.get(TRN).getStatus());

        push(MyGcmListenerService.class, gameResult(TRN, "1-0"));
        Notification result = notifications.getNotification((TRN + 1107).hashCode());
        assertEquals("Lindqvist  1-0  Rao", result.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(result.extras.get(Notification.EXTRA_PICTURE));

        push(MyGcmListenerService.class, "{\"type\":5,\"tid\":\"" + TRN + "\",\"rd\":\"4\"}");
        assertEquals("Round started: Riverside Spring Open 2024", title((TRN + "4").hashCode()));

        prefs.edit().putBoolean("mknnm", true).commit();
        push(MyGcmListenerService.class, "{\"type\":6,\"newmove\":{\"tid\":\"" + TRN + "\",\"fcGameId\":1108,\"who\":0,"
                + "\"mn\":3,\"m\":\"Bb5\",\"w\":\"Brenner, Tobias\",\"b\":\"Castellanos, Mireya\",\"rd\":\"3\",\"f\":\"" + FEN + "\"}}");
        waitUntil("the new move broadcast", () -> broadcasts.contains("cplmm"));
        assertEquals("Brenner played 3. Bb5", title((TRN + 1108).hashCode()));
        String channel = notifications.getNotification((TRN + 1108).hashCode()).getChannelId();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));

        int before = notifications.size();
        push(MyGcmListenerService.class, "{\"type\":99,\"title\":\"Schedule change\",\"msg\":\"Round 4 starts later\",\"id\":\"m1\"}");
        push(MyGcmListenerService.class, "{\"type\":99,\"title\":\"Schedule change\",\"msg\":\"Round 4 starts later\",\"id\":\"m1\"}");
        assertEquals(before + 1, notifications.size());
    }

    @Test
    public void gameResultViewOpensTheGameAndShareSharesItsBoard() {
        new LocalTourneyDao().updateNotifCounts(app, 2, TRN, true, 1);
        push(MyGcmListenerService.class, gameResult(TRN, "1-0"));
        Notification result = notifications.getNotification((TRN + 1107).hashCode());

        Intent view = shadowOf(result.actions[0].actionIntent).getSavedIntent();
        AnalysisBoardActivity board = Robolectric.buildActivity(AnalysisBoardActivity.class, view).setup().get();
        assertEquals("Lindqvist, Arvid - Rao, Nalini", board.getTitle().toString());
        assertEquals(4, PgnBoardController.currentGame.A());

        Intent share = shadowOf(result.actions[1].actionIntent).getSavedIntent();
        ShareBoardActivity shareBoard = Robolectric.buildActivity(ShareBoardActivity.class, share).setup().get();
        assertEquals(Arrays.asList("Rao, Nalini 2541 IND", "Lindqvist, Arvid 2612 SWE", "1-0", "Share"),
                AppTestSupport.texts(shareBoard).subList(0, 4));
        assertNull(notifications.getNotification((TRN + 1107).hashCode()));
        shareBoard.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(shareBoard).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lindqvist 1-0 Rao", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void turnOffFromTheNotificationAndTokenRefresh() {
        String token = registerToken();
        prefs.edit().putString("key_notification", "1").commit();
        push(MyGcmListenerService.class, "{\"type\":1,\"ts\":" + (System.currentTimeMillis() + 60000) + ",\"trn\":\"Nordic Cup\"}");
        Notification added = notifications.getNotification(1000);
        assertEquals("Turn off", added.actions[0].title);
        Robolectric.buildService(MyGcmActionListenerService.class, shadowOf(added.actions[0].actionIntent).getSavedIntent()).create();
        assertEquals("2", prefs.getString("key_notification", null));
        assertEquals("Noted", title(1000));

        prefs.edit().putBoolean("sentTokenToServer", false).commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(token, registerToken());
    }

    @Test
    public void filtersAndUnknownTournamentPostNothing() {
        new LocalTourneyDao().updateNotifCounts(app, 2, TRN, true, 2);
        // favourite country games only: IND plays in this one, a game of two others is left out
        push(MyGcmListenerService.class, gameResult(TRN, "0-1"));
        assertNotNull(title((TRN + 1107).hashCode()));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((TRN + 1107).hashCode());
        push(MyGcmListenerService.class, gameResult(TRN, "0-1").replace("\"IND\"", "\"NOR\""));
        // wins only leaves out a draw
        prefs.edit().putBoolean("key_notify_wins_only", true).commit();
        push(MyGcmListenerService.class, gameResult(TRN, "1/2-1/2"));
        // a tournament the device has no choices for
        push(MyGcmListenerService.class, gameResult("unknown-2019", "1-0"));
        push(MyGcmListenerService.class, "{\"type\":5,\"tid\":\"unknown-2019\",\"rd\":\"2\"}");
        // new tournaments of another federation, then with notifications off
        String newTourney = "{\"type\":1,\"ts\":" + (System.currentTimeMillis() + 60000) + ",\"trn\":\"Nordic Cup\",\"fed\":\"NOR\"}";
        push(MyGcmListenerService.class, newTourney);
        prefs.edit().putString("key_notification", "2").commit();
        push(MyGcmListenerService.class, newTourney);
        assertEquals(0, notifications.size());
    }
}
