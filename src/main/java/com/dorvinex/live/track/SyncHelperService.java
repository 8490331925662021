/*
 * Bound service that collects lines sent over its RemoteLogger binder into one buffer, one line
 * per call. When the service is destroyed, it hands the whole text to LogIntentService as a "logs"
 * extra. The buffer is locked on every access because binder calls arrive on binder threads while
 * onDestroy runs on the main thread.
 */
package com.dorvinex.live.track;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvinex.common.util.LogIntentService;

import lib.common.util.RemoteLogger;

public class SyncHelperService extends Service {
    StringBuilder logBuilder = new StringBuilder();
    private final RemoteLogger.Stub logBinder = new RemoteLogger.Stub () {
        @Override
        public void appendLog(String log) throws RemoteException {
            synchronized (logBuilder) {
                logBuilder.append(log).append('\n');
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return logBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Intent logIntent = new Intent();
        synchronized (logBuilder) {
            logIntent.putExtra("logs", logBuilder.toString());
        }
        // The text is copied into the intent inside the lock, so lines appended later are not
        // included.
        LogIntentService.enqueueLogs(getApplicationContext(), logIntent);
        super.onDestroy();
    }
}
