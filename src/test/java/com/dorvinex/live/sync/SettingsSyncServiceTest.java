package com.dorvinex.live.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvinex.live.ui.AppTestSupport;
import com.google.android.gms.auth.api.signin.IdToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The signed-in user's device, settings and tourney choices sent to the sync server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncServiceTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();


    private static SettingsSyncService service() {
        return Robolectric.buildService(SettingsSyncService.class).create().get();
    }

    @Test
    public void eachJobSendsTheSignedInUsersChoices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsSyncService.enqueueSyncSettings(context);
        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(14, jobs.get(0).getId());
        assertEquals(SettingsSyncService.class.getName(), jobs.get(0).getService().getClassName());

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                IdToken.make(new JSONObject().put("sub", "u-7").put("email", "asha@example.com")), null));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_notification", "2")
                .putBoolean("key_notify_wins_only", true).putString("gcmtok", "tok-1").commit();
        service().onHandleWork(new Intent().putExtra("job", 2));
        service().onHandleWork(new Intent().putExtra("job", 1));
        service().onHandleWork(new Intent().putExtra("job", 3).putExtra("tcode", "riverside-open-2024")
                .putExtra("rs", true).putExtra("grs", 1));

        Map<String, String> settings = server.server.received("sync/settings").get(0);
        assertEquals("u-7", settings.get("uid"));
        assertEquals("IND", settings.get("country"));
        assertEquals("2", settings.get("notification"));
        assertEquals("true", settings.get("winsOnly"));
        Map<String, String> device = server.server.received("sync/device").get(0);
        assertEquals("tok-1", device.get("token"));
        assertEquals(context.getPackageName(), device.get("pkg"));
        Map<String, String> tourney = server.server.received("sync/tournament").get(0);
        assertEquals("riverside-open-2024", tourney.get("tcode"));
        assertEquals("true", tourney.get("results"));
        assertEquals("1", tourney.get("grs"));
    }

    @Test
    public void nothingIsSentSignedOutNorADeviceWithoutItsToken() throws Exception {
        service().onHandleWork(new Intent().putExtra("job", 2));
        assertTrue(server.server.received("sync/settings").isEmpty());

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                IdToken.make(new JSONObject().put("sub", "u-7")), null));
        service().onHandleWork(new Intent().putExtra("job", 1));
        assertTrue(server.server.received("sync/device").isEmpty());
    }
}
