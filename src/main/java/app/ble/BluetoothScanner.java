/*
 * Runs classic Bluetooth discovery for BleManager and reports headset devices through
 * DeviceListener. startScan registers an ACTION_FOUND receiver and posts a ScanRunnable onto a new
 * HandlerThread. Each round of that loop asks for a headset profile proxy and starts discovery.
 * Connected headset devices come back through profileListener, and discovered devices through
 * receiver, which passes on only bonded ones. stopScan clears scanning, quits the thread, cancels
 * discovery and unregisters the receiver.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import app.attachment.LogFile;

import java.util.Set;

@SuppressLint("MissingPermission")
public final class BluetoothScanner {
    public final DeviceListener listener;
    public final Context context;
    /**
     * The pause in milliseconds between ScanRunnable rounds, so a stop can take up to 5000 ms to
     * end the loop.
     */
    public final long intervalMs = 5000;

    // this is for connected bluetooth devices
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            // Every device currently connected on the profile is reported, whether or not it was
            // reported in an earlier round.
            for (BluetoothDevice device : bluetoothProfile.getConnectedDevices()) {
                LogFile.logInfo("BluetoothScanner", "device discovered: " + device.getName()); // all
                listener.onDevice(device);
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The proxy is closed after each report, so each loop round opens a new one.
            adapter.closeProfileProxy(profile, bluetoothProfile);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // unused
        }
    };

    public BluetoothScanner(Context context, DeviceListener callback) {
        this.context = context;
        this.listener = callback;
    }

    public final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                    // Devices that discovery finds are reported only if they are already paired.
                    if (bondedDevices.contains(device)) {
                        listener.onDevice(device);
                    }
                }
            }
        }
    };

    public final void startScan() {
        LogFile.logInfo("BluetoothScanner", "start scan");

        try {
            // If this or the thread start throws, the exception is swallowed and startScan
            // returns.
            context.registerReceiver(receiver, filter);

            scanThread = new HandlerThread("BluetoothScanner");
            scanThread.start();
            Handler handler = new Handler(scanThread.getLooper());
            // ScanRunnable loops on this looper until scanning is false, so nothing else posted to
            // this handler ever runs. Set here, so a stopScan before it starts ends it.
            scanning = true;
            handler.post(new ScanRunnable(this));
        } catch (Exception exception) {
            return;
        }
    }

    public final void stopScan() {
        LogFile.logInfo("BluetoothScanner", "stop scan");

        try {
            // Cleared first so the ScanRunnable loop exits after its current sleep, since
            // quitSafely does not stop a message that is already running.
            scanning = false;

            if (scanThread != null) scanThread.quitSafely();

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            // Unregistering a receiver that is not registered throws, and the catch below swallows
            // it.
            context.unregisterReceiver(receiver);
        } catch (Exception exception) {
            // nothing
        }
    }

    public HandlerThread scanThread;
    /**
     * Set true by startScan before it posts the ScanRunnable, and false by stopScan.
     */
    public boolean scanning = false;

    public interface DeviceListener {
        void onDevice(BluetoothDevice device);
    }
}
