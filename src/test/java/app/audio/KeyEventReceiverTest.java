/*
 * Checks that vendor PTT key broadcasts drive the floor. With the service in a call, a key-down
 * for code 313 sets the service's floorHeld and the matching key-up clears it.
 */
package app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.RunningService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keys reported by com.lolaage.keyEvent broadcasts (313 = PTT; action 0 down, 1 up). */
@RunWith(RobolectricTestRunner.class)
public class KeyEventReceiverTest {
    /**
     * A JUnit rule, so whatever it sets up and tears down wraps each test in this class.
     */
    @Rule
    public final RunningService ptt = new RunningService();

    private void key(int action) {
        ptt.broadcast(new Intent("com.lolaage.keyEvent").putExtra("com.lolaage.keyEvent.keyCode", 313)
                .putExtra("com.lolaage.keyEvent.KeyEventAction", action));
    }

    @Test
    public void pttKeyDownTalksAndUpStops() {
        // The call exists before any key is sent, so the key events arrive while the service is in
        // a call.
        PTTService service = ptt.inCallWith("sip:bob@ptt");

        key(0);
        assertTrue(service.floorHeld);

        // Relies on the key-down before it: the key-up is checked against a floor that was just
        // taken.
        key(1);
        assertFalse(service.floorHeld);
    }
}
