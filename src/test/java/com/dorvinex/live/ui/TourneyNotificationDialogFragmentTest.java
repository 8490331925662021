package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.gcm.MyGcmListenerServiceTest;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TourneyNotificationDialogFragmentTest {
    private static final String TRN = "riverside-open-2024";
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private TabActivity tab;

    @Before
    public void start() throws Exception {
        LocalDbHelper.getInstance(app).getWritableDatabase().delete(LocalDbHelper.TOURNEY_TABLE, null, null);
        tab = AppTestSupport.startApp();
    }

    /** Notify on the first live row, round start and all results chosen, OK, until this toast. */
    private void chooseRoundStartAndAllResults(int toast) {
        AppTestSupport.button(tab.getWindow().getDecorView(), "Notify").performClick();
        waitUntil("the dialog", () -> tab.getSupportFragmentManager().findFragmentByTag("notifs") != null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((TourneyNotificationDialogFragment) tab.getSupportFragmentManager()
                .findFragmentByTag("notifs")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.chkNotifRoundStart)).performClick();
        ((RadioButton) dialog.findViewById(R.id.radioAllResult)).performClick();
        // "Sound options" opens the settings at the notification sounds, the dialog stays
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent sounds = shadowOf(tab).getNextStartedActivity();
        assertTrue(sounds.getBooleanExtra("launch_sound_opt", false));
        Robolectric.buildActivity(SettingsActivity.class, sounds).setup();
        assertEquals(tab.getString(R.string.pref_notification_sounds), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the subscription", () -> tab.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        LocalTourneyVO row = new LocalTourneyDao().getTourney(TRN, app);
        assertEquals(3, row.notifMask);
        assertEquals(1, row.gameResultNotifIdx);
    }

    @Test
    public void choicesReachTableTAndTheServersSubscription() {
        String token = MyGcmListenerServiceTest.registerToken();
        chooseRoundStartAndAllResults(R.string.notif_sub_status_success);
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/" + TRN));
        assertTrue(server.server.subscriptions(token).contains(TRN));
    }

    @Test
    public void withoutATokenTheChoicesAreKeptAndTheUserTold() {
        chooseRoundStartAndAllResults(R.string.notif_sub_status_noreg);
    }
}
