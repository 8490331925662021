/*
 * Pushes account data to the server through SyncClient for the signed-in Firebase user. Each of
 * the three static helpers enqueues an intent whose "job" extra picks the work. Job 1 registers
 * the stored gcmtok with device details. Job 2 sends notification and favourite-country settings.
 * Job 3 sends one tournament's options. onHandleWork dispatches on that value and sends nothing
 * when no Firebase user is signed in.
 */
package com.dorvinex.live.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.common.CommonUtils;

import lib.common.util.DeviceInfo;

public class SettingsSyncService extends JobIntentService {
    public static void startSync(Context context) {
        CommonUtils.log("SSS sdI");
        Intent newIntent = new Intent(context, SettingsSyncService.class);
        newIntent.putExtra("job", 1);
        // All three helpers pass job id 14. JobIntentService expects one id per service class, so
        // the "job" extra, not this id, tells the requests apart.
        enqueueWork(context, SettingsSyncService.class, 14, newIntent);
    }

    public static void enqueueTournamentSync(Context context, String tcode, boolean sendResults, int grs) {
        CommonUtils.log("SSS sES");
        Intent newIntent = new Intent(context, SettingsSyncService.class);
        newIntent.putExtra("job", 3);
        newIntent.putExtra("tcode", tcode);
        newIntent.putExtra("rs", sendResults);
        newIntent.putExtra("grs", grs);
        enqueueWork(context, SettingsSyncService.class, 14, newIntent);
    }

    public static void enqueueSyncSettings(Context context) {
        CommonUtils.log("SSS sS");
        Intent newIntent = new Intent(context, SettingsSyncService.class);
        newIntent.putExtra("job", 2);
        enqueueWork(context, SettingsSyncService.class, 14, newIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // onHandleWork runs on a JobIntentService background thread. An intent without "job" reads
        // 0, which matches no branch and does nothing.
        final int job = intent.getIntExtra("job", 0);
        CommonUtils.log("SSS oHW " + job);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null){
            if (job == 1) {
                String id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcmtok", null);
                // Skipped while no gcmtok has been saved (null or empty), so the device is
                // registered by a later startSync.
                if (!TextUtils.isEmpty(id)) {
                    SyncClient sc = new SyncClient();
                    String deviceId = DeviceInfo.getDeviceId(this);
                    String deviceDetails = CommonUtils.getNetworkDescription(this);
                    sc.syncDevice(currentUser.getUid(), getPackageName(), id, deviceId, deviceDetails);
                }
            } else if (job == 2) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String notPref = sharedPref.getString("key_notification", "0");
                boolean notifyWinsOnly = sharedPref.getBoolean("key_notify_wins_only", false);
                String favCountry = sharedPref.getString("key_fav_country", null);
                SyncClient sc = new SyncClient();
                // The stored key_notification value must parse as an integer, or parseInt throws
                // out of onHandleWork. For example, "2" is sent as 2, and an unset preference
                // sends 0.
                sc.syncSettings(currentUser.getUid(), getPackageName(), favCountry, Integer.parseInt(notPref), notifyWinsOnly);
            } else if (job == 3) {
                String tcode = intent.getStringExtra("tcode");
                boolean sendResults = intent.getBooleanExtra("rs", false);
                // Missing extras fall back to false and 0, and tcode is null if the intent lacked
                // it.
                int grs = intent.getIntExtra("grs", 0);
                new SyncClient().syncTournament(currentUser.getUid(), getPackageName(), tcode, sendResults, grs);
            }
        }
    }
}
