/*
 * Checks the Cyrus PTT receiver: a broadcast sent to it by component, with a KeyEvent extra, takes
 * the floor on key down and releases it on key up during a private call.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Cyrus PTT key is sent to the receiver by name, with the key event as extra. */
@RunWith(RobolectricTestRunner.class)
public class PttCyrusReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    private void key(int action) {
        // An explicit component limits delivery to PttCyrusReceiver; the key code is fixed and
        // only the event's action changes.
        ptt.broadcast(new Intent("com.cyrus.intent.action.PTT_BUTTON")
                .setComponent(new ComponentName(ptt.app, PttCyrusReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_F1)));
    }

    @Test
    public void pttKeyPressTalksAndReleaseStops() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");

        key(KeyEvent.ACTION_DOWN);
        assertTrue(service.floorHeld);

        key(KeyEvent.ACTION_UP);
        assertFalse(service.floorHeld);
    }
}
