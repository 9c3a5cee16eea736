/*
 * Base class for settings screens that links switch and slider controls to native settings.
 * settingIds maps each control's view id to a setting id. onCreate caches the service and its
 * settings object. bindSwitch and bindSlider load the current value, register this fragment as the
 * listener and disable locked settings. onView writes each change back through JNI, and onPause
 * calls sync. setSettingIds must run before binding, or every lookup returns null and controls are
 * neither loaded nor written.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.attachment.LogFile;
import app.attachment.ViewListener;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;

import java.util.HashMap;

public abstract class AbstractSettingsFragment extends BaseFragment implements ViewListener {

    /**
     * Keys are view ids, values are native setting ids; setSettingIds replaces the whole map.
     */
    public HashMap<Integer, Integer> settingIds = new HashMap<>();

    /**
     * Empty hook for subclasses; this class calls it only from onDestroyView.
     */
    public void onBindSettings() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PttpSettings pttpSettings;
        // If the service is not available yet, pttSettings stays null, and every bind, write and
        // sync below then skips the settings.
        DornefenPushToTalk dornefenPushToTalk = DornefenPushToTalk.instance;
        PTTService service = dornefenPushToTalk.getPttService();
        this.pttService = service;
        if (service != null) {
            pttpSettings = service.getSettings();
        } else {
            pttpSettings = null;
        }
        this.pttSettings = pttpSettings;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The hook runs after the base view teardown has finished.
        onBindSettings();
    }


    public final void bindSwitch(SwitchSetting checkbox) {
        Integer settingId = getSettingId(checkbox.getId());
        if (settingId != null) {
            PttpSettings pttpSettings = this.pttSettings;
            // An unmapped switch keeps its current checked state; a mapped one shows false when no
            // settings object exists.
            checkbox.setChecked(pttpSettings != null ? pttpSettings.getBool(settingId.intValue()) : false);
        }
        // The listener is registered even for unmapped controls, but onView then finds no setting
        // id and writes nothing.
        checkbox.setOnValueChangeListener(this);
        // Locking is checked only when both a mapping and a service exist, so without a service
        // every control stays enabled.
        if (settingId != null && this.pttService != null && this.pttService.isSettingLocked(settingId)) {
            checkbox.disable();
        }
    }

    @Override
    public void onView(View view) {
        if (view instanceof SwitchSetting) {
            SwitchSetting checkbox = (SwitchSetting) view;
            PttpSettings pttpSettings = this.pttSettings;
            if (pttpSettings != null) {
                Integer settingId = getSettingId(checkbox.getId());
                if (settingId != null) {
                    // Writes the new checked state directly to the native setting; the sync call
                    // in onPause follows these writes.
                    PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, settingId.intValue(), checkbox.isChecked());
                }
            }
        } else if (view instanceof SliderSetting) {
            SliderSetting slider = (SliderSetting) view;
            PttpSettings pttpSettings = this.pttSettings;
            if (pttpSettings != null) {
                Integer settingId = getSettingId(slider.getId());
                if (settingId != null) {
                    // The slider's integer value is written to the mapped setting in the same way.
                    PttpModuleJNI.PttpSettings_setInt(pttpSettings.swigCPtr, pttpSettings, settingId.intValue(), slider.getValue());
                }
            }
        } else {
            LogFile.logDebug("AbstractSettingsFragment", "Uknown SettingControl type");
        }
    }

    public final void bindSlider(SliderSetting slider) {
        Integer settingId = getSettingId(slider.getId());
        if (settingId != null) {
            PttpSettings pttpSettings = this.pttSettings;
            if (pttpSettings != null) {
                // The slider keeps its current value when it is unmapped or there are no settings.
                slider.setValue(pttpSettings.getInt(settingId));
            }
        }
        slider.setOnValueChangeListener(this);
        if (settingId != null && this.pttService != null && this.pttService.isSettingLocked(settingId)) {
            slider.disable();
        }
    }


    public final void setSettingIds(HashMap<Integer, Integer> settingIds) {
        this.settingIds = settingIds;
    }

    public final Integer getSettingId(int viewId) {
        // Returns null for a view id with no entry; callers treat null as "not a setting control".
        return this.settingIds.get(Integer.valueOf(viewId));
    }

    @Override
    public void onPause() {
        super.onPause();
        PttpSettings pttpSettings = this.pttSettings;
        if (pttpSettings != null) {
            // Runs on every pause, so changes made since the last pause reach the sync call.
            PttpModuleJNI.PttpSettings_sync(pttpSettings.swigCPtr, pttpSettings);
        }
    }
}
