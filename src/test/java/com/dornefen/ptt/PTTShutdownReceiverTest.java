/*
 * Checks the shutdown path: after ACTION_SHUTDOWN the service is logged out and has stopped
 * itself, and MDM stores one power record. The record is written off the main thread, so the test
 * polls and reads the MDM database through the rule.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.mdm.controller.MdmConfigKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device power-off: the session ends, the service stops, and MDM (power events on) records it. */
@RunWith(RobolectricTestRunner.class)
public class PTTShutdownReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void shutdownLogsOutStopsTheServiceAndRecordsPowerOff() throws Exception {
        PTTService service = ptt.start();
        // Switched on after start and before the broadcast; the rule resets it afterwards.
        MdmConfigKt.powerEnabled = true;

        ptt.broadcast(new Intent(Intent.ACTION_SHUTDOWN));

        assertFalse(service.isLoggedIn());
        // isStoppedBySelf shows the service called stopSelf itself rather than being stopped from
        // outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // await polls up to 10 seconds, because the MDM row is written on another thread.
        assertTrue(ptt.await(() -> ptt.mdm(db -> db.powerDao().getAll()).size() == 1));
        // The test requires the record stored for power-off to have type false.
        assertFalse(ptt.mdm(db -> db.powerDao().getAll()).get(0).type);
    }
}
