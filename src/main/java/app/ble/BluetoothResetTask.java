/*
 * Runnable held by a ResetHandler. It first reports a failed connection to the BleManager's
 * observer, then power-cycles the default adapter, using AdapterEnabler to switch it back on.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import app.util.TextHelper;

import app.attachment.LogFile;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns the Bluetooth adapter off and back on after three seconds.
 */
public final class BluetoothResetTask implements Runnable {
    public final BleManager.ResetHandler owner;

    @Override
    public final void run() {
        owner.bleManager.observer.onFailToConnect();
        BleManager bleManager = owner.bleManager;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intrinsics.checkNotNullExpressionValue(adapter, "BluetoothAdapter.getDefaultAdapter()");
        LogFile.logInfo(bleManager.tag, "reset bt");
        try {
            // Only an enabled adapter is cycled; when it is already off, the failure is still
            // reported but nothing here turns it on. new Handler() binds to the calling thread's
            // Looper.
            if (adapter.isEnabled()) {
                adapter.disable();
                new Handler().postDelayed(new AdapterEnabler(adapter), 3000L);
            }
        } catch (Exception e) {
            // An exception from disable or from scheduling is logged and swallowed.
            TextHelper.appendAndLog(e, TextHelper.newBuilder("error: "), bleManager.tag);
        }
    }

    public BluetoothResetTask(BleManager.ResetHandler owner) {
        this.owner = owner;
    }
}
