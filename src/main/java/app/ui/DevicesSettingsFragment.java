package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.attachment.LogFile;
import app.audio.PttPreferences;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

/**
 * Page for choosing the PTT key and the wired-headset key and their modes. Nothing is stored until
 * onPause.
 */
public class DevicesSettingsFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public TextView pttButtonText;
    public TextView pttHandsText;
    public RadioGroup pttKeyModeGroup;
    public KeyCaptureButton pttKeyCapture;
    public int pttButtonKey;
    public PttPreferences settingsStore;
    public RadioGroup whfKeyModeGroup;
    public KeyCaptureButton whfKeyCapture;
    public int whfButtonKey;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.Settings_Devices);
    }

    @Override
    public boolean handleKeyDown(int i, KeyEvent keyEvent) {
        LogFile.logDebug("SettingsDevicesFragment", "Got key: " + i + " repetead: " + keyEvent.getRepeatCount());
        // 4 is KeyEvent.KEYCODE_BACK. It is checked before the capture helpers, so back always
        // leaves the page, even mid-capture.
        if (i == 4) {
            // Back key leaves this screen
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                manager.popBackStack();
            }
            return true;
        } else if (this.pttKeyCapture.onKeyDown(i, keyEvent)) {
            return true;
        } else {
            if (this.whfKeyCapture.onKeyDown(i, keyEvent)) {
                return true;
            }
            // The parent's result is ignored, and false is always returned.
            super.handleKeyDown(i, keyEvent);
            return false;
        }
    }

    @Override
    public boolean handleKeyLongPress(int i, KeyEvent keyEvent) {
        if (this.pttKeyCapture.onKeyLongPress(i, keyEvent)) {
            return true;
        }
        if (this.whfKeyCapture.onKeyLongPress(i, keyEvent)) {
            return true;
        }
        LogFile.logDebug("PTTFragment", "onKeyLongPress::onKeyLongPress");
        return false;
    }

    @Override
    public boolean handleKeyUp(int i, KeyEvent keyEvent) {
        if (this.pttKeyCapture.onKeyUp(i, keyEvent)) {
            return true;
        }
        if (this.whfKeyCapture.onKeyUp(i, keyEvent)) {
            return true;
        }
        super.handleKeyUp(i, keyEvent);
        return false;
    }

    @Override
    public void onPttReady() {
        LogFile.logDebug("SettingsDevicesFragment", this + ".onReady ()");
        super.onPttReady();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.layoutId = R.layout.settings_devices;
        View inflate = layoutInflater.inflate(R.layout.settings_devices, viewGroup, false);
        LogFile.logDebug("SettingsDevicesFragment", this + ".onCreateView()");
        if (inflate == null) {
            return null;
        }
        this.settingsStore = PttPreferences.getInstance(getPttActivity());
        this.whfKeyModeGroup = (RadioGroup) inflate.findViewById(R.id.WhfKeyMode);
        this.pttKeyModeGroup = (RadioGroup) inflate.findViewById(R.id.PTTKeyMode);
        TextView textView = (TextView) inflate.findViewById(R.id.infoText);
        this.pttButtonText = (TextView) inflate.findViewById(R.id.PTTButtonText);
        this.pttHandsText = (TextView) inflate.findViewById(R.id.PTTButtonHandsText);
        Button button = (Button) inflate.findViewById(R.id.WHFButtonSet);
        Button button2 = (Button) inflate.findViewById(R.id.WHFButtonClear);
        Button button3 = (Button) inflate.findViewById(R.id.PTTButtonSetButton);
        Button button4 = (Button) inflate.findViewById(R.id.PTTButtonClearButton);
        // Both capture helpers write to the same info text view.
        this.pttKeyCapture = new KeyCaptureButton(button3, textView) {
            @Override
            public void onKeyCaptured(int i) {
                DevicesSettingsFragment.this.showPttButton(i);
            }
        };
        button4.setOnClickListener(new PttButtonClearListener(this));
        this.whfKeyCapture = new KeyCaptureButton(button, textView) {
            @Override
            public void onKeyCaptured(int i) {
                DevicesSettingsFragment.this.showWhfButton(i);
            }
        };
        button2.setOnClickListener(new HeadsetButtonClearListener(this));
        RadioGroup radioGroup = this.pttKeyModeGroup;
        // Single press on means sticky mode, off means hold mode.
        if (this.settingsStore.getPttSinglePress()) {
            radioGroup.check(R.id.PTTStickyMode);
        } else {
            radioGroup.check(R.id.PTTHoldMode);
        }
        // Default 1 is sticky. A stored value outside 0–2 makes selectWhfMode throw.
        selectWhfMode(this.whfKeyModeGroup, this.settingsStore.prefs.getInt("WHF_KeyMode", 1));
        return inflate;
    }

    // Button that, once clicked, waits for a hardware key and reports its key code
    public static abstract class KeyCaptureButton implements KeyEvent.Callback, View.OnClickListener {
        public Button button;
        public boolean capturing;
        public CharSequence defaultButtonText;
        public CharSequence defaultInfoText;
        public TextView infoText;

        public abstract void onKeyCaptured(int i);

        @Override
        public boolean onKeyMultiple(int i, int i2, KeyEvent keyEvent) {
            return false;
        }

        /**
         * The texts shown at construction are kept so they can be restored after a capture or a
         * cancel.
         */
        public KeyCaptureButton(Button button2, TextView textView) {
            this.button = button2;
            this.infoText = textView;
            button2.setOnClickListener(this);
            this.defaultButtonText = this.button.getText();
            this.defaultInfoText = this.infoText.getText();
        }

        @Override
        public void onClick(View view) {
            // A second click while capturing cancels and restores both texts.
            if (this.capturing) {
                this.capturing = false;
                this.button.setText(this.defaultButtonText);
                this.infoText.setText(this.defaultInfoText);
                return;
            }
            this.capturing = true;
            this.button.setText(R.string.SettingsDevices_Cancel);
            this.infoText.setText(R.string.SettingsDevices_PressAndHoldPTTButton);
        }

        @Override
        public boolean onKeyDown(int i, KeyEvent keyEvent) {
            LogFile.logDebug("SettingsDevicesFragment", "onKeyDown");
            // When idle, this returns false so the key passes on. During capture, repeats are
            // consumed and ignored.
            if (!this.capturing || keyEvent.getRepeatCount() != 0) {
                return this.capturing;
            }
            if (isCapturableKey(i)) {
                // Tracking is required for the framework to deliver onKeyLongPress for this key
                // later.
                keyEvent.startTracking();
                this.infoText.setText(R.string.SettingsDevices_HoldButton);
                return true;
            }
            // Back and menu are still consumed while capturing, just not recorded.
            return true;
        }

        @Override
        public boolean onKeyLongPress(int i, KeyEvent keyEvent) {
            if (!this.capturing) {
                return this.capturing;
            }
            if (isCapturableKey(i)) {
                this.infoText.setText(R.string.SettingsDevices_Release);
                return true;
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int i, KeyEvent keyEvent) {
            if (!this.capturing) {
                return this.capturing;
            }
            // Capture completes on release. State and texts are reset before onKeyCaptured, so the
            // callback sees the helper idle.
            if (isCapturableKey(i)) {
                this.capturing = false;
                this.button.setText(this.defaultButtonText);
                this.infoText.setText(this.defaultInfoText);
                onKeyCaptured(i);
                return true;
            }
            return true;
        }

        // Back and menu keys cannot be assigned
        public static boolean isCapturableKey(int i) {
            return 4 != i && 82 != i;
        }
    }

    public final void showPttButton(int i) {
        this.pttButtonKey = i;
        // Shows the raw key code number.
        this.pttButtonText.setText(getString(R.string.SettingsDevices_PTTButtonIs, Integer.valueOf(i)));
    }

    public final void showWhfButton(int i) {
        this.whfButtonKey = i;
        this.pttHandsText.setText(getString(R.string.SettingsDevices_WiredHeadsetButtonIs, Integer.valueOf(i)));
    }

    /**
     * 0 is hold, 1 is sticky, 2 is RSM, the inverse of the mapping in onPause. Any other value
     * throws.
     */
    public final void selectWhfMode(RadioGroup radioGroup, int i) {
        if (i == 0) {
            radioGroup.check(R.id.WhfHoldMode);
        } else if (i == 1) {
            radioGroup.check(R.id.WhfStickyMode);
        } else if (i == 2) {
            radioGroup.check(R.id.WhfRSMMode);
        } else {
            throw new AssertionError("Invalid RadioGroup");
        }
    }

    // Saves the chosen buttons and key modes and lets the service pick them up
    @Override
    public void onPause() {
        boolean z;
        super.onPause();
        LogFile.logDebug("SettingsDevicesFragment", this + ".onPause()");
        PttPreferences pttPreferences = this.settingsStore;
        int i = this.pttButtonKey;
        // Editor puts stay pending until commitPreferences below.
        pttPreferences.editor.putInt("PTTButton", i);
        PttPreferences pttPreferences2 = this.settingsStore;
        int checkedRadioButtonId = this.pttKeyModeGroup.getCheckedRadioButtonId();
        // With no button checked, getCheckedRadioButtonId returns -1 and this throws.
        if (checkedRadioButtonId == R.id.PTTHoldMode) {
            z = false;
        } else if (checkedRadioButtonId == R.id.PTTStickyMode) {
            z = true;
        } else {
            throw new AssertionError("Invalid RadioGroup");
        }
        pttPreferences2.editor.putBoolean("PTT_SINGLE_PRESS", Boolean.valueOf(z));
        PttPreferences pttPreferences3 = this.settingsStore;
        int i2 = this.whfButtonKey;
        pttPreferences3.editor.putInt("WHFButton", i2);
        PttPreferences pttPreferences4 = this.settingsStore;
        int checkedRadioButtonId2 = this.whfKeyModeGroup.getCheckedRadioButtonId();
        // 1 (sticky) is preset, so the WhfStickyMode case needs no assignment.
        int i3 = 1;
        if (checkedRadioButtonId2 == R.id.WhfHoldMode) {
            i3 = 0;
        } else if (checkedRadioButtonId2 == R.id.WhfRSMMode) {
            i3 = 2;
        } else if (checkedRadioButtonId2 != R.id.WhfStickyMode) {
            throw new AssertionError("Invalid RadioGroup");
        }
        pttPreferences4.editor.putInt("WHF_KeyMode", i3);
        // The commit comes before reloadSettings and the receiver re-registration, so both run
        // with the new values already stored.
        this.settingsStore.commitPreferences();
        PTTBaseActivity pTTActivity = (PTTActivity) getActivity();
        if (pTTActivity != null) {
            pTTActivity.reloadSettings();
        }
        this.pttService.stopMediaButtons();
        PTTService pTTService = this.pttService;
        pTTService.startMediaButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug("SettingsDevicesFragment", this + ".onResume ()");
        // All four controls are refreshed from preferences, which onPause writes.
        showPttButton(this.settingsStore.getPttButtonKeyCode());
        RadioGroup radioGroup = this.pttKeyModeGroup;
        if (this.settingsStore.getPttSinglePress()) {
            radioGroup.check(R.id.PTTStickyMode);
        } else {
            radioGroup.check(R.id.PTTHoldMode);
        }
        showWhfButton(this.settingsStore.getWhfButton());
        selectWhfMode(this.whfKeyModeGroup, this.settingsStore.prefs.getInt("WHF_KeyMode", 1));
    }
}
