/*
 * Writes a tapped Bluetooth settings switch back to the service, reading the switch's on state
 * through the owning fragment's view cache. A missing service makes every action a no-op, and the
 * two headset actions also need API 18 or later and a non-null static repository.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import app.ble.BluetoothRepository;

import com.dornefen.ptt.PTTService;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

// Action 0 toggles Bluetooth, 1 the headset audio, 2 the headset PTT button.
public final class BluetoothSwitchListener implements View.OnClickListener {
    public final int action;
    /**
     * Must be a BluetoothSettingsFragment, since every action casts it to one.
     */
    public final Object owner;

    public BluetoothSwitchListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    BluetoothSettingsFragment fragment = (BluetoothSettingsFragment) this.owner;
                    if (fragment.pttService != null) {
                        boolean switchOn = ((SwitchSetting) fragment.findCachedView(R.id.buttonBluetoothButton)).isSwitchOn();
                        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (bluetoothRepository != null) {
                                bluetoothRepository.setPttEnabled(switchOn);
                            }
                        }
                    }
                    return;
                }
                // Any action other than 0, 1 or 2 ends here, and throw null raises a
                // NullPointerException.
                throw null;
            }
            BluetoothSettingsFragment fragment = (BluetoothSettingsFragment) this.owner;
            if (fragment.pttService != null) {
                boolean switchOn = ((SwitchSetting) fragment.findCachedView(R.id.buttonBluetoothAudio)).isSwitchOn();
                BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (bluetoothRepository != null) {
                        // The audio switch drives the repository's autoReconnect setting.
                        bluetoothRepository.setAutoReconnect(switchOn);
                    }
                }
            }
            return;
        }
        BluetoothSettingsFragment fragment = (BluetoothSettingsFragment) this.owner;
        PTTService pttService = fragment.pttService;
        if (pttService != null) {
            // On calls enableBluetooth and off calls disableBluetoothAdapter. Unlike actions 1 and
            // 2, there is no API level or repository check.
            if (((SwitchSetting) fragment.findCachedView(R.id.buttonEnableBluetooth)).isSwitchOn()) {
                pttService.enableBluetooth();
            } else {
                pttService.disableBluetoothAdapter();
            }
            return;
        }
    }
}
