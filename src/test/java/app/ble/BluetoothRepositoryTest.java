/*
 * Creates a real PTTService under Robolectric with Bluetooth on and its permissions granted, then
 * takes the BluetoothRepository from PTTService's static field. The tests feed it link events:
 * ready, an LE advertisement, an unnamed classic device, a restarted scan and repeated
 * disconnects. After each event the main looper is idled so the work posted to the main thread has
 * run before states are read from the service or the repository. PttPreferences.instance is
 * cleared before and after each test so no test starts from preferences another test left behind.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTService;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accessory link states, as the BLE/classic managers report them, reaching the service. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRepositoryTest {
    /**
     * The created service, read for the connection states it reports.
     */
    private PTTService service;
    /**
     * Read from PTTService's static field once the service has been created and idled.
     */
    private BluetoothRepository repository;

    @Before
    public void setUp() {
        // Cleared so the service created below does not start from a PttPreferences instance kept
        // by an earlier test.
        PttPreferences.instance = null;
        // a device with Bluetooth on, its permissions granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION");
        BluetoothAdapter.getDefaultAdapter().enable();
        // Runs the app's androidx.startup initializers before the service is created, as the
        // manifest's provider would at launch.
        Robolectric.setupContentProvider(InitializationProvider.class);
        service = Robolectric.buildService(PTTService.class).create().get();
        // Lets the service's start-up work run, including the initial scan, before the repository
        // is read.
        idle();
        repository = PTTService.bluetoothRepository;
    }

    @After
    public void tearDown() {
        PttPreferences.instance = null;
    }

    /**
     * Runs every message already due on the main looper, where the reports to the service are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadyAccessoryGetsItsPttButtonAndHeadsetAudioOverSco() {
        repository.onReady();
        idle();
        assertEquals(ConnectionState.READY, service.getConnectionState()); // the action bar shows it connected
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(repository.isPttEnabled());
        // Readiness alone switches the audio mode; the SCO link is reported connected only after
        // the broadcast below.
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());

        // Sends the system's SCO state broadcast; the headset state changes only once the looper
        // has run the receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
        assertEquals(HeadsetAudioManager.ConnectionState.CONNECTED, service.getAppConnectionState());
    }

    @Test
    public void aStartWithNoAccessoryScansAndKeepsTheSwitches() {
        // With no accessory the service reports DISCONNECTED, while the repository scans and keeps
        // auto-reconnect and the PTT button on.
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        assertTrue(repository.isDeviceConnected()); // the scan is on
        assertTrue(repository.autoReconnect);
        assertTrue(repository.isPttEnabled());
    }

    @Test
    public void anLeAccessoryKeepsItsConnectionThroughTheDisconnectedReportOfItsSetUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice shp612 = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(shp612).setName("SHP612");
        shadowOf(shp612).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
        // The scan record carries the device's name as an advertised local name, matching the name
        // set on the device above.
        ScanResult advertisement = new ScanResult(shp612,
                ScanRecord.parseFromBytes(new byte[] {7, 9, 'S', 'H', 'P', '6', '1', '2'}), -50, 0);
        // Hands the result to every LE scan callback the shadow scanner holds, as the scanner
        // would when it sees the device.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        idle(); // connectLe's own DISCONNECTED report reaches the service

        // The DISCONNECTED report counts as one retry, yet the connect subscription stays alive,
        // so the report does not end the connection.
        assertEquals(1, repository.retryCount);
        assertFalse(repository.connection.connectSub.isDisposed());
    }

    @Test
    public void aFoundClassicDeviceWithNoNameYetIsPassedOver() {
        // A classic device with no name set, handed straight to the scan callback; no connect
        // subscription may be created for it.
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(unnamed).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(unnamed).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
        repository.connection.scanCallback.onDevice(unnamed);
        assertNull(repository.connection.connectSub);
    }

    @Test
    public void aScanStartedAgainEndsTheLeScanBeforeIt() {
        // The scan begun at service start; starting again must dispose it and keep a new
        // subscription.
        Disposable firstScan = repository.connection.scanSub;
        repository.startScan();
        idle();
        assertFalse(firstScan == repository.connection.scanSub);
        assertTrue(firstScan.isDisposed());
    }

    @Test
    public void threeDisconnectsGiveRetryFailed() {
        // Each disconnect report is run through the looper before the next; after the third the
        // service shows RETRY_FAILED.
        for (int i = 0; i < 3; i++) {
            repository.onDisconnected();
            idle();
        }
        assertEquals(ConnectionState.RETRY_FAILED, service.getConnectionState());
    }
}
