/*
 * Sends the vendor PTT key-down and key-up broadcasts while in a private call, and checks that the
 * floor is taken and released. The rule's broadcast idles the looper, so each assertion sees the
 * handled key.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rugged phone's PTT key, reported by broadcasts to the receivers the Application registers. */
@RunWith(RobolectricTestRunner.class)
public class PttButtonReceiverDownTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void keyDownTakesTheFloorAndKeyUpReleasesIt() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");

        ptt.broadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        assertTrue(service.floorHeld);
        // Key down takes the floor: floorHeld is set and callState reaches the same 8 a direct
        // requestFloor gives.
        assertEquals(8, service.callState);

        ptt.broadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        assertFalse(service.floorHeld);
    }
}
