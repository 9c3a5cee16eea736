/*
 * Loop that runs on BluetoothScanner's HandlerThread. While scanning is true and the adapter is
 * on, each round asks for a headset profile proxy for connected devices and starts discovery if it
 * is not already running, then sleeps intervalMs.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import app.attachment.LogFile;

public final class ScanRunnable implements Runnable {
    public final BluetoothScanner scanner;

    public ScanRunnable(BluetoothScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        while (scanner.scanning) {
            LogFile.logInfo("BluetoothScanner", "scanning...");
            if (adapter.isEnabled()) {
                // connected devices
                adapter.getProfileProxy(scanner.context, scanner.profileListener, BluetoothProfile.HEADSET); // bluetooth headset

                if(!adapter.isDiscovering()) adapter.startDiscovery();
            }
            try {
                // scanning is only checked between sleeps, so after stopScan the loop can run for
                // up to intervalMs more.
                Thread.sleep(scanner.intervalMs);
            } catch (InterruptedException e) {
                // An interrupt during the sleep escapes as a RuntimeException on the scan thread.
                throw new RuntimeException(e);
            }
        }
    }
}
