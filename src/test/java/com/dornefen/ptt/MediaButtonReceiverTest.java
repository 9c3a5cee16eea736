/*
 * Sends MEDIA_BUTTON broadcasts carrying a key event with whatever key code PttPreferences holds,
 * so the test follows the configured key. The service is first put in a call and the app in the
 * background, the case with no screen of the app in front. floorHeld is checked after the down and
 * again after the up.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import app.audio.PttPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no screen of the app in front, the headset's PTT key talks through MEDIA_BUTTON. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    private void key(int action, int code) {
        ptt.broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    @Test
    public void pttKeyPressTalksAndReleaseStops() {
        PTTService service = ptt.inCallWith("sip:bob@ptt");
        ptt.inBackground();
        int code = PttPreferences.getInstance(ptt.app).getPttButtonKeyCode();

        key(KeyEvent.ACTION_DOWN, code);
        assertTrue(service.floorHeld);

        key(KeyEvent.ACTION_UP, code);
        assertFalse(service.floorHeld);
    }
}
