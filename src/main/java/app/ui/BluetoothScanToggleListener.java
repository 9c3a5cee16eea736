package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTService;

/**
 * Click on the Bluetooth menu icon. With an accessory connected it is let go; otherwise the
 * accessory search starts again.
 */
public final class BluetoothScanToggleListener implements View.OnClickListener {
    public final boolean connected;

    public BluetoothScanToggleListener(boolean connected) {
        this.connected = connected;
    }

    @Override
    public final void onClick(View view) {
        PTTService pttService = PTTService.getService();
        // Without a running service the click does nothing.
        if (pttService == null) {
            return;
        }
        if (this.connected) {
            pttService.disableBluetooth();
        } else {
            pttService.restartBluetooth();
        }
    }
}
