package app.ble;

import android.bluetooth.BluetoothAdapter;

/**
 * Turns the given Bluetooth adapter back on.
 */
public final class AdapterEnabler implements Runnable {
    public final BluetoothAdapter adapter;

    @Override
    public final void run() {
        // BluetoothResetTask posts this 3000 ms after disabling the adapter.
        adapter.enable();
    }

    public AdapterEnabler(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }
}
