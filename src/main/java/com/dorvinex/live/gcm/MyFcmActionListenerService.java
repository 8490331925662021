/*
 * Started service that does all its work in onCreate. It cancels the notification with id 1000 and
 * writes "2" to the key_notification preference. It then posts a new notification under the same
 * id that reopens TabActivity when tapped, and stops itself. onBind returns null, so the service
 * cannot be bound.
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

import androidx.core.app.NotificationCompat;

import com.dorvinex.common.util.PrefsUtil;
import com.dorvinex.live.R;
import com.dorvinex.live.ui.TabActivity;

public class MyFcmActionListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showSettingsNotification() {
        Intent notificationIntent = new Intent(this, TabActivity.class);
        // NEW_TASK is needed because a Service is not an activity context, and CLEAR_TOP reuses an
        // existing TabActivity rather than stacking another copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this);

        notificationBuilder.v(R.drawable.notification_icon);
        notificationBuilder.k(getString(R.string.noted));
        notificationBuilder.j(getString(R.string.settings_trn_notif_off));
        notificationBuilder.f(true);
        notificationBuilder.i(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Id 1000 is the same id onCreate cancels, so this service keeps at most one notification
        // of its own showing.
        notificationManager.notify(1000, notificationBuilder.b());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1000); // Cancel whatever notification we clicked

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference change is staged on the editor and handed to PrefsUtil.save before the
        // new notification is posted.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("key_notification", "2");
        PrefsUtil.save(editor);
        showSettingsNotification();
        // Stopping from onCreate means each start runs this sequence once, and the service keeps
        // no state between starts.
        stopSelf();
    }
}
