/*
 * Queues log text as background work and, when each job runs, appends that text to the log path
 * read from board settings.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.content.Intent;

import android.support.v4.app.JobIntentService;

import com.dorvinex.common.chess.FileUtils;

public class LogIntentService extends JobIntentService {
    public static void enqueueLogs(Context context, Intent intent) {
        // Every call uses the same job id, 9999, for this service.
        JobIntentService.enqueueWork(context, LogIntentService.class, 9999, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String root = BoardSettingsUtil.getLogPath(getApplicationContext());
        String logs = intent.getStringExtra("logs");

        FileUtils.appendText(root, logs);
    }
}
