/*
 * Checks that the Telo mode broadcast starts or stops PTTService according to the mode the radio
 * manager reports. The receiver reads the mode from the registered DmrManager, so the test changes
 * the mode before each delivery.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rich.dmr.DmrManager;

/** A Telo radio switched to PoC mode starts the PTT service; back in DMR mode, it is stopped. */
@RunWith(RobolectricTestRunner.class)
public class TeloDmrBroadcastTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void pocModeStartsTheServiceAndDmrModeStopsIt() {
        DmrManager radio = new DmrManager();
        // Registered under "dmrservice", the name the receiver's lookup must use to reach this
        // manager.
        shadowOf(ptt.app).setSystemService("dmrservice", radio);
        // The intent has no action, only the receiver's component, so the same intent is sent for
        // both modes.
        Intent modeChanged = new Intent().setComponent(new ComponentName(ptt.app, TeloDmrBroadcast.class));

        radio.setMode(1);
        ptt.broadcast(modeChanged);
        // Mode 1 starts the service; nothing is started for the other mode.
        assertEquals(PTTService.class.getName(), shadowOf(ptt.app).getNextStartedService().getComponent().getClassName());

        radio.setMode(0);
        ptt.broadcast(modeChanged);
        // Mode 0 produces a stop request for the same service class.
        assertEquals(PTTService.class.getName(), shadowOf(ptt.app).getNextStoppedService().getComponent().getClassName());
    }
}
