/*
 * Lets the user assign the hardware keys used for push-to-talk and for the wired headset button,
 * and choose how each key behaves. onCreateView builds two KeyCaptureButton helpers that share one
 * info text. The activity forwards key events through handleKeyDown, handleKeyLongPress and
 * handleKeyUp, which offer each event to the push-to-talk helper first and then to the headset
 * helper. A captured key code is kept in a field and shown. onResume loads the stored values into
 * the views, and onPause writes them back to PttPreferences, commits, reloads the activity
 * settings and restarts media button handling. The key handlers rely on onCreateView having
 * created both helpers.
 */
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
import com.goptt.ptt.R;

public class DevicesSettingsFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public TextView pttButtonText;
    public TextView pttHandsText;
    public RadioGroup pttKeyModeGroup;
    public KeyCaptureButton pttKeyCapture;
    /**
     * Key code currently shown for push-to-talk, written as PTTButton on pause. It is set only
     * through showPttButton.
     */
    public int pttButtonKey;
    public PttPreferences settingsStore;
    public RadioGroup whfKeyModeGroup;
    public KeyCaptureButton whfKeyCapture;
    /**
     * Headset key code currently shown, written as WHFButton on pause. It is set only through
     * showWhfButton.
     */
    public int whfButtonKey;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.Settings_Devices);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        LogFile.logDebug("SettingsDevicesFragment", "Got key: " + keyCode + " repetead: " + keyEvent.getRepeatCount());
        // Back is checked before the capture helpers, so back always
        // leaves the page, even mid-capture.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key leaves this screen
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                manager.popBackStack();
            }
            return true;
        } else if (this.pttKeyCapture.onKeyDown(keyCode, keyEvent)) {
            return true;
        } else {
            if (this.whfKeyCapture.onKeyDown(keyCode, keyEvent)) {
                return true;
            }
            // Reached only when neither helper is capturing. The base class is notified, but this
            // method still reports the key as not handled.
            super.handleKeyDown(keyCode, keyEvent);
            return false;
        }
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent keyEvent) {
        if (this.pttKeyCapture.onKeyLongPress(keyCode, keyEvent)) {
            return true;
        }
        if (this.whfKeyCapture.onKeyLongPress(keyCode, keyEvent)) {
            return true;
        }
        // There is no base call here, so an unclaimed long press simply returns false.
        LogFile.logDebug("PTTFragment", "onKeyLongPress::onKeyLongPress");
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
        if (this.pttKeyCapture.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (this.whfKeyCapture.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        super.handleKeyUp(keyCode, keyEvent);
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
        View view = layoutInflater.inflate(R.layout.settings_devices, viewGroup, false);
        LogFile.logDebug("SettingsDevicesFragment", this + ".onCreateView()");
        // Returns before any field is assigned.
        if (view == null) {
            return null;
        }
        this.settingsStore = PttPreferences.getInstance(getPttActivity());
        this.whfKeyModeGroup = (RadioGroup) view.findViewById(R.id.WhfKeyMode);
        this.pttKeyModeGroup = (RadioGroup) view.findViewById(R.id.PTTKeyMode);
        TextView infoText = (TextView) view.findViewById(R.id.infoText);
        this.pttButtonText = (TextView) view.findViewById(R.id.PTTButtonText);
        this.pttHandsText = (TextView) view.findViewById(R.id.PTTButtonHandsText);
        Button whfSetButton = (Button) view.findViewById(R.id.WHFButtonSet);
        Button whfClearButton = (Button) view.findViewById(R.id.WHFButtonClear);
        Button pttSetButton = (Button) view.findViewById(R.id.PTTButtonSetButton);
        Button pttClearButton = (Button) view.findViewById(R.id.PTTButtonClearButton);
        // The anonymous subclasses route a captured code into showPttButton or showWhfButton. Both
        // helpers write prompts into the same infoText, and each remembers that view's text at
        // construction time as its default.
        this.pttKeyCapture = new KeyCaptureButton(pttSetButton, infoText) {
            @Override
            public void onKeyCaptured(int keyCode) {
                DevicesSettingsFragment.this.showPttButton(keyCode);
            }
        };
        pttClearButton.setOnClickListener(new PttButtonClearListener(this));
        this.whfKeyCapture = new KeyCaptureButton(whfSetButton, infoText) {
            @Override
            public void onKeyCaptured(int keyCode) {
                DevicesSettingsFragment.this.showWhfButton(keyCode);
            }
        };
        whfClearButton.setOnClickListener(new HeadsetButtonClearListener(this));
        // Sets the initial radio state from the store. onResume sets it again together with the
        // key labels.
        RadioGroup radioGroup = this.pttKeyModeGroup;
        if (this.settingsStore.getPttSinglePress()) {
            radioGroup.check(R.id.PTTStickyMode);
        } else {
            radioGroup.check(R.id.PTTHoldMode);
        }
        // When no value is stored, WHF_KeyMode defaults to 1, the sticky mode.
        selectWhfMode(this.whfKeyModeGroup, this.settingsStore.prefs.getInt("WHF_KeyMode", 1));
        return view;
    }

    // Button that, once clicked, waits for a hardware key and reports its key code
    public static abstract class KeyCaptureButton implements KeyEvent.Callback, View.OnClickListener {
        public Button button;
        /**
         * True between a click on the button and either the release of a capturable key or a
         * second click. While it is true, the helper consumes every key event it is offered.
         */
        public boolean capturing;
        public CharSequence defaultButtonText;
        public CharSequence defaultInfoText;
        public TextView infoText;

        public abstract void onKeyCaptured(int keyCode);

        @Override
        public boolean onKeyMultiple(int keyCode, int count, KeyEvent keyEvent) {
            return false;
        }

        /**
         * Registers itself as the button's click listener and takes a snapshot of the current
         * button and info texts, which are restored whenever capture ends.
         */
        public KeyCaptureButton(Button button, TextView infoText) {
            this.button = button;
            this.infoText = infoText;
            button.setOnClickListener(this);
            this.defaultButtonText = this.button.getText();
            this.defaultInfoText = this.infoText.getText();
        }

        @Override
        public void onClick(View view) {
            // A second click cancels capture without reporting a key.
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
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
            LogFile.logDebug("SettingsDevicesFragment", "onKeyDown");
            // When not capturing, returns false so the event passes on. Repeated downs during
            // capture are consumed without changing the prompt.
            if (!this.capturing || keyEvent.getRepeatCount() != 0) {
                return this.capturing;
            }
            if (isCapturableKey(keyCode)) {
                // startTracking lets the platform deliver onKeyLongPress for this key, which
                // switches the prompt to the release text.
                keyEvent.startTracking();
                this.infoText.setText(R.string.SettingsDevices_HoldButton);
                return true;
            }
            // Back and menu downs are consumed as well while capturing.
            return true;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
            if (!this.capturing) {
                return this.capturing;
            }
            if (isCapturableKey(keyCode)) {
                this.infoText.setText(R.string.SettingsDevices_Release);
                return true;
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
            if (!this.capturing) {
                return this.capturing;
            }
            // Capture completes on release, whether or not a long press came first. For example,
            // tapping the set button and then pressing and releasing key code 24 clears capturing,
            // restores both texts and calls onKeyCaptured(24).
            if (isCapturableKey(keyCode)) {
                this.capturing = false;
                this.button.setText(this.defaultButtonText);
                this.infoText.setText(this.defaultInfoText);
                onKeyCaptured(keyCode);
                return true;
            }
            // A released back or menu key is consumed and capture continues.
            return true;
        }

        // Back and menu keys cannot be assigned
        public static boolean isCapturableKey(int keyCode) {
            return KeyEvent.KEYCODE_BACK != keyCode && KeyEvent.KEYCODE_MENU != keyCode;
        }
    }

    public final void showPttButton(int keyCode) {
        this.pttButtonKey = keyCode;
        // The raw numeric key code is formatted into the label, not a key name.
        this.pttButtonText.setText(getString(R.string.SettingsDevices_PTTButtonIs, Integer.valueOf(keyCode)));
    }

    public final void showWhfButton(int keyCode) {
        this.whfButtonKey = keyCode;
        // Writes to pttHandsText, which is the headset label.
        this.pttHandsText.setText(getString(R.string.SettingsDevices_WiredHeadsetButtonIs, Integer.valueOf(keyCode)));
    }

    /**
     * Maps stored modes 0, 1 and 2 to the hold, sticky and RSM buttons. Any other stored value
     * throws AssertionError out of onCreateView or onResume.
     */
    public final void selectWhfMode(RadioGroup radioGroup, int mode) {
        if (mode == 0) {
            radioGroup.check(R.id.WhfHoldMode);
        } else if (mode == 1) {
            radioGroup.check(R.id.WhfStickyMode);
        } else if (mode == 2) {
            radioGroup.check(R.id.WhfRSMMode);
        } else {
            throw new AssertionError("Invalid RadioGroup");
        }
    }

    // Saves the chosen buttons and key modes and lets the service pick them up
    @Override
    public void onPause() {
        boolean singlePress;
        super.onPause();
        LogFile.logDebug("SettingsDevicesFragment", this + ".onPause()");
        // Values are staged on the editor and persisted only by commitPreferences below.
        this.settingsStore.editor.putInt("PTTButton", this.pttButtonKey);
        int checkedRadioButtonId = this.pttKeyModeGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.PTTHoldMode) {
            singlePress = false;
        } else if (checkedRadioButtonId == R.id.PTTStickyMode) {
            singlePress = true;
        } else {
            // A group with no checked button returns -1 and lands here.
            throw new AssertionError("Invalid RadioGroup");
        }
        this.settingsStore.editor.putBoolean("PTT_SINGLE_PRESS", Boolean.valueOf(singlePress));
        this.settingsStore.editor.putInt("WHFButton", this.whfButtonKey);
        int whfCheckedId = this.whfKeyModeGroup.getCheckedRadioButtonId();
        // Starting at 1 lets the sticky button pass without a branch of its own. This mapping is
        // the inverse of selectWhfMode.
        int whfKeyMode = 1;
        if (whfCheckedId == R.id.WhfHoldMode) {
            whfKeyMode = 0;
        } else if (whfCheckedId == R.id.WhfRSMMode) {
            whfKeyMode = 2;
        } else if (whfCheckedId != R.id.WhfStickyMode) {
            throw new AssertionError("Invalid RadioGroup");
        }
        this.settingsStore.editor.putInt("WHF_KeyMode", whfKeyMode);
        // Committing first means the activity reload and the media button restart run after the
        // values are persisted.
        this.settingsStore.commitPreferences();
        PTTBaseActivity activity = (PTTActivity) getActivity();
        if (activity != null) {
            activity.reloadSettings();
        }
        // pttService is inherited from BaseFragment. Media buttons are stopped and then started
        // again, so they are set up afresh after the change.
        this.pttService.stopMediaButtons();
        this.pttService.startMediaButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug("SettingsDevicesFragment", this + ".onResume ()");
        // Every resume reloads from the store and replaces any choice not yet saved. Because
        // onPause always saves, choices survive a pause and resume.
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
