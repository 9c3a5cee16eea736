/*
 * Checks the watch-log heartbeat the service schedules under the MDMWatchlogTAG tag. Once the
 * power-event setting is applied, the rule starts the enqueued work, which must store a watch-log
 * row and enqueue its next run. Cancelling the tag during the pause must leave no next run.
 */
package com.dornefen.ptt.mdm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;


import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.RunningService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch-log heartbeat the service schedules: each run stores a row and schedules the next. */
@RunWith(RobolectricTestRunner.class)
public class WakeLockWorkerTest {
    @Rule
    public final RunningService ptt = new RunningService();

    /**
     * True as soon as any work under the tag is ENQUEUED; after runWork has started the queued
     * run, such work is the next one.
     */
    private boolean nextRunEnqueued() throws Exception {
        for (WorkInfo info : WorkManager.getInstance(ptt.app).getWorkInfosByTag("MDMWatchlogTAG").get())
            if (info.getState() == WorkInfo.State.ENQUEUED) return true;
        return false;
    }

    @Test
    public void heartbeatStoresAWatchLogAndSchedulesItself() throws Exception {
        PTTService service = ptt.start();
        service.getPttp().getSettings().setBool(106, true); // the server turns power events on
        // Makes the service apply the changed setting, which is what enqueues the heartbeat that
        // runWork waits for.
        service.refreshXdmState();

        ptt.runWork("MDMWatchlogTAG");

        assertTrue(ptt.await(() -> !ptt.mdm(db -> db.watchLogDao().getAll()).isEmpty()));
        // A date above zero shows the row holds a real timestamp, not a default.
        assertTrue(ptt.mdm(db -> db.watchLogDao().getAll()).get(0).date > 0);
        assertTrue(ptt.await(this::nextRunEnqueued));
    }

    @Test
    public void heartbeatStoppedWhileItRunsSchedulesNoNextRun() throws Exception {
        PTTService service = ptt.start();
        service.getPttp().getSettings().setBool(106, true);
        service.refreshXdmState();
        ptt.runWork("MDMWatchlogTAG");
        assertTrue(ptt.await(() -> !ptt.mdm(db -> db.watchLogDao().getAll()).isEmpty())); // now in its pause

        WorkManager.getInstance(ptt.app).cancelAllWorkByTag("MDMWatchlogTAG"); // as the power monitor is turned off

        // The condition never turns true, so await spends its full 10 seconds before returning
        // false.
        assertFalse(ptt.await(this::nextRunEnqueued));
    }
}
