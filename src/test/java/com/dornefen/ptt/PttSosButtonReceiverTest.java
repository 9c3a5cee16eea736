/*
 * Checks that two SOS key broadcasts each toggle emergency presence. It first switches on the
 * engine setting and the presence-support preference the feature requires.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.audio.PttPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SOS key toggles emergency presence, with presence offered by the server and switched on. */
@RunWith(RobolectricTestRunner.class)
public class PttSosButtonReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void sosKeyTogglesEmergency() {
        PTTService service = ptt.start();
        service.getPttp().getSettings().setBool(72, true);
        PttPreferences.getInstance(ptt.app).setPresenceSupport(true);
        // Committed before the broadcasts, so the receiver reads presence support as on.
        PttPreferences.getInstance(ptt.app).commitPreferences();

        ptt.broadcast(new Intent("com.runbo.sos.key.down"));
        // The Runbo key-down action switches presence to 4.
        assertEquals(4, service.getPresenceStatus());

        ptt.broadcast(new Intent("android.intent.action.SOS"));
        // The generic SOS action toggles it back, to 3, so either action flips the state.
        assertEquals(3, service.getPresenceStatus());
    }
}
