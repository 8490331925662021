/*
 * Application subclass that, when the process starts, applies server settings and then, on a later
 * main-thread turn, syncs preferences. That sync loads the stored push token and, while the token
 * is not marked as sent, starts GCM registration through RegistrationIntentService if Play
 * Services are usable. It also reports the user's display settings to analytics once per change
 * flag. The class hands out one shared analytics Tracker and named FirebaseApp instances, creating
 * each on first request. Static fields hold process-wide session and purchase state, and the
 * premium flags share the class monitor with isPremium.
 */
package com.dorvinex.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.chat.pojo.User;
import com.dorvinex.live.gcm.RegistrationIntentService;
import com.dorvinex.live.purchase.AppUtils;

import java.util.HashMap;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    public static String sessionId;
    public static boolean syncPending;
    public static long lastSyncTime;
    public static int currentPriceIndex = -1;
    /** 2016-03-23 00:00 UTC in epoch milliseconds; the start time broadcast pushes with "mins" count from. */
    public static final long MAR23_2016 = 1458691200000L;

    public String gcmToken;

    public String[] priceLabels = {"$0.99", "$9.99", "$19.99"};

    public User currentUser;

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private static boolean premiumChecked;
    private static boolean adsDisabled;

    /**
     * Every id gets the same tracker. The first call builds it from the analytics XML, enables
     * advertising-id collection and stores it under that id. Later calls return appTracker without
     * looking at trackerId or the map. The synchronized lock keeps two first calls from building
     * two trackers.
     */
    public synchronized
    Tracker getTracker(TrackerName trackerId) {
        if(appTracker != null) {
            return appTracker;
        } else if (!trackers.containsKey(trackerId)) {
            appTracker = GoogleAnalytics.getInstance(this)
                    .newTracker(R.xml.analytics_tracker);
            appTracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, appTracker);
        }
        return trackers.get(trackerId);
    }

    // Access the Firebase app instance.
    public FirebaseApp getFirebaseApp(String firebaseAppName) {
        // Returns the registered app whose name matches, so repeated calls share one instance; a
        // null or empty list falls through to registration.
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(getApplicationContext());
        FirebaseApp firebaseApp = null;
        if(firebaseApps != null) {
            for(int i = 0 ;i < firebaseApps.size(); i++) {
                firebaseApp = firebaseApps.get(i);
                if(firebaseAppName.equals(firebaseApp.getName())) {
                    return firebaseApp;
                }
            }
        }

        // Not registered yet: build the options and register the app under this name
        FirebaseOptions fdlOptions = new FirebaseOptions.Builder()
                .setApplicationId(new String(AppUtils.firebaseAppId))
                .setApiKey(new String(AppUtils.firebaseApiKey))
                .setDatabaseUrl(new String(AppUtils.firebaseDatabaseUrl))
                .build();
        // Reached only when the scan found no match, which matters because Firebase rejects a
        // second app under an existing name; getInstance then reads back the app just registered.
        FirebaseApp.initializeApp(getApplicationContext(),
                fdlOptions,
                firebaseAppName);

        firebaseApp = FirebaseApp.getInstance(firebaseAppName);

       return firebaseApp;
    }

    private Tracker appTracker;

    public enum TrackerName {
        APP_TRACKER,
    }


    /**
     * Runs only while the token is not marked as sent. It starts registration if Play Services are
     * usable and records "supported" or "not" to analytics.
     */
    private void startGcmSupportCheck(final SharedPreferences sp) {
        if (checkPlayServices(sp)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
            AppUtils.trackTourneyPage("MyApplication", "GcmSupport", "supported", this, "");
        } else {
            AppUtils.trackTourneyPage("MyApplication", "GcmSupport", "not", this, "");
        }
    }

    /**
     * Both setters lock MyApplication.class, the monitor that the static synchronized isPremium
     * also takes, so that read never overlaps these writes.
     */
    public static void setPremiumChecked(boolean pChecked) {
        synchronized(MyApplication.class) {
            premiumChecked = pChecked;
        }
    }

    public static void setAdsDisabled(boolean disabled) {
        synchronized(MyApplication.class) {
            adsDisabled = disabled;
        }
    }


    public static synchronized boolean isPremium() {
        if(!premiumChecked && !adsDisabled) {
        }
        return false;
    }

    /**
     * Only a success code returns true. Otherwise the user gets the download message when the
     * problem is user-recoverable and the not-supported message when it is not, both limited by
     * the toast cap.
     */
    private boolean checkPlayServices(SharedPreferences sp) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means Play Services are available
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showPlayServicesToast(R.string.download_play_services_apk, sp);
            } else {
                showPlayServicesToast(R.string.gcm_not_supported, sp);
            }
            return false;
        }
        return true;
    }

    public void syncSettings() {

        // Get a SharedPreferences instance
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        gcmToken = sp.getString("gcmtok", null);
        boolean senttoken = sp.getBoolean("sentTokenToServer", false);
        if(!senttoken) {
            startGcmSupportCheck(sp);
        }


        // The flag defaults to true, so a fresh install reports its settings once. It is cleared
        // at the end, so later launches send nothing until true is stored under "sett_changed"
        // again.
        boolean settChanged = sp.getBoolean("sett_changed", true);
        if (settChanged) {

            String autoReplaySpeed = sp.getString("key_auto_replay_seconds", "2.0");
            String boardColor = sp.getString("key_color",
                    String.valueOf(7));
            boolean hidecoordinates = sp.getBoolean("key_coordinates", false);
            boolean newMoveSound = sp.getBoolean("key_new_move_sound", true);
            String notString = sp.getString("key_notification", "0");

            String favCountry = sp.getString("key_fav_country", null);

            AppUtils.trackTourneyPage("App Settings", "autoreplay", autoReplaySpeed, this, "");
            AppUtils.trackTourneyPage("App Settings", "color", boardColor, this, "");
            AppUtils.trackTourneyPage("App Settings", "coordinates", String.valueOf(hidecoordinates), this, "");
            AppUtils.trackTourneyPage("App Settings", "newmovesound", String.valueOf(newMoveSound), this, "");
            AppUtils.trackTourneyPage("App Settings", "hidenotationclk", String.valueOf(sp.getBoolean("key_hide_notation_clocks", false)), this, "");
            AppUtils.trackTourneyPage("App Settings", "trnnotif", notString, this, "");

            if(favCountry != null) {
                AppUtils.trackTourneyPage("App Settings", "chessfed", favCountry, this, "");
            } else {
                AppUtils.trackTourneyPage("App Settings", "chessfed", "not_set", this, "");

            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("sett_changed", false);
            PrefsCompat.applyOrCommit(editor);
        }
    }

    /**
     * Caps the toast at three showings across launches. A stored count of 0, 1 or 2 shows the
     * toast and saves 1, 2 or 3; once the count reads 3, nothing is shown or written.
     */
    void showPlayServicesToast(int gcmStatus, SharedPreferences sp) {
        int count = sp.getInt("tecnt", 0);
        if(count < 3) {
            Toast.makeText(this, gcmStatus, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("tecnt", count + 1);
            PrefsCompat.applyOrCommit(editor);
        }

    }

    public FirebaseDatabase getFirebaseDatabase() {
        return FirebaseDatabase.getInstance(getDefaultFirebaseApp());
    }

    public FirebaseApp getDefaultFirebaseApp() {
        return getFirebaseApp(getString(R.string.firebase_app));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.applyServerSetting(this);
        // Run the settings sync after onCreate has returned
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncSettings();
            }
        });

    }
}
