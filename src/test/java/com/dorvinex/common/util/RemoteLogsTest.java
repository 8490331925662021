package com.dorvinex.common.util;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.dorvinex.live.track.SyncHelperService;

import lib.common.util.RemoteLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogsTest {

    @Test
    public void loggedLinesAreQueuedOnUnbindAndWrittenToTheLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<SyncHelperService> controller = Robolectric.buildService(SyncHelperService.class).create();
        RemoteLogger logger = (RemoteLogger) controller.get().onBind(new Intent());
        logger.appendLog("board opened");
        logger.appendLog("move played");
        controller.destroy();

        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(9999, jobs.get(0).getId());
        assertEquals(LogIntentService.class.getName(), jobs.get(0).getService().getClassName());

        LogIntentService service = Robolectric.buildService(LogIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("logs", "board opened\nmove played\n"));
        File log = new File(BoardSettingsUtil.getLogPath(context));
        assertEquals("board opened\nmove played\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }
}
