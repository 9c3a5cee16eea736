/*
 * Sends battery broadcasts once the service is running, and checks that only levels on the
 * configured step become MDM rows. The rows are written off the main thread, so the test polls
 * before reading them.
 */
package com.dornefen.ptt.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import app.mdm.controller.MdmConfigKt;
import app.sensor.entity.Battery;

import com.dornefen.ptt.RunningService;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Battery broadcasts to the receiver the service's MDM controller registers become MDM records. */
@RunWith(RobolectricTestRunner.class)
public class MDMReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    private void battery(int level) {
        // Sent sticky, as the system sends battery changes, with the status fixed at discharging
        // so only the level varies.
        ptt.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ptt.idle();
    }

    @Test
    public void batteryLevelsOnTheConfiguredStepAreRecorded() throws Exception {
        ptt.start();
        // A step of 10 set after start; at 80, 85 and 90 only 80 and 90 are multiples of it, so 85
        // is skipped.
        MdmConfigKt.batteryEnabled = 10;

        battery(80);
        battery(85);
        battery(90);

        // Waits for two rows, not three, which shows the 85 level was dropped.
        assertTrue(ptt.await(() -> ptt.mdm(db -> db.batteryDao().getAll()).size() == 2));
        List<Battery> rows = ptt.mdm(db -> db.batteryDao().getAll());
        assertEquals(80, rows.get(0).level);
        // Rows come back in insertion order, 80 before 90.
        assertEquals(90, rows.get(1).level);
    }
}
