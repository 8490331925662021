package com.dorvinex.live.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.ui.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanupServiceTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private final Context app = RuntimeEnvironment.getApplication();

    private void store(String tid) {
        LocalTourneyVO vo = new LocalTourneyVO();
        vo.id = tid;
        new LocalTourneyDao().saveTourney(app, vo, true);
        LocalDbHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO g (tid, id, pr) VALUES (?, 1, ?)", new Object[] {tid, "1"});
    }

    private long rows(String table, String tid) {
        SQLiteDatabase db = LocalDbHelper.getInstance(app).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table, "tid = ?", new String[] {tid});
    }

    /** The service as Android runs it: its worker thread handles the intent, then it stops itself. */
    private void run(Intent intent) {
        CleanupService service = Robolectric.buildService(CleanupService.class, intent).create().startCommand(0, 1).get();
        AppTestSupport.waitUntil("the clean-up", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void liveListLoadDropsFinishedTournamentsOnceAWeek() {
        store("riverside-open-2024");
        store("autumn-cup-2019");
        AppTestSupport.startApp();
        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("the clean-up start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null && started[0].getComponent().getClassName().equals(CleanupService.class.getName()));

        run(started[0]);
        assertEquals(1, rows("t", "riverside-open-2024"));
        assertEquals(1, rows("g", "riverside-open-2024"));
        assertEquals(0, rows("t", "autumn-cup-2019"));
        assertEquals(0, rows("g", "autumn-cup-2019"));

        // within the week nothing is dropped
        store("autumn-cup-2019");
        run(started[0]);
        assertEquals(1, rows("t", "autumn-cup-2019"));
    }
}
