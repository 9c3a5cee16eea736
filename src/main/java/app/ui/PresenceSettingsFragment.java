/*
 * Shows the location presence settings as a switch plus low, medium and high priority radio
 * buttons. The values are loaded from the ptt service's LocationSettings once it is ready and
 * written back when the fragment pauses. onCreateView finds the views, onPttReady takes the
 * settings object and fills the views, and onPause reads the views back into it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import app.attachment.AppLog;
import app.audio.LocationSettings;

public class PresenceSettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsPresenceFragment";

    /**
     * Taken from the service in onPttReady and shared by load and save.
     */
    public LocationSettings mSettings;
    public RadioButton lowRadio;
    public RadioButton mediumRadio;
    public RadioButton highRadio;
    public SwitchSetting locationCheckbox;

    @Override
    public String getTitle () {
        return DornefenPushToTalk.getStringById(R.string.Settings_Location );
    }

    @Override
    public void onPttReady() {
        super.onPttReady();
        // mSettings is set only here, so onPause logs an error instead of saving if the ptt object
        // never became ready.
        mSettings = pttService.locationSettings;
        loadSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.settings_presence;
        View view = inflater.inflate(R.layout.settings_presence, container, false);
        AppLog.logDebug(TAG, PresenceSettingsFragment.this + ".onCreateView()");
        if (view == null) return null;

        locationCheckbox = view.findViewById(R.id.presence_location_checkbox);
        lowRadio = view.findViewById(R.id.radio_button_low);
        mediumRadio = view.findViewById(R.id.radio_button_medium);
        highRadio = view.findViewById(R.id.radio_button_high);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSettings != null) {
            String value;
            // High wins, then medium; any other state, including no radio checked, saves the low
            // priority value.
            if(highRadio.isChecked()) {
                value = mSettings.getHighPriority();
            } else if(mediumRadio.isChecked()){
                value = mSettings.getMediumPriority();
            } else {
                value = mSettings.getLowPriority();
            }
            AppLog.logInfo(TAG, PresenceSettingsFragment.this + ".saveSettings(): " + value);
            // The enabled flag comes from the switch's inner checkbox, even when that switch was
            // disabled because the setting is blocked.
            mSettings.setLocationEnabled(locationCheckbox.getViewCheckBox().isChecked());
            mSettings.setPriority(value);
        } else {
            AppLog.logError(TAG, PresenceSettingsFragment.this +
                    ".saveSettings(): Couldn't save settings because mSettings=null") ;
        }
    }


    protected void loadSettings() {
        // Nothing is loaded while getView() is null; the log treats this as having no view yet.
        if (getView() == null) {
            AppLog.logWarn(TAG, this + ".loadSettings(): Trying to loadSettings for empty View.");
            return;
        }
        locationCheckbox.getViewCheckBox().setChecked(mSettings.isLocationEnabled());
        // When the service reports setting 13 as blocked, the switch is disabled but still shows
        // its loaded state.
        if (pttService.isSettingBlocked(13)) {
            Switch checkbox = (Switch) locationCheckbox.findCachedViewById(R.id.checkbox);
            checkbox.setEnabled(false);
        }

        String value = mSettings.getPriority();
        AppLog.logInfo(TAG, PresenceSettingsFragment.this + ".loadSettings(): " + value);
        // Values are compared without case, and any unrecognized value checks low; a stored value
        // equal to the high one apart from case checks high.
        if (value.equalsIgnoreCase(mSettings.getHighPriority())) {
            highRadio.setChecked(true);
        } else if (value.equalsIgnoreCase(mSettings.getMediumPriority())) {
            mediumRadio.setChecked(true);
        } else {
            lowRadio.setChecked(true);
        }
        // Setting 59 blocked disables all three radios, but onPause still saves whichever one is
        // checked.
        if (pttService.isSettingBlocked(59)) {
            highRadio.setEnabled(false);
            mediumRadio.setEnabled(false);
            lowRadio.setEnabled(false);
        }
    }
}
