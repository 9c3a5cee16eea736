/*
 * Uses the RunningService rule to put the service in a call holding the floor, then sets the
 * shadow TelephonyManager's call state and broadcasts PHONE_STATE_CHANGED to the manifest
 * receiver. The intents carry no state extra, so only the shadow's call state tells the states
 * apart. floorHeld is checked after every broadcast: ringing and off-hook each leave the floor
 * released, and idle gets it back.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A phone call taken while talking pauses the talk (manifest receiver for PHONE_STATE) and resumes it after. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void offHookReleasesTheFloorAndIdleTakesItAgain() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");
        service.requestFloor();
        // Idles so the floor request has been granted before any phone state arrives; each test
        // needs the floor held at the start.
        ptt.idle();
        TelephonyManager telephony = ptt.app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ptt.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(service.floorHeld);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ptt.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(service.floorHeld);
    }

    @Test
    public void phoneRingingWhileTalkingGivesTheFloorBackAtIdle() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");
        service.requestFloor();
        ptt.idle();
        TelephonyManager telephony = ptt.app.getSystemService(TelephonyManager.class);

        // Ringing then off-hook, as when a call is answered; the floor must stay released through
        // both, so only idle takes it again.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            ptt.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            assertFalse(service.floorHeld);
        }

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ptt.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(service.floorHeld);
    }
}
