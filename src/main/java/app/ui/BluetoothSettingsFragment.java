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

/**
 * Settings screen for Bluetooth accessories. It shows the adapter state and three switches, and
 * each switch's click is handled by a BluetoothSwitchListener.
 */
public final class BluetoothSettingsFragment extends AbstractSettingsFragment {
    public HashMap viewCache;

    @Override
    public String getTitle() {
        String stringById = DornefenPushToTalk.getStringById(R.string.settings_accessories);
        return stringById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = R.layout.settings_accessories;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops views that belong to a previous root view, so later lookups
        // search the current root.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks views up in the fragment's root view once and keeps them by id.
    public View findCachedView(int i) {
        // The cache is created on first use. With no root view this returns null and caches
        // nothing. A lookup that finds no view stores null, which the next call treats as a miss
        // and searches again.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public final void setBluetoothTitleFromResource(int resId) {
        Activity activity = getPttActivity();
        // Without an activity the title text is null.
        setBluetoothTitle(activity != null ? activity.getString(resId) : null);
    }

    public final void setBluetoothTitle(String str) {
        Activity activity = getPttActivity();
        String str2 = null;
        if (!(activity == null)) {
            str2 = activity.getString(R.string.SettingsDevices_BluetoothHeadset, new Object[]{str});
        }
        // Requires the root view to be present, because findCachedView returns null without it.
        TextView textView = (TextView) findCachedView(R.id.textViewBluetoothTitle);
        textView.setText(str2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is copied into the PttFragment statics only on API 18 and later. A missing
        // service or a null state falls back to DISCONNECTED. The menu is then invalidated so it
        // is rebuilt from these values.
        if (Build.VERSION.SDK_INT >= 18) {
            PTTService service = this.pttService;
            ConnectionState connectionState;
            if (service == null || (connectionState = service.getConnectionState()) == null) {
                connectionState = ConnectionState.DISCONNECTED;
            }
            BaseFragment.connectionState = connectionState;
            PTTService service2 = this.pttService;
            HeadsetAudioManager.ConnectionState headsetState;
            if (service2 == null || (headsetState = service2.getHeadsetState()) == null) {
                headsetState = HeadsetAudioManager.ConnectionState.DISCONNECTED;
            }
            BaseFragment.pttState = headsetState;
            AppCompatActivity activity = getPttActivity();
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Title rule: Bluetooth off, or no service, shows "disabled". On and READY shows
        // "connected". On in any other state shows "disconnected".
        boolean z = false;
        PTTService pTTService = this.pttService;
        if (!(pTTService == null)) {
            BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= 18) {
                if (!(bluetoothRepository == null)) {
                    z = bluetoothRepository.isBluetoothEnabled();
                }
            }
        }
        PTTService pTTService2 = this.pttService;
        ConnectionState connectionState;
        if (pTTService2 == null || (connectionState = pTTService2.getConnectionState()) == null) {
            connectionState = ConnectionState.DISCONNECTED;
        }
        if (z) {
            if (connectionState != ConnectionState.READY) {
                setBluetoothTitleFromResource(R.string.bluetooth_disconnected);
            } else {
                setBluetoothTitleFromResource(R.string.bluetooth_connected);
            }
        } else {
            setBluetoothTitleFromResource(R.string.bluetooth_disabled);
        }
        // Each switch reads the repository again. It stays unchecked without a service, without a
        // repository, or below API 18.
        SwitchSetting switchSetting = (SwitchSetting) findCachedView(R.id.buttonEnableBluetooth);
        PTTService pTTService3 = this.pttService;
        z = false;
        if (!(pTTService3 == null)) {
            BluetoothRepository bluetoothRepository2 = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= 18) {
                if (!(bluetoothRepository2 == null)) {
                    z = bluetoothRepository2.isBluetoothEnabled();
                }
            }
        }
        switchSetting.setChecked(z);
        SwitchSetting switchSetting2 = (SwitchSetting) findCachedView(R.id.buttonBluetoothAudio);
        PTTService pTTService4 = this.pttService;
        z = false;
        if (!(pTTService4 == null)) {
            BluetoothRepository bluetoothRepository3 = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= 18) {
                if (!(bluetoothRepository3 == null)) {
                    z = bluetoothRepository3.autoReconnect;
                }
            }
        }
        switchSetting2.setChecked(z);
        SwitchSetting switchSetting3 = (SwitchSetting) findCachedView(R.id.buttonBluetoothButton);
        PTTService pTTService5 = this.pttService;
        z = false;
        if (!(pTTService5 == null)) {
            BluetoothRepository bluetoothRepository4 = PTTService.bluetoothRepository;
            if (Build.VERSION.SDK_INT >= 18) {
                if (!(bluetoothRepository4 == null)) {
                    z = bluetoothRepository4.isPttEnabled();
                }
            }
        }
        switchSetting3.setChecked(z);

        ((SwitchSetting) findCachedView(R.id.buttonEnableBluetooth)).setOnDelegateClickListener(new BluetoothSwitchListener(0, this));
        ((SwitchSetting) findCachedView(R.id.buttonBluetoothAudio)).setOnDelegateClickListener(new BluetoothSwitchListener(1, this));
        ((SwitchSetting) findCachedView(R.id.buttonBluetoothButton)).setOnDelegateClickListener(new BluetoothSwitchListener(2, this));
    }

    @Override
    public void onBindSettings() {
        // Binding the settings again clears the view cache so stale views are not reused.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
