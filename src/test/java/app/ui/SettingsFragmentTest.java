/*
 * Opens each settings screen from the settings menu of a live PTTActivity, works its controls as a
 * user would, and then reads the store each control writes to. That store is SharedPreferences
 * through PttPreferences, a numbered PttpSettings entry of the service, or a service field such as
 * its wake lock or location settings. setUp resets the PttPreferences singleton, builds the
 * activity with the service unbindable, runs WorkManager's start-up, creates the service and shows
 * the menu. The helpers idle the main looper after each action, so posted work has run before any
 * assert. tearDown clears both singletons between tests.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import androidx.startup.InitializationProvider;

import app.audio.License;
import app.audio.PttPreferences;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each settings screen, opened from the settings menu, stores what its controls show where the
 * service, the engine and the rest of the app read it. The activity never gets its service
 * connection, so its licence check keeps waiting and it stays open; the fragments find the service
 * as they do in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private PTTActivity activity;
    private PTTService service;
    /**
     * Taken from the service once in setUp; the tests read back through it what the fragments
     * wrote.
     */
    private PttpSettings settings;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so getInstance makes preferences for this test's
        // application instead of keeping one left by an earlier test.
        PttPreferences.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PTTService.class));
        activity = Robolectric.buildActivity(PTTActivity.class).setup().get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        service = Robolectric.buildService(PTTService.class).create().get();
        settings = service.getSettingsOrNull();
        activity.addFragment(new SettingsFragment());
        idle();
    }

    @After
    public void tearDown() {
        License.instance = null;
        PttPreferences.instance = null;
    }

    /**
     * Runs what has been posted to the main looper; without it, fragment transactions and posted
     * click handling would still be pending at the assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen with its button in the settings menu. */
    private void open(int button) {
        // Idles first so the menu added earlier is the current fragment when its button is looked
        // up, then again so the opened screen has replaced it.
        idle();
        ((SettingsFragment) activity.mCurrentFragment).findCachedView(button).performClick();
        idle();
    }

    /**
     * Searches whichever fragment is current at the time of the call, so after open it reaches the
     * opened screen; the generic return lets callers assign without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.mCurrentFragment.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Leaves the screen with the back button, as the user does. */
    private void back() {
        // The location and device tests assert only after this, since leaving the screen is the
        // point where they expect values to be stored.
        activity.onBackPressed();
        idle();
    }

    private SharedPreferences prefs() {
        return PttPreferences.getInstance(activity).prefs;
    }

    @Test
    public void behaviourSwitchesReachAutostartAutoconnectScreenWakeAndForeground() {
        open(R.id.behaviourButton);
        click(R.id.autoStartButton);
        click(R.id.autoConnectButton);
        click(R.id.wakeUpScreenButton);
        click(R.id.foregroundButton);

        assertFalse(prefs().getBoolean("AUTOSTART", true)); // read by PTTAutoStartReceiver
        assertFalse(settings.getBool(31)); // read by PTTService as it starts
        assertFalse(prefs().getBoolean("AUTOCONNECT", true));
        assertTrue(service.screenWakeLock.isHeld());
        assertFalse(prefs().getBoolean("BringToForeground", true)); // read by ServiceEventVisitor
    }

    @Test
    public void audioSwitchesAndSlidersReachTheEngineTheRecorderAndTheFloorSounds() {
        open(R.id.audioButton);
        click(R.id.switchFloorGranted);
        click(R.id.switchEchoNoiseCancellation);
        ((SliderSetting) view(R.id.sliderAmplifyPlaybackVolume)).setValue(7);
        ((SliderSetting) view(R.id.sliderAmplifyRecordingVolume)).setValue(9);
        idle();

        assertFalse(prefs().getBoolean("FloorGrantedSound", true)); // read by ServiceEventVisitor
        assertFalse(service.audioControl.playback.recorder.enhancementsEnabled);
        assertEquals(7, settings.getInt(43));
        assertEquals(9, settings.getInt(46));
    }

    @Test
    public void incomingCallsAndAutoAnswerExcludeEachOtherAndVoiceRecordingNeedsTheLicence() throws IOException {
        License.instance = new License(new ByteArrayInputStream(new byte[0])); // loaded, and refused
        open(R.id.callsButton);
        // Turning auto-answer on is checked through entries 1 and 3, which must end up set and
        // cleared respectively.
        click(R.id.autoAnswerButton);

        assertTrue(settings.getBool(1));
        assertFalse(settings.getBool(3));
        assertEquals(View.GONE, view(R.id.voiceRecordingButton).getVisibility());
    }

    @Test
    public void appearanceStoresTheTalkButtonAndTheUnits() {
        open(R.id.appearanceButton);
        click(R.id.showTalkButton);
        click(R.id.ImperialSystemMode);

        assertFalse(prefs().getBoolean("PttButtonOnScreen", true)); // read by CallListFragment
        assertFalse(service.getMetricSystem());
    }

    @Test
    public void locationSwitchAndPriorityAreStoredWhenTheScreenIsLeftAndShownAgain() {
        open(R.id.locationButton);
        ((PresenceSettingsFragment) activity.mCurrentFragment).locationCheckbox.getViewCheckBox().performClick();
        click(R.id.radio_button_high);
        back();
        // A fresh SettingsFragment is added so that open again finds the location button in the
        // current fragment. The second visit then shows whether the first visit's high choice was
        // kept, and the later low choice is the one the service must hold.
        activity.addFragment(new SettingsFragment());
        open(R.id.locationButton);
        assertTrue(((PresenceSettingsFragment) activity.mCurrentFragment).highRadio.isChecked());
        click(R.id.radio_button_low);
        back();

        assertTrue(service.locationSettings.isLocationEnabled());
        assertEquals("Low", service.locationSettings.getPriority());
    }

    @Test
    public void capturedPttKeyAndStickyModeAreStoredWhenTheScreenIsLeft() {
        open(R.id.deviceButton);
        click(R.id.PTTButtonSetButton);
        // Both a down and an up are sent to the activity while capture is on, as a real key press
        // gives them; F5 is then expected back as the stored PTT key code.
        activity.onKeyDown(KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
        activity.onKeyUp(KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
        click(R.id.PTTStickyMode);
        back();

        PttPreferences preferences = PttPreferences.getInstance(activity);
        assertEquals(KeyEvent.KEYCODE_F5, preferences.getPttButtonKeyCode());
        assertTrue(preferences.getPttSinglePress());
    }

    @Test
    public void screensOpenedWhileNoServiceRunsShowTheirControlsAndLetThemChange() {
        service.onDestroy(); // as the service stops
        // The screen must still open and its controls still change with the service destroyed, so
        // the values are read back from the views, not from settings.
        open(R.id.audioButton);
        click(R.id.switchEchoNoiseCancellation);
        ((SliderSetting) view(R.id.sliderAmplifyPlaybackVolume)).setValue(7);
        assertEquals(7, ((SliderSetting) view(R.id.sliderAmplifyPlaybackVolume)).getValue());
        assertTrue(((SwitchSetting) view(R.id.switchEchoNoiseCancellation)).isChecked());
    }

    @Test
    public void aBoundControlThatNoSettingBacksChangesAndTheMappedOnesStayAsTheyWere() {
        open(R.id.audioButton);
        AudioSettingsFragment audio = (AudioSettingsFragment) activity.mCurrentFragment;
        SwitchSetting extraSwitch = new SwitchSetting(activity, null);
        SliderSetting extraSlider = new SliderSetting(activity, Robolectric.buildAttributeSet().build());
        // Binds controls that no setting backs. They must still respond to click and setValue,
        // while entry 15, which the test reads as backed by the screen's mapped switch, stays
        // true.
        audio.bindSwitch(extraSwitch);
        audio.bindSlider(extraSlider);
        extraSwitch.getViewCheckBox().performClick();
        extraSlider.setValue(3);
        idle();

        assertTrue(extraSwitch.isChecked());
        assertEquals(3, extraSlider.getValue());
        assertTrue(settings.getBool(15));
    }

    @Test
    public void accountScreenReportsAnEmptyNumberInsteadOfSaving() {
        AccountFragment account = new AccountFragment();
        activity.addFragment(account);
        idle();

        // Captured before the saves so the final checks can show that the two refused saves left
        // it unchanged and only the third stored the new nickname.
        String nickname = settings.getString(5);
        account.userDomainView.setText("ptt");
        account.proxyUriView.setText("sip:ptt.example.com:5060");
        account.xdmsUrlView.setText("http://xdms.example.com:8080/");
        account.nicknameView.setText("Al");
        // First refused save: every field is filled except the RTP start port.
        account.rtpStartPort.setText("");
        click(R.id.saveButton);
        account.rtpStartPort.setText("10000");
        account.rtpEndPort.setText("20000");
        // Second refused save: the ports are now filled and the MTU is empty.
        account.mtuView.setText("");
        click(R.id.saveButton);

        assertEquals(nickname, settings.getString(5));
        // With no bearer_type key in SharedPreferences, nothing of the form reached the
        // preferences either.
        assertFalse(prefs().contains("bearer_type"));
        account.mtuView.setText("1400");
        click(R.id.saveButton);
        assertEquals("Al", settings.getString(5));
    }

    @Test
    public void accessorySwitchesTurnTheAdapterHeadsetAudioAndPttButton() {
        // Granted before the adapter is enabled and the accessories screen opened, both of which
        // use the Bluetooth adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        open(R.id.accessoriesButton);
        // With the adapter on and no headset connected, the title must show the headset string
        // filled with the disconnected text.
        assertEquals(activity.getString(R.string.SettingsDevices_BluetoothHeadset, activity.getString(R.string.bluetooth_disconnected)),
                ((TextView) view(R.id.textViewBluetoothTitle)).getText().toString());
        // Each click turns its feature off. The assertions check this on the adapter and on the
        // static bluetoothRepository shared through PTTService.
        click(R.id.buttonEnableBluetooth);
        click(R.id.buttonBluetoothAudio);
        click(R.id.buttonBluetoothButton);

        assertFalse(adapter.isEnabled());
        assertFalse(PTTService.bluetoothRepository.autoReconnect);
        assertFalse(PTTService.bluetoothRepository.isPttEnabled());
    }
}
