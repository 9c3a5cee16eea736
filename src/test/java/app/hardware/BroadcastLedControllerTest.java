/*
 * Uses the RunningService rule to get a service in a call, sets the device model, requests the
 * floor and looks for the green-LED action among the broadcasts the application sent.
 */
package app.hardware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.RunningService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** On a T520 the LED follows the floor by broadcasts: green while the user talks. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastLedControllerTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void grantedFloorTurnsTheLedGreen() {
        ShadowBuild.setModel("T520");
        PTTService service = ptt.inCallWith("sip:bob@ptt");
        // Broadcasts from setting up the call are cleared, so only those after the floor request
        // are checked.
        shadowOf(ptt.app).clearBroadcastIntents();

        service.requestFloor();
        ptt.idle();

        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(ptt.app).getBroadcastIntents()) actions.add(intent.getAction());
        // The list of actions is the assertion message, so a failure shows what was broadcast
        // instead.
        assertTrue(actions.toString(), actions.contains("com.dfl.greenled.on"));
    }
}
