/*
 * Hosts the push-to-talk engine (a pttp instance) in a long-lived Android service and ties it to
 * the platform: network bearer, telephony, location, Bluetooth headsets, hardware buttons,
 * text-to-speech and local broadcasts. onCreate builds the engine through getPttp, whose initPttp
 * copies engine settings into PttPreferences and pushes preferences back into the engine, then
 * decides whether to autoconnect. Registration callbacks (onConnecting, onConnected,
 * handleConnectionFailed, handleDisconnected) drive a 30-second connect watchdog and the call
 * state passed to StatusNotifier, and changes reach the UI as local broadcasts. Most EventBus
 * subscribers run on the main thread and turn button, knob, location and focus events into floor
 * requests, call selection and emergency mode. The static lock guards creating and tearing down
 * the engine, and the one-line methods at the end forward to the methods above.
 */
package com.dornefen.ptt;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.accessory.link.AccessoryLink;
import app.audio.AudioControl;
import app.audio.BearerInfo;
import app.audio.ButtonRegistry;
import app.audio.GoogleLocationAggregator;
import app.audio.License;
import app.audio.LocationAggregator;
import app.audio.LocationProvider;
import app.audio.LocationSettings;
import app.audio.LogDatabaseHelper;
import app.audio.NativeHandle;
import app.audio.NetworkBearer;
import app.audio.OffCallback;
import app.audio.OnCallback;
import app.audio.PttAudio;
import app.audio.PttButton;
import app.audio.PttPreferences;
import app.audio.PttUtils;
import app.audio.PttpEventPump;
import app.audio.PttpSettingsObserver;
import app.ble.BluetoothRepository;
import app.ble.ClickEventHandler;
import app.ble.ConnectionState;
import app.ble.HeadsetAudioManager;
import app.hardware.InstallerBase;
import app.hardware.LedNotifier;
import app.hardware.DornefenSettingsInstaller;
import app.mdm.controller.InsertLocation;
import app.mdm.controller.MdmConfigKt;
import app.mdm.controller.MdmController;
import app.notification.IncomingCallNotifier;
import app.notification.MessageNotifier;
import app.notification.StatusNotifier;
import app.util.ScreenSizeHelper;
import app.attachment.AppLog;
import app.attachment.BackgroundMediaButtonHandler;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.DeviceUuid;
import app.attachment.DiagnosticsLogger;
import app.attachment.TelephonyHelper;
import ext.location.LocationUtils;

import com.goptt.ptt.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTTService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, NetworkBearer.BearerHost, PttpSettingsObserver.PttServiceHost, ClickEventHandler.ClickEventListener, BluetoothRepository.PttServiceCallback, HeadsetAudioManager.Callback {
    public static final String LOG_TAG = "PTTService";
    /**
     * Monitor held while the engine reference is created or torn down; getPttp and destroyPttp
     * both synchronize on it, and because Java monitors are reentrant, initPttp can call getPttp
     * again while the lock is already held.
     */
    public static final Object lock = new Object();
    /**
     * Set by the constructor and again in onCreate, cleared in onDestroy; getService and
     * getInstance return it, so it is null before the system constructs the service and after it
     * is destroyed.
     */
    public static PTTService instance;
    /**
     * Shared static, created in onCreate only on API 18 and above; most readers copy it into a
     * local and return a fallback when it is null or the API level is too low.
     */
    public static volatile BluetoothRepository bluetoothRepository;
    public final AudioControl audioControl = DornefenPushToTalk.getAppComponent().getAudioControl();
    /**
     * Engine reference, created lazily by getPttp through initPttp and set back to null by
     * destroyPttp and by the user rebuild in onCreate; methods in this class reach it through
     * getPttp, which rebuilds it when null.
     */
    public pttp pttpInstance = null;
    public NetworkBearer networkBearer;
    public LogDatabaseHelper logDatabase;
    public NotificationManager notificationManager;
    public MessageNotifier messageNotifier;
    public LocalBroadcastManager localBroadcastManager;
    public LocationSettings locationSettings = null;
    public final PttpSettingsObserver settingsObserver = new PttpSettingsObserver(this);
    public InstallerBase installer;
    public PowerManager.WakeLock wakeLock;
    public PowerManager.WakeLock screenWakeLock;
    public PowerManager.WakeLock timerWakeLock;
    public TextToSpeech tts;
    public boolean screenWakeOn;
    /**
     * Last Bluetooth link state stored by applyState; a scan timeout is not stored, so after one
     * this keeps the state that preceded the timeout.
     */
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;
    public MdmController mdmController = MdmController.Companion.create(this);
    public int lastKnobValue = 0;
    /**
     * Id of the call last passed to setCallStateFor, or null after a call-less update. The
     * starting placeholder is not empty, so isSameCall treats it as a real id and the first
     * call-less update counts as a change.
     */
    public String activeCallId = "---";
    /**
     * Call state last passed to setCallStateFor; the numbers come from the callers and go to
     * StatusNotifier unchanged, and comparing against this value is what suppresses repeated
     * updates.
     */
    public int callState = 1;
    /**
     * Set by the connect watchdog just before it disconnects; handleDisconnected clears it and
     * reconnects once. Volatile so a write from one thread is seen by code reading it on another.
     */
    public volatile boolean reconnecting = false;
    /**
     * Created at most once, by startGoogleLocation or startGoogleLocationAggregator, whichever
     * runs first; stopped and cleared in onDestroy.
     */
    public LocationProvider locationProvider = null;

    /**
     * Connect watchdog: started by onConnecting, cancelled by onConnected, handleConnectionFailed
     * and handleDisconnected. Duration and tick interval are both 30 000 ms, so only the finish
     * matters: if registration is still pending after 30 s it forces a disconnect, which
     * handleDisconnected turns into a fresh connect.
     */
    public final CountDownTimer connectTimer = new CountDownTimer(30000L, 30000L) {
        public void onTick(long millisUntilFinished) {
            //do nothing
        }

        public void onFinish() {
            AppLog.logInfo(LOG_TAG, "App stuck connecting. Attempting to reconnect");
            // Set before disconnect because handleDisconnected checks it to decide whether to
            // reconnect; without it the service would stay offline after the watchdog fires.
            reconnecting = true;
            disconnect();
        }
    };
    /**
     * Mode handed to knobUp and knobDown by the knob and accessory handlers; it starts at 1, which
     * stops at the list ends, and onCreate raises it to 4 for two installer types.
     */
    public int knobMode = 1;
    /**
     * True between a successful requestFloor and a successful releaseFloor; the focus handler and
     * the toggle-intent handler read it to decide whether to release the floor or switch the
     * button back off.
     */
    public boolean floorHeld = false;
    /**
     * Set to true only by applyMediaSettings once the microphone initializes; requestFloor refuses
     * to request the floor while it is false and shows a toast instead.
     */
    public boolean microphoneAvailable = false;
    /**
     * Button state recorded by the toggle-intent handler; while it is true, the plain toggle event
     * handler does nothing.
     */
    public boolean pttButtonToggled = false;

    public final BackgroundMediaButtonHandler mediaButtonHandler = new BackgroundMediaButtonHandler(this);

    public final IBinder binder = new LocalBinder();

    /**
     * Switches PTT audio mode around cellular calls: idle returns to normal, while ringing and
     * off-hook both select in-call mode. Registered in onCreate and unregistered in onDestroy;
     * other state values are ignored.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    audioControl.setAudioMode(PttAudio.AudioMode.NORMAL);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING: {
                    audioControl.setAudioMode(PttAudio.AudioMode.IN_CALL);
                    break;
                }
            }
        }
    };

    /**
     * Registered both globally and with the local broadcast manager in onCreate; it and
     * messageReceiver share handleIntent, which dispatches on the intent action, so each receiver
     * only needs to declare its action.
     */
    public final BroadcastReceiverHelper intentReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_CANCELED");
        }

        @Override
        public void onIntentReceived(Intent intent) {
            handleIntent(intent);
        }
    };

    /**
     * Local-only receiver for the send-text-message action; the instance initializer adds the
     * action and priority before onCreate registers it.
     */
    private final BroadcastReceiverHelper messageReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("com.dornefen.ptt.intent.extra.ACTION_SEND_TEXT_MESSAGE");
        }

        @Override
        public void onIntentReceived(Intent intent) {
            handleIntent(intent);
        }
    };

    /**
     * Engine events flow from the pump to this visitor, which calls back into this service;
     * initPttp installs the pump as the engine's event handler and destroyPttp detaches and closes
     * it.
     */
    public final PttpEventVisitor eventVisitor = new ServiceEventVisitor(this);
    public final PttpEventPump eventPump = new PttpEventPump(eventVisitor);

    /**
     * Publishes the singleton as soon as the system constructs the service, before onCreate runs,
     * so getService already returns this instance during startup.
     */
    public PTTService() {
        AppLog.logDebug(LOG_TAG, "service singleton set");
        instance = this;
    }

    @Deprecated
    public static PTTService getService() {
        AppLog.logDebug(LOG_TAG, "getService called: " + instance);
        return instance;
    }


    /**
     * Broadcasts the given SIP service state as an int extra through the asynchronous local
     * broadcast path; handleSipState forwards here.
     */
    public static void broadcastSipState(PTTService pttService, int state) {
        pttService.sendLocalBroadcast(new Intent("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED").putExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", state));
    }

    /**
     * Applies a Bluetooth link state reported by the repository. A non-timeout state is posted to
     * the event bus unless NO_RESPONSE is followed by DISCONNECTED, and it is stored in
     * connectionState even when it is not posted; a scan timeout is never stored. The switch then
     * drives the repository: READY marks the link connected with auto-reconnect on, RETRY_FAILED
     * hands over to disableBluetooth, and every other state outside the switch changes nothing.
     */
    private void applyState(ConnectionState state) {
        boolean isScanTimeout = ConnectionState.SCAN_TIMEOUT == state;
        if (connectionState != ConnectionState.NO_RESPONSE || state != ConnectionState.DISCONNECTED) {
            if (!isScanTimeout) {
                EventBus.getDefault().post(state);
            } else if (connectionState == ConnectionState.RETRY_FAILED && (state == ConnectionState.DISCONNECTED || state == ConnectionState.DISCONNECTING)) {
                EventBus.getDefault().post(connectionState);
            }
        }
        if (!isScanTimeout) {
            this.connectionState = state;
        }
        // Reads the volatile static once into a local so the null check and every call below use
        // the same object, even if another thread replaces the field meanwhile.
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (bluetoothRepository != null) {
            switch (state) {
                case DISCONNECTED: {
                    bluetoothRepository.setConnected(false);
                    bluetoothRepository.setAutoReconnect(false);
                    bluetoothRepository.stopScan();
                    bluetoothRepository.clearDevice();
                    // Dropping the link ends any talk burst and tells audio control the headset is
                    // gone before the fall-through restarts scanning.
                    releaseFloor();
                    this.audioControl.setHeadsetConnected(false);
                    // falls through to start scanning again
                }
                // DISCONNECTED falls through to here after tearing down the link, so every teardown
                // ends with a fresh scan.
                case SCAN_TIMEOUT: {
                    bluetoothRepository.startScan();
                    break;
                }
                case READY: {
                    bluetoothRepository.setConnected(true);
                    bluetoothRepository.setAutoReconnect(true);
                    this.audioControl.setHeadsetConnected(true);
                    break;
                }
                case RETRY_FAILED: {
                    disableBluetooth();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs once the TTS engine created in speak finishes initializing, then speaks whatever speak
     * left in speechText. Spanish is used only when the device language starts with es and the
     * engine reports it available; anything else falls back to English. Example: es_MX with
     * language data speaks Spanish, while fr_FR, or an es locale without data, speaks English. An
     * init error is only logged.
     */
    private void onSpeechInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale current = this.getResources().getConfiguration().locale;
            AppLog.logInfo(LOG_TAG, "speech language: " + current.getLanguage());
            int code = tts.isLanguageAvailable(current);
            if ((code < TextToSpeech.LANG_AVAILABLE) || !current.getLanguage().toLowerCase().startsWith("es"))
                code = tts.setLanguage(Locale.ENGLISH);
            else
                code = tts.setLanguage(current);
            // A negative result from setLanguage means the chosen language is missing or
            // unsupported; the engine keeps its default voice and the text is still spoken.
            if (code < TextToSpeech.LANG_AVAILABLE)
                AppLog.logError(LOG_TAG, "speech language failed. Using default language");
            HashMap<String, String> params = new HashMap<String, String>();
            // Routes speech to the same audio stream as PTT audio; the HashMap form of speak takes
            // the stream type as a string value.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioControl.getStreamType()));
            tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params);
        } else if (status == TextToSpeech.ERROR) {
            AppLog.logInfo(LOG_TAG, "speech initialization failed: ");
        }
    }

    public PttpIm getInstantMessaging() {
        return getPttp().getIm();
    }

    /**
     * Recomputes the call state from the engine's call list, only while connected. An empty list
     * gives state 4. When no call has status 8, the active call decides: an empty group id with
     * call type 0 gives 6, anything else 5. If some call has status 8 the state is left unchanged.
     * Example: one group call active and none at status 8 yields 5.
     */
    public void updateActiveCallState() {
        if (!isConnected())
            return;

        PttpCall call = getActiveCall();
        List<PttpCall> calls = getCalls();
        if (calls.isEmpty()) {
            setCallState(4);
        } else if (noBusyCall()) {
            if (call.getGroupId().isEmpty() && call.getCallType() == 0)
                setCallStateFor(6, call);
            else
                setCallStateFor(5, call);
        }

    }

    /**
     * Created lazily so callers running before onCreate assigns the field still get a manager;
     * onCreate sets it eagerly.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        return localBroadcastManager;
    }

    /**
     * Counts entries in the sysfs cpu directory whose names are cpu followed by digits, so cpu0 to
     * cpu3 gives 4. Any exception, including the one caused by the null array listFiles returns
     * when the directory can't be read, falls back to 1.
     */
    public final int getCpuCount() {
        class CpuFileFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }
        try {
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Resolves a legacy media subfolder below a fixed folder on external storage, returning null
     * when any level is missing. An empty subfolder is deleted and also yields null, so
     * applyServerSettings treats empty and missing alike; a null list(), which File returns on an
     * I/O error, is counted as empty.
     */
    public final File getMediaFolder(String folder) {
        File dornefenFolder = new File(Environment.getExternalStorageDirectory(), "Dornefen");
        if (!dornefenFolder.exists())
            return null;
        File mediaFolder = new File(dornefenFolder, "Media");
        if (!mediaFolder.exists())
            return null;
        File pttFolder = new File(mediaFolder, folder);
        if (!pttFolder.exists())
            return null;
        boolean isEmpty = pttFolder.isDirectory() && (pttFolder.list() == null || pttFolder.list().length == 0);
        if (isEmpty) {
            pttFolder.delete();
            pttFolder = null;
        }
        return pttFolder;
    }

    // Modes 1 and 2 move through the call list (1 stops at the ends, 2 wraps around);
    // modes 3 and 4 redirect to mode 2.
    public final void knobUp(int mode) {
        switch (mode) {
            case 1:
            case 2: {
                List<PttpCall> calls = getCalls();

                // index is -1 when the active call's id matches no listed call, including an empty
                // list, and then nothing is selected.
                final int index = indexOfActiveCall(calls);
                if (index == -1)
                    break;

                int next = index + 1;
                // Stepping past the end depends on the mode. Example with three calls and the
                // active one at index 2: mode 1 stays on index 2, mode 2 wraps to index 0.
                if (next >= calls.size()) {
                    next = mode == 1 ? calls.size() - 1 : 0;
                }

                PttpCall call = calls.get(next);
                if (call != null) {
                    call.select();
                }
                break;
            }
            case 3: {
                knobDown(2);
                break;
            }
            case 4: {
                knobUp(2);
                break;
            }
        }
    }

    /**
     * Reads boolean setting 65 from the engine; any failure, including a failure to create the
     * engine, is logged and treated as true.
     */
    public Boolean getMetricSystem() {
        try {
            return getPttp().getSettings().getBool(65);
        } catch (Exception ee) {
            AppLog.logWarn(LOG_TAG, "getMetricSystem error:" + ee);
            return true;
        }
    }

    /**
     * Mirror of knobUp that moves to the previous call: mode 1 stops at index 0 and mode 2 wraps
     * to the last index, so index 0 in a list of four goes to 3 in mode 2. Modes 3 and 4 are
     * routed exactly as in knobUp.
     */
    public final void knobDown(int mode) {
        switch (mode) {
            case 1:
            case 2: {
                List<PttpCall> calls = getCalls();

                final int index = indexOfActiveCall(calls);
                if (index == -1)
                    break;

                int previous = index - 1;
                if (previous < 0) {
                    previous = mode == 1 ? 0 : calls.size() - 1;
                }

                PttpCall call = calls.get(previous);
                if (call != null) {
                    call.select();
                }
                break;
            }
            case 3: {
                knobDown(2);
                break;
            }
            case 4: {
                knobUp(2);
                break;
            }
        }
    }

    /**
     * Null until startLocation has created a provider, and again after onDestroy.
     */
    public Location getLastLocation() {
        if (locationProvider != null) {
            return locationProvider.getLastLocation();
        } else
            return null;
    }

    /**
     * Runs when SIP registration succeeds. Settings 22 and 6, which applySetting stores as user
     * name and password, are copied into preferences first, and the watchdog is cancelled so it
     * cannot force a reconnect of a working session. Gains and the microphone are applied before
     * updateActiveCallState, location starts if enabled, the MDM controller is notified, and an
     * OTA check runs without retry.
     */
    public final void onConnected() {
        loadSetting(22);
        loadSetting(6);
        connectTimer.cancel();
        AppLog.logVerbose(LOG_TAG, "lifecycle: Executing onConnected callback");

        applyMediaSettings();

        updateActiveCallState();

        startLocation(this, locationListener, locationSettings);

        MdmController.Companion.notifyConnected();

        checkForUpdates(false);
    }

    public String getMyContactName() {
        return getPttp().getMyContact().getDisplayName();
    }

    public PttPreferences getPreferences() {
        return PttPreferences.getInstance(this);
    }

    /**
     * The URI the SIP service is registered under, or "" while not registered.
     */
    public String getRegistrationId() {
        return isLoggedIn() ? getPttp().getMyContact().getUri() : "";
    }

    /**
     * Registration has started: arms the 30-second watchdog and publishes call state 3 with no
     * call attached.
     */
    public final void onConnecting() {
        connectTimer.start();
        AppLog.logVerbose(LOG_TAG, "lifecycle: Executing onConnecting callback");
        setCallState(3);
    }

    /**
     * Lazily builds the engine under the shared lock. When none exists, initPttp assigns
     * pttpInstance early and then calls back here repeatedly; that works because the monitor is
     * reentrant and the field is already set, so the recursive call here returns the new instance.
     */
    public pttp getPttp() {
        synchronized (lock) {
            if (pttpInstance == null) {
                initPttp();
                return getPttp();
            }

            return pttpInstance;
        }
    }

    /**
     * Registration failed: stops the watchdog, shows a toast for the reason codes that have a
     * message (7 and 8 share one), and sets call state 2 with no call. Other reason codes give no
     * toast.
     */
    public final void handleConnectionFailed(int reason) {
        connectTimer.cancel();
        AppLog.logVerbose(LOG_TAG, "lifecycle: Executing onConnectionFailed callback");

        switch (reason) {
            case 6:
                PttUtils.showToast(this, R.string.Initial_NetworkError);
                break;
            case 7:
            case 8:
                PttUtils.showToast(this, R.string.Initial_ServerError);
                break;
            case 9:
                PttUtils.showToast(this, R.string.Initial_Unauthorized);
                break;
            case 10:
                PttUtils.showToast(this, R.string.Initial_Conflict);
                break;
            case 13:
                PttUtils.showToast(this, R.string.Initial_InvalidCredentials);
                break;
            case 14:
                PttUtils.showToast(this, R.string.Initial_VersionNotSupported);
                break;
            default:
                break;
        }

        setCallStateFor(2, null);
    }

    /**
     * Returns setting 26, the value setEmergencyMode writes, only when boolean setting 72 and the
     * presence-support preference are both true; otherwise 3. So with presence off the SOS handler
     * always sees 3 and asks for 4, which setEmergencyMode then ignores.
     */
    public int getPresenceStatus() {
        PttpSettings settings = getPttp().getSettings();
        return settings.getBool(72)
                && isPreferenceEnabled(this) ? settings.getInt(26) : 3;
    }

    /**
     * Registration ended: stops the watchdog and audio, toasts reason 1 or 12, and sets call state
     * 2. When the watchdog caused the disconnect, the flag is cleared before connect, so this path
     * reconnects only once per watchdog expiry.
     */
    public final void handleDisconnected(final int reason) {
        connectTimer.cancel();
        AppLog.logVerbose(LOG_TAG, "lifecycle: Executing onDisconnected callback");
        audioControl.stop();

        switch (reason) {
            case 1:
                PttUtils.showToast(this, R.string.Initial_DisconnectedUnregistered);
                break;
            case 12:
                PttUtils.showToast(this, R.string.Initial_DisconnectedByServer);
                break;
        }

        setCallStateFor(2, null);

        if (reconnecting) {
            reconnecting = false;
            connect();
        }
    }


    /**
     * Bearer description used at start and whenever a bearer preference changes; its arguments are
     * fixed, so every call builds a description from the same values.
     */
    public final BearerInfo createBearerInfo() {
        return new BearerInfo(this, 2, "Any", 0);
    }

    /**
     * Headset audio link changes: a connected headset uses normal audio-manager mode, a lost or
     * timed-out link returns to in-communication mode, and other states keep the current mode. The
     * state is posted on the event bus in every case.
     */
    public void onAppConnectionState(HeadsetAudioManager.ConnectionState state) {
        switch (state) {
            case CONNECTED: {
                audioControl.setAudioManagerMode(AudioManager.MODE_NORMAL);
                break;
            }
            case DISCONNECTED:
            case TIMEOUT: {
                audioControl.setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
                break;
            }
            default: {
                break;
            }
        }
        EventBus.getDefault().post(state);
    }

    /**
     * floorHeld is cleared only when connected and the engine accepts the stop; otherwise it stays
     * true and a warning names the active call.
     */
    public void releaseFloor() {
        if (canReleaseFloor()) {
            floorHeld = false;
        } else {
            AppLog.logWarn(LOG_TAG, "Failed to release floor: active-call=" + getActiveCall().getId());
        }
    }

    /**
     * Returns null instead of throwing when the engine or its settings can't be obtained; the
     * isSettingNNEnabled helpers and logServerSettings rely on this to fall back quietly.
     */
    public PttpSettings getSettingsOrNull() {
        try {
            return getPttp().getSettings();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Acts only when this service turned the wake on; the isHeld check avoids releasing a lock
     * that is no longer held, which a WakeLock reports by throwing.
     */
    public final void releaseScreenWake() {
        if (screenWakeOn) {
            AppLog.logDebug(LOG_TAG, "PTTServices: Wake up -> OFF");
            screenWakeOn = false;
            if (screenWakeLock.isHeld())
                screenWakeLock.release();
        }
    }

    /**
     * Keeps the stored value of setting 7 when it parses as a UUID; otherwise generates one from
     * the device through DeviceUuid. initPreferences writes the result back, so a valid id is
     * reused on later starts.
     */
    public final String ensureInstanceId(PttpSettings settings) {
        String instanceId = settings.getString(7);
        try {
            UUID.fromString(instanceId);
        } catch (IllegalArgumentException e) {
            instanceId = DeviceUuid.getDeviceUuid(new TelephonyHelper(this), this).toString();
            AppLog.logDebug(LOG_TAG, "Generated Instance ID " + instanceId);
        }
        return instanceId;
    }

    /**
     * Depth-first delete: each subdirectory is emptied by recursion before its own delete.
     * Failures on children are ignored; the return value reports only whether the top folder
     * itself was removed, so a child left behind makes it false.
     */
    public final boolean deleteRecursively(final File folder) {
        if (folder.exists() && folder.isDirectory()) {
            final File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    }
                    child.delete();
                }
            }
        }
        return folder.delete();
    }

    public final PttpSipService getSipService() {
        return getPttp().getSipService();
    }

    /**
     * Does nothing while disconnected. prepareTalk runs before the microphone check; if the
     * microphone never initialized the user gets a toast and the floor is not requested. floorHeld
     * becomes true only when the engine accepts the talk request.
     */
    public void requestFloor() {
        if (isConnected()) {
            audioControl.prepareTalk();

            if (!this.microphoneAvailable) {
                PttUtils.showToast(this.getApplicationContext(), R.string.MicrophoneErrorMessage);
                return;
            }

            if (canRequestFloor()) {
                floorHeld = true;
            } else {
                AppLog.logWarn(LOG_TAG, "Failed to request floor: active-call=" + getActiveCall().getId());
            }
        }
    }

    /**
     * Returns a new list, never null, so callers can sort or modify it without touching the
     * engine's list; getUsers below follows the same rule.
     */
    public List<PttpContact> getContacts() {
        List<PttpContact> contactList = getPttp().getContacts();
        return new ArrayList<>(contactList == null ? Collections.<PttpContact>emptyList() : contactList);
    }

    /**
     * Tags crash reports with three configured server addresses; skipped without error when
     * settings are unavailable.
     */
    public final void logServerSettings() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return;
        DiagnosticsLogger.setCrashKey("XDMS", settings.getString(11));
        DiagnosticsLogger.setCrashKey("RCS", settings.getString(30));
        DiagnosticsLogger.setCrashKey("SIP", settings.getString(9));
    }

    public List<PttpUser> getUsers() {
        List<PttpUser> userList = getPttp().getUsers();
        return new ArrayList<>(userList == null ? Collections.<PttpUser>emptyList() : userList);
    }

    /**
     * Delivers asynchronously through the local broadcast manager; receivers run later on the main
     * thread.
     */
    public final void sendLocalBroadcast(Intent intent) {
        AppLog.logDebug(LOG_TAG, "Sending local broadcast: intent=" + intent);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    public PttpUser findUser(String userId) {
        return getPttp().findUser(userId);
    }

    /**
     * Synchronous variant: every matching receiver has run before this returns, which call and
     * message updates use so listeners handle the change before the caller continues.
     */
    public final void sendLocalBroadcastSync(Intent intent) {
        AppLog.logDebug(LOG_TAG, "Sending local broadcast sync: intent=" + intent);
        getLocalBroadcastManager().sendBroadcastSync(intent);
    }

    public final PttpXdmService getXdmService() {
        return getPttp().getXdmService();
    }

    /**
     * A null or empty group URI sends a one-to-one message to remoteUri; otherwise the message is
     * built with both remoteUri and the group URI.
     */
    public void sendTextMessage(String messageText, String remoteUri, String groupUri) {
        AppLog.logDebug(LOG_TAG, String.format("sendTextMessage(%s, %s, %s)", messageText, remoteUri, groupUri));

        PttpIm pttpIm = getInstantMessaging();
        PttpContact to = new PttpContact(remoteUri);
        if (groupUri == null || groupUri.isEmpty()) {
            pttpIm.sendMessage(new PttpTextMessage(to, messageText));
        } else {
            pttpIm.sendMessage(new PttpTextMessage(to, groupUri, messageText));
        }
    }

    /**
     * Dispatches both receivers' actions. A cancelled reconnect countdown disconnects the SIP
     * service; a send-text request reads three extras and is dropped when the intent carries no
     * extras. Any other action is only logged.
     */
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug(LOG_TAG, "Received action " + action);

        if ("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_CANCELED".equals(action)) {
            getSipService().disconnect();
        } else if ("com.dornefen.ptt.intent.extra.ACTION_SEND_TEXT_MESSAGE".equals(action)) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                sendTextMessage(extra.getString("EXTRA_MESSAGE_TEXT"),
                        extra.getString("EXTRA_REMOTE_URI"),
                        extra.getString("EXTRA_GROUP_URI"));
            }
        }

    }

    /**
     * Writes presence mode to setting 26 and saves, but only when setting 72 and presence support
     * are both on. Speech happens only on a change: entering 4 announces enabled, leaving 4
     * announces disabled, and the text is spoken only if settings 113 and 100 are both true.
     * Example: status 4 and mode 3 speaks the disabled text, then stores 3.
     */
    public void setEmergencyMode(int mode) {
        PttpSettings settings = getSettingsOrNull();

        if ((settings.getBool(72) &&
                isPreferenceEnabled(this))) {
            if (getPresenceStatus() != mode) {
                boolean sayActive = getSettingsOrNull().getBool(113) && isSetting100Enabled();
                if (mode == 4)
                    speak(getString(R.string.ttsEmergencyModeEnabled), sayActive);
                else if (getPresenceStatus() == 4)
                    speak(getString(R.string.ttsEmergencyModeDisabled), sayActive);
            }
            settings.setInt(26, mode);
            settings.save();
        }
    }

    /**
     * Turns a recording event from the engine into an audio message in the IM store. A non-empty
     * group URI makes a group message from the recording's user; otherwise the message is
     * one-to-one with the remote party. Direction 0 marks it outgoing, and the change is broadcast
     * synchronously afterwards.
     */
    public final void handleVoiceRecording(PttpVoiceRecorderReceivedEvent event) {
        event.getRecording().getGroupUri();
        String group = PttUtils.getNativeString(event.getRecording().getGroupUri());
        String userId = PttUtils.getNativeString(event.getRecording().getUserUri());
        String userName = PttUtils.getNativeString(event.getRecording().getUserName());

        String filePath = PttUtils.getNativeString(event.getRecording().getFilePath());

        String remoteUri = PttUtils.getNativeString(event.getRecording().getRemoteUri());
        String remoteName = PttUtils.getNativeString(event.getRecording().getRemoteName());

        boolean outgoing = event.getRecording().getDirection() == 0;

        PttpAudioMessage audioMessage;
        if (!group.isEmpty()) {
            AppLog.logDebug(LOG_TAG, "New voice recording user=" + userId + " group=" + group + " path=" + filePath);
            final PttpUser contact = new PttpUser(userId, userName);
            final PttpGroup pttpGroup = new PttpGroup(group);
            audioMessage = new PttpAudioMessage(contact, pttpGroup, filePath, "mime/audio");
        } else {
            AppLog.logDebug(LOG_TAG, "New voice recording user=" + remoteUri + " path=" + filePath);
            final PttpUser user = new PttpUser(remoteUri, remoteName);
            audioMessage = new PttpAudioMessage(user, filePath, "mime/audio");
        }
        audioMessage.setOutgoing(outgoing);

        getPttp().getIm().addMessage(audioMessage);

        notifyMessageChanged(audioMessage);
    }

    /**
     * SIP registration state of the last registered, unregistered or failed event (PttpSipState).
     */
    public int sipState;

    /**
     * True until PTTActivity first reaches the login or main screen: a service started without
     * the UI counts as in background.
     */
    public boolean inBackground = true;

    public final void setSipState(int state) {
        this.sipState = state;
    }

    /**
     * Logged in means the last stored SIP state counts as success by the native check; sipState is
     * 0 until an event calls setSipState.
     */
    public boolean isLoggedIn() {
        return PttpModuleJNI.PttpSipState_isSuccess(sipState);
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Both conditions are required: the UI must have reached its first screen and the app must
     * currently be in the foreground.
     */
    public final boolean isActivityVisible() {
        return !inBackground && ScreenSizeHelper.isForeground(this);
    }

    public final void setCallState(int state) {
        setCallStateFor(state, null);
    }

    public final void refreshXdmState() {
        applyLocationSettings();
        int xdmState = getXdmService().getState();
        sendLocalBroadcast(new Intent("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED").
                putExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", xdmState));
    }

    /**
     * Stores state and call id and refreshes the status notification only when the state differs
     * or isSameCall reports a different call. Example: state 5 again for the same call changes
     * nothing; state 5 for a different call, or a new state for the same call, updates both fields
     * and the notification.
     */
    public final void setCallStateFor(int state, PttpCall call) {
        final boolean stateChanged = state != callState;
        if (stateChanged || !isSameCall(call)) {
            this.callState = state;
            this.activeCallId = call == null ? null : call.getId();

            StatusNotifier.update(this, state, call);
        }
    }

    /**
     * True when the engine's sessions report activity; the toggle handlers and isPttAvailable
     * depend on it.
     */
    public boolean hasActiveSession() {
        return getPttp().getSessions().isActive();
    }

    /**
     * Gives the engine a core count: availableProcessors on API 17 and above, the sysfs count
     * otherwise. Zero or less becomes 1 and more than two is reduced by one, so 8 gives 7, 2 stays
     * 2 and 1 stays 1. initPttp calls this before constructing the engine.
     */
    public final void setCpuCount() {
        int cpuCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cpuCount = Runtime.getRuntime().availableProcessors();
        } else {
            cpuCount = getCpuCount();
        }
        if (cpuCount <= 0) {
            cpuCount = 1;
        } else if (cpuCount > 2) {
            cpuCount--;
        }
        PttUtils.setNumCores(cpuCount);
    }

    /**
     * Text waiting to be spoken; speak sets it and onSpeechInit reads it once the TTS engine is
     * ready.
     */
    public String speechText = "";

    public boolean hasGroup(String groupId) {
        return getPttp().hasGroup(groupId);
    }

    /**
     * Does nothing when enabled is false. The first call only creates the TTS engine and the text
     * is spoken from onSpeechInit once initialization succeeds. Later calls speak at once, and
     * QUEUE_FLUSH cuts off anything still playing.
     */
    public final void speak(String text, boolean enabled) {
        if (enabled) {
            speechText = text;
            if (tts == null) {
                tts = new TextToSpeech(getApplicationContext(), status -> PTTService.this.onSpeechInit(status));
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioControl.getStreamType()));
                tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params);
            }
        }

    }

    /**
     * True as soon as any listed call has status 4; an empty list gives false.
     */
    public final boolean hasIncomingCall() {
        List<PttpCall> calls = getCalls();
        for (PttpCall call : calls) {
            if (call.getStatus() == 4)
                return true;
        }
        return false;
    }

    /**
     * Pushes the gains from settings 43 and 46 into audio control, then initializes the
     * microphone. Success sets microphoneAvailable; failure shows a toast and leaves the flag as
     * it was.
     */
    public final void applyMediaSettings() {
        PttpSettings settings = getPttp().getSettings();

        final int microphoneGain = settings.getInt(43);
        final int speakerGain = settings.getInt(46);

        audioControl.setMicrophoneGain(microphoneGain);
        audioControl.setSpeakerGain(speakerGain);

        boolean result = this.audioControl.initMicrophone();
        if (!result) {
            PttUtils.showToast(this.getApplicationContext(), R.string.MicrophoneErrorMessage);
        } else {
            this.microphoneAvailable = true;
        }
    }

    /**
     * False as soon as any call has status 8; an empty list counts as no call at status 8 and
     * gives true.
     */
    public final boolean noBusyCall() {
        List<PttpCall> calls = getCalls();
        for (PttpCall call : calls) {
            boolean isBusy = call.getStatus() == 8;
            if (isBusy)
                return false;
        }
        return true;
    }

    public void startMediaButtons() {
        mediaButtonHandler.start(this);
    }

    public boolean hasContact(String contactId) {
        return getPttp().hasContact(contactId);
    }

    /**
     * Clears the remembered device and starts a fresh scan with auto-reconnect on; skipped below
     * API 18 or before the repository exists.
     */
    public void restartBluetooth() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return;
        }

        bluetoothRepository.reset();
        bluetoothRepository.clearDevice();
        bluetoothRepository.setAutoReconnect(true);
        bluetoothRepository.startScan();
    }

    public final void startGoogleLocation(Context context, LocationListener locationCallback, LocationSettings locationSettings) {
        // Only the first provider created is kept; later calls from either starter leave the
        // existing one in place.
        if (locationProvider == null)
            locationProvider = new LocationAggregator(context, locationCallback, locationSettings);
    }

    /**
     * Asks the UI to refresh before posting the incoming-call notification; an IOException from
     * the notifier propagates to the caller.
     */
    public final void showIncomingCall(final PttpCall call) throws IOException {
        AppLog.logDebug(LOG_TAG, "Starting incoming call notification");
        notifyUiUpdate();
        final IncomingCallNotifier notifier = new IncomingCallNotifier(getBaseContext(), call);
        notifier.showIncomingNotification();
    }


    /**
     * Location receiver event: retries startLocation, which changes nothing when location is
     * disabled or a provider already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationReceiver.LocationEvent event) {
        startLocation(this, locationListener, locationSettings);
    }

    public final void startGoogleLocationAggregator(Context context, LocationListener locationCallback, LocationSettings locationSettings) {
        if (locationProvider == null)
            locationProvider = new GoogleLocationAggregator(context, locationCallback, locationSettings);
    }


    /**
     * When connected, each fix goes to the presence service. When offline, it is stored through
     * the MDM controller only if offline location is enabled, on the controller's single-thread
     * executor. The local broadcast is sent in both cases.
     */
    public final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (isConnected()) {
                final pttp engine = getPttp();
                PttpPresenceLocation loc = LocationUtils.toPresenceLocation(location);
                PttpModuleJNI.pttp_presence_update_location(NativeHandle.getCPtr(engine.handle), PttpPresenceLocation.getCPtr(loc), loc);
            } else {
                MdmController controller = mdmController;
                if (MdmConfigKt.locationOfflineEnabled) {
                    controller.execute(new InsertLocation(controller, location));
                } else {
                    AppLog.logDebug("MDMController", "location offline disabled");
                }
            }
            Intent locationIntent = new Intent("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED");
            PTTService.this.sendLocalBroadcast(locationIntent);
        }

        public void onProviderDisabled(String provider) {
            AppLog.logInfo(LOG_TAG, "Location provider " + provider + " was disabled");
        }

        public void onProviderEnabled(String provider) {
            AppLog.logInfo(LOG_TAG, "Location provider " + provider + " was enabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            AppLog.logInfo(LOG_TAG, "Location provider " + provider + " status changed to: " + Integer.toString(status));
        }
    };

    public void stopMediaButtons() {
        mediaButtonHandler.stop();
    }

    /**
     * Starts the main activity only on screens that aren't large; NEW_TASK is required because the
     * activity is started from a service context rather than from an activity.
     */
    public final void bringToForeground() {
        AppLog.logDebug(LOG_TAG, "set foreground...");
        if (!ScreenSizeHelper.isLargeScreen(this)) {
            Intent mainIntent = new Intent(getBaseContext(), PTTActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(mainIntent);
        }
    }

    /**
     * Does nothing when location is disabled. Screens smaller than extra-large get
     * GoogleLocationAggregator, extra-large ones LocationAggregator; whichever is created first
     * stays until onDestroy.
     */
    public final void startLocation(Context context, LocationListener locationCallback, LocationSettings locationSettings) {
        if (locationSettings.isEnabled()) {
            if (ScreenSizeHelper.getScreenSize(context) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                startGoogleLocationAggregator(context, locationCallback, locationSettings);
            } else {
                startGoogleLocation(context, locationCallback, locationSettings);
            }
        } else {
            AppLog.logInfo(LOG_TAG, "Location is disabled");
        }
    }

    /**
     * Turns auto-reconnect off but restarts scanning, ends any talk burst and puts audio back in
     * in-communication mode. applyState calls it for RETRY_FAILED and onDestroy calls it during
     * teardown.
     */
    public void disableBluetooth() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return;
        }
        bluetoothRepository.setAutoReconnect(false);
        bluetoothRepository.stopScan();
        bluetoothRepository.startScan();
        releaseFloor();
        AudioControl audioControl = this.audioControl;
        if (audioControl != null) {
            audioControl.setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Broadcasts the changed call id synchronously, then recomputes call state when the active
     * call has an id and the changed call is a different one whose status isn't 8. A change to the
     * active call itself does not trigger the recompute here.
     */
    public final void notifyCallChanged(PttpCall call) {
        Intent intent = new Intent("com.dornefen.ptt.intent.action.CALL_STATE_CHANGED");
        intent.putExtra("com.dornefen.ptt.intent.extra.CALL_ID", call.getId());
        sendLocalBroadcastSync(intent);

        PttpCall activeCall = getActiveCall();

        if (activeCall.getId() != null && !call.getId().equals(activeCall.getId())
                && call.getStatus() != 8) {
            updateActiveCallState();
        }
    }

    /**
     * Seeds engine settings for this device, then copies a fixed set of engine settings into
     * preferences. It runs inside initPttp, so every getPttp call here returns the engine already
     * being built.
     */
    public final void initPreferences() {
        PttpSettings settings = getPttp().getSettings();
        String internalDir = getFilesDir().getAbsolutePath();

        if (PttUtils.isExternalStorageMounted()) {
            File externalDir = getExternalFilesDir(null);
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }

            File firmwareFolder = new File(externalDir, "OTA");
            if (!firmwareFolder.exists()) {
                firmwareFolder.mkdirs();
            }

            // Setting 91 gets the OTA folder path ending in a separator; it is written only when
            // external storage is mounted, so otherwise its previous value stays.
            settings.setString(91, firmwareFolder.getAbsolutePath() + File.separator);
        }

        settings.setBool(4, true);

        final String deviceId = ensureInstanceId(settings);
        settings.setString(7, deviceId);

        final String androidName = "Android-goptt Android/";

        String osVersion = androidName + Build.VERSION.RELEASE + " ";

        String deviceName = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;

        // The user agent is a fixed prefix, the Android release, a space, then
        // manufacturer-model-product with spaces turned into underscores, a dash and the os.arch
        // property. Example: release 14, manufacturer Acme, model X 2, product x2, arch aarch64
        // ends in 14 Acme-X_2-x2-aarch64.
        String userAgent = osVersion + deviceName.replace(' ', '_') + "-" + System.getProperty("os.arch");
        settings.setString(10, userAgent);

        // Settings 12 and 14 both point into internal storage under a name taken from setting 22,
        // which applySetting stores as the user name, so different user names get different paths.
        settings.setString(12, internalDir + "/" + settings.getValue(22).toString());
        settings.setString(14, internalDir + "/" + settings.getValue(22).toString());

        // Copies each listed engine setting into PttPreferences through applySetting, which saves
        // after every key; 14, 19 and 20 fall in applySetting's no-op group, so loading them
        // changes nothing.
        loadSetting(23);
        loadSetting(2);
        loadSetting(3);
        loadSetting(5);
        loadSetting(8);
        loadSetting(9);
        loadSetting(11);
        loadSetting(14);
        loadSetting(19);
        loadSetting(20);
        loadSetting(27);
        loadSetting(26);
        loadSetting(31);
        loadSetting(39);
        loadSetting(40);
        loadSetting(41);
        loadSetting(114);
        loadSetting(42);
        loadSetting(43);
        loadSetting(46);
        loadSetting(60);

        // Final save after all keys, although applySetting has already saved after each one.
        PttPreferences.getInstance(this).save();
    }

    /**
     * False while disconnected without asking the engine; otherwise the engine's answer to the
     * talk request.
     */
    public final boolean canRequestFloor() {
        return isConnected() ? getPttp().requestTalk() : false;
    }

    /**
     * Synchronous broadcast carrying the message's call id, type and direction, so receivers have
     * refreshed before the engine callback returns.
     */
    public final void notifyMessageChanged(PttpMessage message) {
        Intent intent = new Intent("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
        intent.putExtra("com.dornefen.ptt.intent.extra.CALL_ID", message.getCallId());
        intent.putExtra("com.dornefen.ptt.intent.extra.MESSAGE_TYPE", message.getType());
        intent.putExtra("com.dornefen.ptt.intent.extra.EXTRA_MESSAGE_OUTGOING", message.isOutgoing());
        sendLocalBroadcastSync(intent);
    }

    /** The engine's event handler tells of a sent, received, failed or changed message by this name. */
    public final void updateMessage(PttpMessage message) {
        notifyMessageChanged(message);
    }

    /**
     * Pushes network, floor-control timing, codec and storage options from preferences into the
     * engine. With external storage, the recordings, image and video directories are registered; a
     * legacy folder tree is kept only while at least one of its three media subfolders still has
     * files.
     */
    public final void applyServerSettings() {
        PttPreferences preferences = PttPreferences.getInstance(this);

        getPttp().setTimers(preferences.getT10(), preferences.getT10MaxTry(),
                preferences.getT11(), preferences.getT11MaxTry(), preferences.getT13());

        getPttp().setMtu(preferences.getMtu());

        getPttp().setMss(preferences.getMss());

        getPttp().setNatDetection(preferences.getNatDetection());

        getPttp().setJitterBuffer(preferences.getJitter());

        getPttp().setTransport(preferences.getTransport());

        getPttp().setTbcpOptions(preferences.getTbRequestPadding(), preferences.getTbcpRepeat());

        getPttp().setCodec(preferences.getCodec());

        boolean sdCardAvailable = PttUtils.isExternalStorageMounted();
        if (sdCardAvailable) {
            final String recDir = PttUtils.getRecordingsDir(this);
            AppLog.logDebug(LOG_TAG, "Path to storage audio files: " + recDir);

            getPttp().setRecordingsPath(recDir);

            getPttp().setRecordingEnabled(preferences.isRecordingEnabled());

            getPttp().addMediaPath(PttUtils.getImagesDir(this));

            getPttp().addMediaPath(PttUtils.getVideosDir(this));

            boolean legacyFolderAvailable = true;

            // On API 23 and above, without the write-storage permission, the legacy tree is
            // neither registered nor cleaned up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    legacyFolderAvailable = false;
                }
            }

            if (legacyFolderAvailable) {
                File dornefenFolder = new File(Environment.getExternalStorageDirectory(), "Dornefen");
                legacyFolderAvailable = dornefenFolder.exists();
            }

            if (legacyFolderAvailable) {
                boolean mediaFoldersDeleted = true;
                File folder = getMediaFolder("PTT Recordings");
                if (folder != null) {
                    getPttp().addMediaPath(folder.getAbsolutePath());
                    mediaFoldersDeleted = false;
                }
                folder = getMediaFolder("PTT Images");
                if (folder != null) {
                    getPttp().addMediaPath(folder.getAbsolutePath());
                    mediaFoldersDeleted = false;
                }
                folder = getMediaFolder("PTT Videos");
                if (folder != null) {
                    getPttp().addMediaPath(folder.getAbsolutePath());
                    mediaFoldersDeleted = false;
                }

                // Example: Recordings missing, Images empty (deleted inside getMediaFolder) and
                // Videos missing leave all three lookups null, so the whole legacy root is deleted
                // recursively.
                if (mediaFoldersDeleted) {
                    deleteRecursively(new File(Environment.getExternalStorageDirectory(), "Dornefen"));
                }
            }

        } else {
            AppLog.logWarn(LOG_TAG, "External storage unavailable");

            // Without external storage the recordings path is cleared and recording switched off,
            // whatever the recording preference says.
            getPttp().setRecordingsPath("");

            getPttp().setRecordingEnabled(false);
        }
    }

    /**
     * False while disconnected without asking the engine; otherwise the engine's answer to the
     * stop request, which decides whether releaseFloor clears floorHeld.
     */
    public final boolean canReleaseFloor() {
        return isConnected() ? getPttp().stopTalk() : false;
    }

    public final void notifyCallIdle(PttpCall call) {
        Intent intent = new Intent("com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE");
        intent.putExtra("com.dornefen.ptt.intent.extra.CALL_ID", call.getId());
        sendLocalBroadcastSync(intent);
    }

    /**
     * Called from onCreate and from every onStartCommand. On Android 8 and above StatusNotifier
     * checks permissions; older versions publish call state 2 directly.
     */
    public final void initStatusNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatusNotifier.checkPermissions(this);
        } else {
            setCallState(2);
        }
    }

    /**
     * A missing Wi-Fi manager, connection info or BSSID each end as an empty string, so the engine
     * is always given a non-null value, empty when unknown.
     */
    public final void updateWifiBssid() {

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = manager != null ? manager.getConnectionInfo() : null;

        String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;

        if (bssid == null)
            bssid = "";

        if (bssid.isEmpty())
            AppLog.logInfo(LOG_TAG, "Regional groups: No BSSID");
        else
            AppLog.logInfo(LOG_TAG, "Regional groups: Got BSSID:" + bssid);

        getPttp().setLocationBssid(bssid);
    }

    /**
     * Wraps one user in a list; addUsers ignores it while disconnected.
     */
    public void addUser(PttpUser user) {
        addUsers(Collections.singletonList(user));
    }

    /**
     * Uses the app component's installer rather than the field set in onCreate. A missing file is
     * logged and nothing is installed; any exception from the installer is caught and logged.
     */
    public final void installOtaApk(String filePath) {
        try {
            InstallerBase installer = DornefenPushToTalk.getAppComponent().getInstaller();
            File file = new File(filePath);
            if (file.exists()) {
                AppLog.logInfo(LOG_TAG, "Installing apk at " + filePath + " received from OTA server");
                installer.installApk(filePath);
            } else {
                AppLog.logError(LOG_TAG, "Downloaded OTA update APK file not found at " + filePath);
            }
        } catch (Exception ee) {
            AppLog.log(Log.ERROR, LOG_TAG, "installApk:e:" + ee.getMessage(), ee);
        }
    }

    /**
     * Copies five engine settings into MdmConfigKt and persists them, then enables or disables the
     * MDM power monitor to match. Setting 107 is read as an int, unlike the four booleans. Runs at
     * the start of refreshXdmState.
     */
    public final void applyLocationSettings() {
        PttpSettings settings = getPttp().getSettings();

        MdmConfigKt.setLocationOfflineEnabled(settings.getBool(104));

        MdmConfigKt.setConnectivityEnabled(settings.getBool(108));
        MdmConfigKt.setPowerEnabled(settings.getBool(106));
        MdmConfigKt.setLocationEnabled(settings.getBool(105));
        MdmConfigKt.setBatteryEnabled(settings.getInt(107));

        MdmConfigKt.saveConfig(this);

        if (!MdmConfigKt.getPowerEnabled()) {
            mdmController.disablePowerMonitor();
        } else {
            mdmController.enablePowerMonitor();
        }
    }

    /**
     * Ignored while disconnected; otherwise all users are added to the engine's sessions as one
     * list.
     */
    public void addUsers(List<PttpUser> users) {
        if (!this.isConnected()) {
            return;
        }

        getPttp().getSessions().addUsers(new PttpUserList(users));
    }

    public boolean isBluetoothConnected() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return false;
        }
        return bluetoothRepository.isConnected();
    }

    /**
     * Reads one engine setting and applies it, so values flow from engine to preferences, the
     * opposite direction to onSharedPreferenceChanged.
     */
    public final void loadSetting(int key) {
        PttpVariant variant = getPttp().getSettings().getValue(key);
        applySetting(key, variant);
    }

    public void addGroup(PttpGroup group) {
        if (!this.isConnected()) {
            return;
        }
        getPttp().getSessions().addGroup(group);
    }

    public boolean isSetting96Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(96);
    }

    /**
     * Maps one engine setting key to a preference or audio setter, and saves preferences after
     * every call, including no-op keys. Keys in the first group change nothing; keys listed
     * nowhere are logged as unexpected and still followed by a save.
     */
    public final void applySetting(int key, PttpVariant value) {
        PttPreferences preferences = PttPreferences.getInstance(this);

        switch (key) {
            case 0:
            case 1:
            case 4:
            case 7:
            case 10:
            case 12:
            case 14:
            case 19:
            case 20:
            case 21:
            case 24:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91: {
                // do nothing
                break;
            }
            case 2: {
                preferences.setIpab(value.toBoolean());
                break;
            }
            case 3: {
                preferences.setIsb(value.toBoolean());
                break;
            }
            case 5: {
                preferences.setNickname(value.toString());
                break;
            }
            case 6: {
                preferences.setPassword(value.toString());
                break;
            }
            case 8: {
                preferences.setSipPort(value.toInt());
                break;
            }
            case 9: {
                preferences.setProxyUri(value.toString());
                break;
            }
            case 11: {
                preferences.setXdmsUrl(value.toString());
                break;
            }
            case 15: {
                preferences.setFloorGrantedSound(value.toBoolean());
                break;
            }
            case 16: {
                preferences.setFloorReleaseSound(value.toBoolean());
                break;
            }
            case 17: {
                preferences.setFloorTakenSound(value.toBoolean());
                break;
            }
            case 18: {
                preferences.setFloorRevokeSound(value.toBoolean());
                break;
            }
            case 22: {
                preferences.setUserName(value.toString());
                DiagnosticsLogger.setUserId(value.toString());
                break;
            }
            case 23: {
                preferences.setDomain(value.toString());

                DiagnosticsLogger.setCrashKey("Domain", value.toString());
                break;
            }
            case 26: {
                preferences.setPresenceStatus(value.toInt());

                break;
            }
            case 27: {
                final boolean emergency = value.toBoolean();
                preferences.setPresenceSupport(emergency);
                break;
            }
            case 31: {
                preferences.setAutoconnect(value.toBoolean());
                break;
            }
            case 38: {
                preferences.setSipTransport(value.toInt());
                break;
            }
            case 39: {
                preferences.setAutostart(value.toBoolean());
                break;
            }
            case 40:
                boolean keepScreenOn = value.toBoolean();
                preferences.setKeepScreenOn(keepScreenOn);

                // Keep-screen-on acquires the full wake lock at most once, guarded by
                // screenWakeOn, because a wake lock counts acquisitions by default and repeated
                // true values would otherwise stack; false releases it through releaseScreenWake.
                if (keepScreenOn) {
                    if (!screenWakeOn) {
                        AppLog.logDebug(LOG_TAG, "PTTServices: Wake up -> ON");
                        screenWakeOn = true;
                        screenWakeLock.acquire();
                    }
                } else {
                    this.releaseScreenWake();
                }
                break;
            case 41: {
                preferences.setBringToForeground(value.toBoolean());
                break;
            }
            case 42: {
                preferences.setPttButtonOnScreen(value.toBoolean());
                break;
            }
            case 43: {
                this.audioControl.setMicrophoneGain(value.toInt());
                break;
            }
            case 46: {
                this.audioControl.setSpeakerGain(value.toInt());
                break;
            }
            case 60: {
                this.audioControl.setEchoCancellation(value.toBoolean());
                break;
            }
            case 114: {
                preferences.setVoiceRecording(value.toBoolean());
                break;
            }
            default:
                AppLog.logWarn(LOG_TAG, "Unexpected setting: key=" + key);
        }

        preferences.save();
    }

    /**
     * Acts only on devices with the accessory link: audio mode 3 marks it busy, any other mode
     * idle.
     */
    public final void updateHeadset(int audioMode) {
        if (AccessoryLink.isSupported(this)) {
            if (audioMode == 3) {
                AccessoryLink.setStatus(AccessoryLink.Status.BUSY);
                AccessoryLink.setBusy(true);
            } else {
                AccessoryLink.setStatus(AccessoryLink.Status.IDLE);
                AccessoryLink.setBusy(false);
            }
        }
    }

    /**
     * May create the engine, since getSipService goes through getPttp.
     */
    public boolean isConnected() {
        return getSipService().isConnected();
    }

    public final void notifyUiUpdate() {
        Intent intent = new Intent();
        intent.setAction("UPDATE_UI");
        this.sendLocalBroadcast(intent);
    }

    /**
     * Failure is only logged; onCreate carries on and rebuilds the engine regardless.
     */
    public void changeUser(String newUser, String password) {
        boolean result = getPttp().changeUser(newUser, password);
        if (!result)
            AppLog.logError(LOG_TAG, "Could not change to user:" + newUser);
    }

    public boolean isSipActive() {
        return getSipService().isActive();
    }

    /**
     * Runs only when setting 87 is on. It mirrors the installer's auto-download and auto-install
     * choices into settings 88 and 89, then asks the engine to check using this package's version
     * name. retry passes through unchanged, and onConnected passes false. Any exception, such as
     * missing package info, is logged and ignored.
     */
    public void checkForUpdates(boolean retry) {
        if (this.isSetting87Enabled()) {
            try {
                PttpSettings settings = this.getPttp().getSettings();

                final InstallerBase.UpdateSettings updateSettings = installer.getSettings();

                settings.setBool(88, updateSettings.isAutoDownload());
                settings.setBool(89, updateSettings.isAutoInstall());

                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                final String os = "android";
                final String version = pInfo.versionName;
                final String brand = "goptt";
                AppLog.logInfo(LOG_TAG, "Cheking for OTA updates with os=android brand=" + brand + " version=" + version);
                getPttp().checkForOtaUpdates(os, version, brand, retry);
            } catch (Exception ee) {
                AppLog.log(Log.ERROR, LOG_TAG, "checkForUpdates:e:", ee);
            }
        }
    }

    public boolean isSetting82Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(82);
    }

    /**
     * With a connected bearer it broadcasts BEARER_CONNECTED, updates the BSSID and sets SIP state
     * 1. Otherwise it broadcasts BEARER_WAITING, sets SIP state 0 and asks the bearer for a
     * network.
     */
    public void connect() {
        if (networkBearer.isConnected()) {
            sendBearerBroadcast("BEARER_CONNECTED", "", "", "");
            updateWifiBssid();
            getSipService().setState(1);
        } else {
            sendBearerBroadcast("BEARER_WAITING", "", "", "");
            getSipService().setState(0);
            networkBearer.requestNetwork();
        }
    }

    public boolean isSetting77Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(77);
    }

    /**
     * Builds and wires a new engine; its only caller is getPttp, with the lock held. The core
     * count and settings path are set before construction. Once pttpInstance is assigned, each
     * getPttp call below returns it instead of recursing here. A missing or invalid license is
     * logged and setup continues without one.
     */
    public final void initPttp() {
        setCpuCount();

        pttp.pttp_init_settings_path(getFilesDir().getAbsolutePath() + File.separator + "libpttp.ini");
        pttpInstance = new pttp(this.audioControl.getAudioPlayer());

        if (License.getInstance() != null) {
            int result = License.init(getPttp().getSettings(), this);
            if (result == 0) {
                getPttp().getSettings().setLicense(License.getInstance());
            } else {
                AppLog.logError(LOG_TAG, "Failed to init ptt settings because license not valid");
            }
        } else {
            AppLog.logError(LOG_TAG, "Failed to init ptt settings because license not loaded");
        }

        audioControl.setPttp(getPttp());

        getPttp().setEventHandler(eventPump);

        // The observer is registered for setting 119 only.
        getPttp().getSettings().addObserver(119, settingsObserver);

        locationSettings = new LocationSettings(getSettingsOrNull());

        PttPreferences preferences = PttPreferences.getInstance(this);
        preferences.registerListener(this);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The screen wake lock is created before initPreferences because loading setting 40 there
        // can acquire it.
        if (pm != null)
            screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, LOG_TAG + ":Screen");

        initPreferences();

        applyServerSettings();
        logServerSettings();

        boolean keepScreenOn = preferences.getKeepScreenOn();

        // Second keep-screen-on check from preferences; screenWakeOn prevents a second acquire
        // when setting 40 already took the lock.
        if (keepScreenOn && !screenWakeOn) {
            AppLog.logDebug(LOG_TAG, "PTTServices: Wake up -> ON");
            screenWakeOn = true;
            screenWakeLock.acquire();
        }
    }

    public boolean isSetting75Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(75);
    }

    /**
     * Turns the installer's LED off before stopping it; onDestroy calls this near the end of
     * teardown.
     */
    public void stopInstaller() {
        installer.setLedOff();
        installer.stop();
    }

    public final boolean isSetting89Enabled() {
        return getPttp().getSettings().getBool(89);
    }

    /**
     * Detaches and closes the settings observer and the event pump and clears the event listener
     * before shutting the engine down. Clearing the field afterwards means a later getPttp builds
     * a fresh engine.
     */
    public final void destroyPttp() {
        synchronized (lock) {
            getPttp().getSettings().removeObserver(settingsObserver);
            settingsObserver.close();
            this.getPttp().setEventHandler(null);
            eventPump.close();
            getPttp().setEventListener(null);

            AppLog.logDebug(LOG_TAG, "destroy: pttp: Unregistered listener");

            this.getPttp().shutdown();

            pttpInstance = null;

            AppLog.logDebug(LOG_TAG, "destroy: pttp: Freed resources");
            AppLog.logDebug(LOG_TAG, "destroy: pttp: Released reference");
        }
    }

    public final boolean isSetting87Enabled() {
        return getPttp().getSettings().getBool(87);
    }

    /**
     * On focus loss a held floor is released unless the default button is toggled on, so a latched
     * talk keeps going while the app is in the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusEvent(ScreenSizeHelper.FocusChangedEvent event) {
        PttButton button = ButtonRegistry.getDefaultButton();
        if (!event.focused) {

            if (!button.isOn()) {
                if (floorHeld) {
                    releaseFloor();
                }
            }
        }
    }

    /**
     * Every bind returns the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The binder carries no methods; it hands bound clients this service.
     */
    public class LocalBinder extends Binder {
        public final PTTService service = PTTService.this;
    }

    public static class ServiceHolder {
    }

    /**
     * Startup order: the status notification first, the engine next through getPttp so its
     * settings can be read, then the bearer and receivers, which must exist before autoconnect
     * calls connect. Event-bus subscription, Bluetooth, accessory link, MDM and media buttons
     * follow.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initStatusNotification();

        // Registers this service with the application object; onDestroy clears it.
        DornefenPushToTalk.instance.pttService = this;
        AppLog.init(this.getApplicationContext());
        // Forces engine creation through initPttp, which also loads preferences and takes the
        // screen wake lock when keep-screen-on is set.
        getPttp();
        AppLog.logDebug(LOG_TAG, "PTTService created");
        instance = this;
        logDatabase = new LogDatabaseHelper(getApplicationContext());

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        messageNotifier = new MessageNotifier();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        if (pm != null) {
            // Partial wake lock held for the whole life of the service and released in onDestroy.
            timerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG + ":Timers");
            timerWakeLock.acquire();
        }

        networkBearer = new NetworkBearer(this, this, createBearerInfo());
        intentReceiver.registerGlobal(this, LOG_TAG);
        intentReceiver.registerLocal(localBroadcastManager, LOG_TAG);
        messageReceiver.registerLocal(localBroadcastManager, LOG_TAG);

        InstallerBase installer = DornefenPushToTalk.getAppComponent().getInstaller();
        this.installer = installer;
        // These two installer types switch the knob to mode 4, which knobUp and knobDown both
        // route to knobUp(2).
        if (installer instanceof DornefenSettingsInstaller || installer instanceof LedNotifier)
            knobMode = 4;

        registerReceiver(networkBearer, NetworkBearer.FILTER);

        // On one device model a fixed broadcast is sent once at startup.
        if ("M8_LTE".equals(Build.MODEL)) {
            Intent intentClose = new Intent();

            intentClose.setAction("com.dfl.f034.keyServicec.close");

            sendBroadcast(intentClose);
        }

        final PttpSettings settings = getSettingsOrNull();
        final PttPreferences preferences = PttPreferences.getInstance(this);

        final String username = settings.getString(22);
        final String password = settings.getString(6);
        if (username == null || username.isEmpty())
            AppLog.logInfo(LOG_TAG, "Username is empty in libpttp");

        if (password == null || password.isEmpty())
            AppLog.logInfo(LOG_TAG, "Password is empty in libpttp");

        // Autoconnect decision in three tiers: engine credentials with setting 31 on win;
        // otherwise credentials and the autoconnect flag kept only in preferences trigger a user
        // change and engine rebuild; otherwise, if preferences still ask for autoconnect, the
        // failure is logged with whether preferences are empty.
        boolean autoconnect = false;
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty() && (settings.getBool(31))) {
            AppLog.logInfo(LOG_TAG, "User " + username + " autoconnecting...");
            autoconnect = true;
        } else if (!preferences.getUserName().isEmpty() && !preferences.getPassword().isEmpty() && preferences.getAutoconnect()) {
            AppLog.logWarn(LOG_TAG, "User " + preferences.getUserName() + " only available in preferences. Recreating pttp");
            changeUser(preferences.getUserName(), preferences.getPassword());
            // The old engine's screen wake lock is released, and the engine is shut down and freed
            // before the new one is built, since its release ends with the library-wide deinit.
            // Dropping the reference makes the following getPttp run initPttp again, so settings,
            // preferences and server options are reloaded for the changed user.
            releaseScreenWake();
            pttp oldPttp = getPttp();
            oldPttp.shutdown();
            try {
                oldPttp.releaseThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pttpInstance = null;
            getPttp();
            autoconnect = true;
        } else if (preferences.getAutoconnect()) {
            AppLog.logError(LOG_TAG, "autoconnect failed, android empty " + preferences.isPreferencesEmpty());
        }

        if (autoconnect) {
            bringToForeground();

            // On Android 6 and above, connect only when INTERNET and RECORD_AUDIO are granted;
            // older versions grant them at install. A missing permission leaves the service
            // running but offline.
            boolean granted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : Arrays.asList("android.permission.INTERNET", "android.permission.RECORD_AUDIO")) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        AppLog.logDebug("PermissionsHelper", "hasPermissions: no permissions for " + permission);
                        granted = false;
                        break;
                    }
                }
            }
            if (granted)
                connect();
        }
        logServerSettings();

        // Subscribed after the autoconnect attempt, so non-sticky events posted before this point
        // are not delivered to this service.
        EventBus.getDefault().register(this);

        ScreenSizeHelper.getScreenSize(this);

        // On API 18 and above the repository receives this service for all four of its callback
        // roles, then restartBluetooth clears any remembered device and starts scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothRepository = new BluetoothRepository(this, this, this, this);
            bluetoothRepository.start();

            restartBluetooth();
        }

        // LED-capable installers and accessory-link devices bring the UI forward even when there
        // is no autoconnect.
        if (installer.isLedEnabled() || AccessoryLink.isSupported(this)) {
            bringToForeground();
        }

        if (AccessoryLink.isSupported(this)) {
            AccessoryLink.start(this);
        }

        // The MDM controller is started, attached to the engine that exists after any rebuild
        // above, and its power monitor enabled; applyLocationSettings may later turn that monitor
        // off.
        mdmController.start();
        mdmController.attach(getPttp());
        mdmController.enablePowerMonitor();

        this.startMediaButtons();
    }

    /**
     * Teardown: Bluetooth stops first, the event-bus subscription ends before the engine is
     * destroyed, and the engine is destroyed before audio control is released. Receivers,
     * installer, accessory link, location, speech and media buttons are released after the engine.
     */
    @Override
    public void onDestroy() {
        AppLog.logDebug(LOG_TAG, "Destroying pttp service (pttp_deinit())\n");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothRepository.stop();
            bluetoothRepository.release();

            disableBluetooth();
        }

        mdmController.stop();

        DornefenPushToTalk.instance.pttService = null;

        EventBus.getDefault().unregister(this);

        // Only logged; the engine is destroyed regardless of the connection.
        if (isConnected()) {
            AppLog.logError(LOG_TAG, "Service being destroyed while still connected to PoC server");
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);


        PttPreferences.getInstance(this).unregisterListener(this);
        releaseScreenWake();

        // Released only when held, since releasing an unheld wake lock throws.
        if (timerWakeLock.isHeld())
            timerWakeLock.release();

        destroyPttp();

        audioControl.release();
        networkBearer.release();
        // Removes the foreground state and its notification; cancelAll then clears the remaining
        // notifications posted through this manager.
        stopForeground(true);
        notificationManager.cancelAll();
        instance = null;
        intentReceiver.unregisterGlobal(this);
        intentReceiver.unregisterLocal(localBroadcastManager);
        messageReceiver.unregisterLocal(localBroadcastManager);
        this.unregisterReceiver(networkBearer);

        stopInstaller();

        AppLog.logDebug(LOG_TAG, "Service died?");

        if (AccessoryLink.isSupported(this)) {
            AccessoryLink.setStatus(AccessoryLink.Status.IDLE);
            AccessoryLink.setBusy(true);
            AccessoryLink.setBusy(false);
            AccessoryLink.stop();
        }

        if (locationProvider != null) {
            this.locationProvider.stop();
            this.locationProvider = null;
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        stopMediaButtons();
    }

    /**
     * Location settings dialog result: resolved records state 3; unresolved records 4 and retries
     * startLocation with the application context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoogleLocationAggregator.SettingsResultEvent event) {
        if (event.getResolved()) {
            ScreenSizeHelper.setLocationSettingsState(3);
        } else {
            ScreenSizeHelper.setLocationSettingsState(4);
            startLocation(this.getApplicationContext(), locationListener, locationSettings);
        }
    }

    /**
     * In single-press mode the press is dispatched to the button with on and off callbacks;
     * otherwise holding the button requests the floor and onPttButtonCtrlEventUp releases it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventDown(PttButton.DownEvent event) {
        PttButton button = event.getButton();
        if (button.isSinglePressMode()) {
            button.dispatchPress(new OnCallback(this), new OffCallback(this));
        } else {
            requestFloor();
        }
    }

    /**
     * Ignored without an active session, which also forces the button off, or while the
     * toggle-intent handler has left the button on; otherwise the button flips and dispatches with
     * on and off callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventToggle(PttButton.ToggleEvent event) {
        final PttButton button = event.getButton();
        if (!shouldIgnoreToggle(button)) {
            if (!pttButtonToggled) {
                button.toggle();
                button.dispatchRelease(new OnCallback(this), new OffCallback(this));
            }
        }
    }

    /**
     * Flips the button and dispatches it; if the button ends up on while floorHeld is false, it is
     * flipped back off. The final state goes to pttButtonToggled. Example: a request that leaves
     * floorHeld false ends with the button off and pttButtonToggled false, so the plain toggle
     * handler stays active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventToggleIntent(PttButton.ToggleIntentEvent event) {
        PttButton button = event.getButton();
        if (shouldIgnoreToggle(button))
            return;

        button.toggle();
        button.dispatchRelease(new OnCallback(this), new OffCallback(this));

        if (button.isOn() && !floorHeld) {
            button.toggle();
        }
        pttButtonToggled = button.isOn();
    }

    /**
     * Returns true without an active session, switching the button off first if it was on; returns
     * false otherwise and leaves the button untouched.
     */
    public final boolean shouldIgnoreToggle(PttButton button) {
        if (!hasActiveSession()) {
            if (button.isOn())
                button.toggle();
            return true;
        }
        return false;
    }

    /**
     * Only hold-to-talk buttons release on key up; single-press buttons are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventUp(PttButton.UpEvent event) {
        PttButton button = event.getButton();
        if (!button.isSinglePressMode())
            releaseFloor();
    }

    /**
     * Compares the new knob reading with the previous one: equal or higher steps up, lower steps
     * down, then the reading is remembered. Example: readings 3 then 5 step up, then 4 steps down.
     * The first event compares against 0, so any non-negative first reading steps up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEvent(PttChannelKnobReceiver.KnobEvent event) {
        if (event.frequency >= lastKnobValue) {
            knobUp(knobMode);
        } else {
            knobDown(knobMode);
        }
        lastKnobValue = event.frequency;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttLastAudioEvent(PttReplayButtonReceiver.ReplayButtonEvent event) {
        audioControl.playAudioForCall(getActiveCall());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEventDown(PttChannelKnobReceiverDown.ChannelDownEvent event) {
        knobUp(knobMode);
    }

    /**
     * POSTING runs the handler synchronously on the poster's thread, so the disconnect is issued
     * before the poster continues; stopSelf then stops the service.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPttShutdownEvent(PTTShutdownReceiver.ShutdownEvent event) {
        disconnect();
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEventUp(PttChannelKnobReceiverUp.ChannelKnobUpEvent event) {
        knobDown(knobMode);
    }

    /**
     * Toggles presence between status 4 and 3, then refreshes the status notification;
     * setEmergencyMode stores the value only when presence is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttSosButtonEvent(PttSosButtonReceiver.SosButtonEvent event) {
        if (getPresenceStatus() == 4)
            setEmergencyMode(3);
        else
            setEmergencyMode(4);
        StatusNotifier.refresh(this);
    }

    /**
     * Pushes changed bearer, jitter, packet size, NAT and floor-control preferences into the
     * running engine; keys not listed are ignored. Any of the five timer keys reapplies the full
     * timer set, and either TBCP key reapplies both options.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final PttPreferences preferences = PttPreferences.getInstance(this);

        AppLog.logInfo(LOG_TAG, "Preference changed: " + key);

        if ("bearer_name".equals(key) || "bearer_type".equals(key)) {
            networkBearer.setBearerInfo(createBearerInfo());
        } else if ("jitter".equals(key)) {
            getPttp().setJitterBuffer(preferences.getJitter());
        } else if ("mss".equals(key)) {
            getPttp().setMss(preferences.getMss());
        } else if ("mtu".equals(key)) {
            getPttp().setMtu(preferences.getMtu());
        } else if ("nat_detection".equals(key)) {
            getPttp().setNatDetection(preferences.getNatDetection());
        } else if ("tb_request_padding".equals(key)
                || "tbcp_repeat".equals(key)) {
            getPttp().setTbcpOptions(preferences.getTbRequestPadding(), preferences.getTbcpRepeat());
        } else if ("t10".equals(key) || "t10_max_try".equals(key)
                || "t11".equals(key) || "t11_max_try".equals(key)
                || "t13".equals(key)) {
            getPttp().setTimers(preferences.getT10(), preferences.getT10MaxTry(), preferences.getT11(),
                    preferences.getT11MaxTry(), preferences.getT13());
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; each start only
     * refreshes the status notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initStatusNotification();
        return START_STICKY;
    }

    /**
     * Gated on the API level and the repository like the other Bluetooth helpers, though it turns
     * off the system adapter directly; the result is the adapter's answer.
     */
    public final boolean disableBluetoothAdapter() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter().disable();
    }

    public boolean isPreferenceEnabled(Context context) {
        return PttPreferences.getInstance(context).getPresenceSupport();
    }

    /**
     * Clears the engine's saved active call before disconnecting SIP, then removes message
     * notifications. The watchdog, logout and shutdown paths all come through here.
     */
    public void disconnect() {
        getPttp().clearSavedActiveCall();
        getSipService().disconnect();
        messageNotifier.cancelAll();
    }

    public boolean isSetting100Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(100);
    }

    public final boolean enableBluetoothAdapter() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter().enable();
    }

    public boolean isSetting93Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(93);
    }

    /**
     * Each extra is put even when empty; connect passes empty strings for all three.
     */
    public final void sendBearerBroadcast(String action, String data1, String data2, String data3) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data1", data1);
        intent.putExtra("data2", data2);
        intent.putExtra("data3", data3);
        sendLocalBroadcast(intent);
    }

    public boolean isSetting79Enabled() {
        PttpSettings settings = getSettingsOrNull();
        if (settings == null)
            return false;
        return settings.getBool(79);
    }


    public void updateState(ConnectionState state) {
        applyState(state);
    }

    public PttpCall getActiveCall() {
        return getPttp().getSessions().getActiveCall();
    }

    public boolean isSettingBlocked(int key) {
        return getPttp().isSettingBlocked(key);
    }

    /**
     * Linear search by call id; getActiveCall is read again on every iteration. Returns -1 when
     * nothing matches, including for an empty list.
     */
    public final int indexOfActiveCall(List<PttpCall> calls) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).getId().equals(getActiveCall().getId()))
                return i;
        }

        return -1;
    }

    /**
     * Null and empty ids both count as no call, and two no-call sides match. Example: stored null
     * and a call with id "" are the same; a stored "---" against a null call is not.
     */
    public final boolean isSameCall(PttpCall call) {
        boolean left = activeCallId == null || activeCallId.isEmpty();
        boolean right = call == null || call.getId() == null || call.getId().isEmpty();

        if (left && right) {
            return true;
        }

        if (left != right) {
            return false;
        }

        return activeCallId.equals(call.getId());
    }

    /**
     * Falls back to DISCONNECTED below API 18 or before the repository exists; getConnectionState
     * below uses the same guard.
     */
    public HeadsetAudioManager.ConnectionState getAppConnectionState() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return HeadsetAudioManager.ConnectionState.DISCONNECTED;
        }
        return bluetoothRepository.getHeadsetState();
    }

    public ConnectionState getConnectionState() {
        BluetoothRepository bluetoothRepository = PTTService.bluetoothRepository;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || bluetoothRepository == null) {
            return ConnectionState.DISCONNECTED;
        }
        return bluetoothRepository.getConnectionState();
    }

    /**
     * Looks up the call through a temporary contact built from the user id.
     */
    public PttpCall getCallForUser(String userId) {
        PttpContact pttpContact = new PttpContact(userId);
        return getPttp().getCallForContact(pttpContact);
    }

    public List<PttpCall> getCalls() {
        return getPttp().getCalls();
    }

    public PttpGroup getGroup(String groupId) {
        return getPttp().findGroup(groupId);
    }

    // The names below are other names callers use; each means the member it calls.

    public static PTTService getInstance() {
        return getService();
    }

    public PttpIm getIm() {
        return getInstantMessaging();
    }

    /**
     * Like getPttpSettings below, may return null because it forwards to getSettingsOrNull.
     */
    public PttpSettings getSettings() {
        return getSettingsOrNull();
    }

    public PttpSettings getPttpSettings() {
        return getSettingsOrNull();
    }

    public LocalBroadcastManager getBroadcastManager() {
        return getLocalBroadcastManager();
    }

    public boolean canCallUsers() {
        return isSetting75Enabled();
    }

    public boolean canRequestCallback() {
        return isSetting75Enabled();
    }

    public boolean canManageGroups() {
        return isSetting77Enabled();
    }

    public boolean canJoinGroups() {
        return isSetting77Enabled();
    }

    public boolean canSendMessages() {
        return isSetting79Enabled();
    }

    public boolean isReplyEnabled() {
        return isSetting79Enabled();
    }

    public boolean isMessagingAllowed() {
        return isSetting79Enabled();
    }

    public boolean isChatEnabled() {
        return isSetting82Enabled();
    }

    public boolean isParticipantListEnabled() {
        return isSetting93Enabled();
    }

    public boolean shouldShowNoParticipants() {
        return isSetting93Enabled();
    }

    public Boolean isMetric() {
        return getMetricSystem();
    }

    public HeadsetAudioManager.ConnectionState getPttState() {
        return getAppConnectionState();
    }

    public HeadsetAudioManager.ConnectionState getHeadsetState() {
        return getAppConnectionState();
    }

    public boolean enableBluetooth() {
        return enableBluetoothAdapter();
    }

    public PttpCall getCurrentCall() {
        return getActiveCall();
    }

    public PttpUser getContact(String userId) {
        return findUser(userId);
    }

    public PttpUser getUser(String userId) {
        return findUser(userId);
    }

    public PttpUser getUserContact(String userId) {
        return findUser(userId);
    }

    public PttpGroup getGroupContact(String groupId) {
        return getGroup(groupId);
    }

    public boolean isGroupUri(String uri) {
        return hasGroup(uri);
    }

    public boolean isUserUri(String uri) {
        return hasContact(uri);
    }

    public PttpCall getCall(String userId) {
        return getCallForUser(userId);
    }

    /**
     * Calling a group puts it into the sessions, as addGroup does.
     */
    public void callGroup(PttpGroup group) {
        addGroup(group);
    }

    public void startTalking() {
        requestFloor();
    }

    public void stopTalking() {
        releaseFloor();
    }

    public void onPttPressed() {
        requestFloor();
    }

    public void onPttReleased() {
        releaseFloor();
    }

    public void onBluetoothStateChanged(ConnectionState state) {
        updateState(state);
    }

    public int getUserStatus() {
        return getPresenceStatus();
    }

    public int getPresenceState() {
        return getPresenceStatus();
    }

    public final void notifyStatus(String action, String data1, String data2, String data3) {
        sendBearerBroadcast(action, data1, data2, data3);
    }

    /**
     * A bearer came up or changed: the engine is given the current Wi-Fi BSSID.
     */
    public final void refreshConnection() {
        updateWifiBssid();
    }

    public final void setConnectionState(int state) {
        setCallState(state);
    }

    public boolean isServiceActive() {
        return isSipActive();
    }

    public final void refreshSettings() {
        notifyUiUpdate();
    }

    public final void refreshStatus() {
        notifyUiUpdate();
    }

    public pttp getEngine() {
        return getPttp();
    }

    public boolean isReady() {
        return isConnected();
    }

    public final void updateFloor(PttpCall call) {
        notifyCallChanged(call);
    }

    public final void setFloorState(int state, PttpCall call) {
        setCallStateFor(state, call);
    }

    public final void onVoiceRecorderReceived(PttpVoiceRecorderReceivedEvent event) {
        handleVoiceRecording(event);
    }

    public void updateCallList() {
        updateActiveCallState();
    }

    public final void onIncomingCall(final PttpCall call) throws IOException {
        showIncomingCall(call);
    }

    public final void onSipRegistering() {
        onConnecting();
    }

    public final void onSipRegistered() {
        onConnected();
    }

    public final void onSipUnregistered(final int reason) {
        handleDisconnected(reason);
    }

    public final void onSipRegistrationFailed(int reason) {
        handleConnectionFailed(reason);
    }

    public static void handleSipState(PTTService pttService, int state) {
        broadcastSipState(pttService, state);
    }

    /**
     * The active call changed to the named one; its name is spoken when announce is true.
     */
    public final void setActiveCall(String name, boolean announce) {
        speak(name, announce);
    }

    public final void refreshIdleCall(PttpCall call) {
        notifyCallIdle(call);
    }

    public final void onXdmcSynchronize() {
        refreshXdmState();
    }

    public final void installUpdate(String filePath) {
        installOtaApk(filePath);
    }

    public boolean isPresenceSupported(Context context) {
        return isPreferenceEnabled(context);
    }

    public void onPttButtonOn() {
        requestFloor();
    }
    public void onPttButtonOff() {
        releaseFloor();
    }
    public void takePtt() {
        requestFloor();
    }
    public void releasePtt() {
        releaseFloor();
    }
    public boolean isPttAvailable() {
        return hasActiveSession();
    }
    public void onAudioStateChanged(HeadsetAudioManager.ConnectionState state) {
        onAppConnectionState(state);
    }

    public boolean isActive() {
        return isSipActive();
    }
    public void startScan() {
        bluetoothRepository.startScan();
    }
    public boolean isRunning() {
        return isLoggedIn();
    }
    public void cleanup() {
        disconnect();
    }

    public void call(PttpUser user) {
        addUser(user);
    }
    public void callUser(PttpUser user) {
        addUser(user);
    }
    public void callUsers(List<PttpUser> users) {
        addUsers(users);
    }
    public boolean canCreateGroups() {
        return isSetting77Enabled();
    }
    public boolean canTalkToMany() {
        return isSetting75Enabled();
    }
    public PttpUser findContact(String userId) {
        return findUser(userId);
    }
    public boolean isContact(String contactId) {
        return hasContact(contactId);
    }
    public boolean isRegistered() {
        return isLoggedIn();
    }
    public boolean isLogoutAllowed() {
        return isSetting96Enabled();
    }
    public boolean isSettingLocked(int key) {
        return isSettingBlocked(key);
    }
    public void logout() {
        disconnect();
    }
    public final PttpXdmService getXdmStatus() {
        return getXdmService();
    }
    public pttp getModule() {
        return getPttp();
    }
    public pttp getSession() {
        return getPttp();
    }
    public pttp getGroupManager() {
        return getPttp();
    }
    public pttp getGroupList() {
        return getPttp();
    }
    public pttp getGroups() {
        return getPttp();
    }
    public pttp getContactList() {
        return getPttp();
    }
    public final void notifyUi(String action, String data1, String data2, String data3) {
        sendBearerBroadcast(action, data1, data2, data3);
    }

    // The classic accessory's commands (ClickEventHandler.ClickEventListener).
    public void pttPressedStartRec() {
        requestFloor();
    }
    public void pttReleasedStopRec() {
        releaseFloor();
    }
    /**
     * The first and second accessory buttons step through calls using the current knob mode,
     * forward and backward respectively.
     */
    public void ptt1PressedStopRec() {
        knobUp(knobMode);
    }
    public void ptt2Pressed() {
        knobDown(knobMode);
    }
    /**
     * Posts the SOS event instead of acting directly, so onPttSosButtonEvent handles it on the
     * main thread like the hardware SOS button.
     */
    public void pttSosPressed() {
        EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
    }
}
