/*
 * Logs in a real PTTService with stored credentials, provisions one peer through the engine stub
 * and adds it as a private call, then feeds single-byte codes through ButtonActionTask and checks
 * the service's floor and the SOS events on the default EventBus. The test registers itself on the
 * bus only after setup, so the events it counts come from the notifications alone. Preferences and
 * the bus registration are reset after the test so that later tests start clean.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.Peer;

/**
 * Button codes a BLE accessory notifies, handled as the LE connection hands them over (one
 * ButtonActionTask per notification on the main thread), in a private call of the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonActionTaskTest {
    /**
     * Filled by onSos once the test has registered on the bus.
     */
    private final List<Object> sos = new ArrayList<>();

    @Subscribe
    public void onSos(PttSosButtonReceiver.SosButtonEvent event) {
        sos.add(event);
    }

    @After
    public void tearDown() {
        // The default bus outlives this instance, so it is unregistered here; the preferences
        // singleton is cleared for the same reason.
        EventBus.getDefault().unregister(this);
        PttPreferences.instance = null;
    }

    /**
     * Wraps the code in a one-byte payload, runs the task on the test thread, then idles the main
     * looper so anything posted there has run before the caller asserts.
     */
    private static void notify(int code) {
        new ButtonActionTask(new BleManager.NotifyHandler(PTTService.bluetoothRepository.connection), new byte[] {(byte) code}).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pressReleaseAndSosCodesReachTheServiceOnlyWithThePttButtonOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Reset so getInstance below builds a fresh instance rather than returning one kept from
        // an earlier test.
        PttPreferences.instance = null;
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        preferences.commitPreferences();
        Robolectric.setupContentProvider(InitializationProvider.class);
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The peer is provisioned and the looper idled before findUser, so the service already
        // knows the user.
        Peer.provision("sip:bob@ptt", "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        service.addUser(service.findUser("sip:bob@ptt"));
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);

        // With the PTT button switch off, code 1 leaves the floor free.
        PTTService.bluetoothRepository.setPttEnabled(false);
        notify(1);
        assertFalse(service.floorHeld);

        PTTService.bluetoothRepository.setPttEnabled(true); // the "headset PTT button" switch
        // With the switch on, code 49 takes the floor and call state 8 follows; code 0 then gives
        // the floor up.
        notify(49);
        assertTrue(service.floorHeld);
        assertEquals(8, service.callState);
        notify(0);
        assertFalse(service.floorHeld);
        // Two notifications of code 2 give a single SosButtonEvent on the bus.
        notify(2);
        notify(2);
        assertEquals(1, sos.size());
    }
}
