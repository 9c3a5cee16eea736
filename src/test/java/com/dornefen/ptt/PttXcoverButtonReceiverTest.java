/*
 * Checks the Knox hard-key receiver: report type 1 for key 1015 takes the floor during a private
 * call, and report type 2 releases it.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Samsung XCover side key, reported by Knox hard-key broadcasts (key 1015 = PTT). */
@RunWith(RobolectricTestRunner.class)
public class PttXcoverButtonReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    private void key(int reportType) {
        // Every report carries key 1015; only the report type changes between press and release.
        ptt.broadcast(new Intent("com.samsung.android.knox.intent.action.HARD_KEY_REPORT")
                .putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 1015)
                .putExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", reportType));
    }

    @Test
    public void pttKeyPressTalksAndReleaseStops() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");

        key(1);
        assertTrue(service.floorHeld);

        key(2);
        assertFalse(service.floorHeld);
    }
}
