/*
 * Runs once when started, typically from the notification action that createDisableIntent builds
 * in MyGcmListenerService. It removes the notification with id 1000 and stores "2" under
 * "key_notification", a value that makes handleNewTourney skip new-tournament notifications. It
 * then posts a confirmation under the same id that opens TabActivity, and stops itself, so no
 * state outlives onCreate.
 */
package com.dorvinex.live.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.TabActivity;

public class MyGcmActionListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // Id 1000 is also the id that new-tournament notifications use, so this clears the
        // notification whose action started the service.
        cancelNotification();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        // Any "key_notification" value other than "2" lets new-tournament notifications through
        // again.
        edit.putString("key_notification", "2");
        PrefsCompat.applyOrCommit(edit);

        showSettingsNotification();
        // all work is done here, so the service stops itself right away
        stopSelf();

    }

    private void cancelNotification() {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1000);
    }

    private void showSettingsNotification() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppUtils.notificationChannel(this));
        builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(getString(R.string.noted))
                .setContentText(getString(R.string.settings_trn_notif_off))
                .setAutoCancel(true).setContentIntent(pendingIntent);

        // Gets an instance of the NotificationManager service
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(1000, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }
}
