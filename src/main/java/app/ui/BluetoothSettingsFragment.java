/*
 * Shows the Bluetooth accessory settings: a title describing adapter and connection state, and
 * three switches for enabling Bluetooth, the audio switch tied to the repository's autoReconnect
 * field, and the headset PTT button. onViewCreated reads current values from the service's static
 * BluetoothRepository, treating a missing service, a missing repository or an API level below 18
 * as off. It then hands each switch to a BluetoothSwitchListener that writes changes back. Views
 * are looked up through a per-fragment id cache that is emptied when the view is destroyed or
 * settings are rebound.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ble.BluetoothRepository;
import app.ble.ConnectionState;
import app.ble.HeadsetAudioManager;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import java.util.HashMap;
import androidx.appcompat.app.AppCompatActivity;

public final class BluetoothSettingsFragment extends AbstractSettingsFragment {
    /**
     * Maps view ids to views under the root view. It stays null until the first lookup and is
     * cleared in onDestroyView and onBindSettings, so views from an old view hierarchy are not
     * reused.
     */
    public HashMap viewCache;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.settings_accessories);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = R.layout.settings_accessories;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks views up in the fragment's root view once and keeps them by id.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The int id is autoboxed as the key. A cached null, for an id not found in the layout, is
        // looked up again on every call, because a null entry reads the same as a missing one.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            // Before onCreateView or after onDestroyView there is no root view, so null is
            // returned and nothing is cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public final void setBluetoothTitleFromResource(int resId) {
        Activity activity = getPttActivity();
        // With no activity the state passed on is null.
        setBluetoothTitle(activity != null ? activity.getString(resId) : null);
    }

    public final void setBluetoothTitle(String state) {
        Activity activity = getPttActivity();
        String title = null;
        if (activity != null) {
            // The state text is substituted into the SettingsDevices_BluetoothHeadset format
            // string.
            title = activity.getString(R.string.SettingsDevices_BluetoothHeadset, new Object[]{state});
        }
        TextView textView = (TextView) findCachedView(R.id.textViewBluetoothTitle);
        // The title view must be present in the layout, since the lookup result is used without a
        // null check; with no activity the text is set to null.
        textView.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is copied into the BaseFragment statics only on API 18 and later. A missing
        // service or a null state falls back to DISCONNECTED. The menu is then invalidated so it
        // is rebuilt from these values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PTTService service = this.pttService;
            ConnectionState connectionState;
            if (service == null || (connectionState = service.getConnectionState()) == null) {
                connectionState = ConnectionState.DISCONNECTED;
            }
            BaseFragment.connectionState = connectionState;
            HeadsetAudioManager.ConnectionState headsetState;
            if (service == null || (headsetState = service.getHeadsetState()) == null) {
                headsetState = HeadsetAudioManager.ConnectionState.DISCONNECTED;
            }
            BaseFragment.pttState = headsetState;
            AppCompatActivity activity = getPttActivity();
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // switchedOn is reused for all four reads. Each block resets it to false and sets it only
        // when the service, API 18 or later and the repository are all present.
        boolean switchedOn = false;
        if (this.pttService != null) {
            BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (bluetoothRepository != null) {
                    switchedOn = bluetoothRepository.isBluetoothEnabled();
                }
            }
        }
        ConnectionState connectionState;
        if (this.pttService == null || (connectionState = this.pttService.getConnectionState()) == null) {
            connectionState = ConnectionState.DISCONNECTED;
        }
        // Adapter off gives bluetooth_disabled. Adapter on and READY gives bluetooth_connected.
        // Adapter on in any other state, including the DISCONNECTED fallback, gives
        // bluetooth_disconnected.
        if (switchedOn) {
            if (connectionState != ConnectionState.READY) {
                setBluetoothTitleFromResource(R.string.bluetooth_disconnected);
            } else {
                setBluetoothTitleFromResource(R.string.bluetooth_connected);
            }
        } else {
            setBluetoothTitleFromResource(R.string.bluetooth_disabled);
        }
        SwitchSetting enableSwitch = (SwitchSetting) findCachedView(R.id.buttonEnableBluetooth);
        switchedOn = false;
        if (this.pttService != null) {
            BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (bluetoothRepository != null) {
                    switchedOn = bluetoothRepository.isBluetoothEnabled();
                }
            }
        }
        enableSwitch.setChecked(switchedOn);
        SwitchSetting audioSwitch = (SwitchSetting) findCachedView(R.id.buttonBluetoothAudio);
        switchedOn = false;
        if (this.pttService != null) {
            BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (bluetoothRepository != null) {
                    // The audio switch mirrors the stored autoReconnect field, not a live audio
                    // connection.
                    switchedOn = bluetoothRepository.autoReconnect;
                }
            }
        }
        audioSwitch.setChecked(switchedOn);
        SwitchSetting buttonSwitch = (SwitchSetting) findCachedView(R.id.buttonBluetoothButton);
        switchedOn = false;
        if (this.pttService != null) {
            BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (bluetoothRepository != null) {
                    switchedOn = bluetoothRepository.isPttEnabled();
                }
            }
        }
        buttonSwitch.setChecked(switchedOn);

        ((SwitchSetting) findCachedView(R.id.buttonEnableBluetooth)).setOnDelegateClickListener(new BluetoothSwitchListener(0, this));
        ((SwitchSetting) findCachedView(R.id.buttonBluetoothAudio)).setOnDelegateClickListener(new BluetoothSwitchListener(1, this));
        ((SwitchSetting) findCachedView(R.id.buttonBluetoothButton)).setOnDelegateClickListener(new BluetoothSwitchListener(2, this));
    }

    @Override
    public void onBindSettings() {
        // Rebinding drops cached views so the next lookup searches the current view again.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
