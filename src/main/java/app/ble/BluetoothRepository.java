package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.TextHelper;
import com.polidea.rxandroidble2.RxBleClient;

import com.dornefen.ptt.PTTService;

import app.attachment.LogFile;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Bluetooth Repository
 *
 * Wraps the BLE manager, the headset audio and the connection state.
 */
public final class BluetoothRepository implements ConnectionListener {

    /**
     * BLE manager and headset audio wrapped behind a single connection state.
     */
    public final BleManager connection;
    public final PttServiceCallback callback;
    public ConnectionState state;
    public final HeadsetAudioManager audioController;
    /**
     * Counts DISCONNECTED updates since the last READY or resetRetries.
     */
    public int retryCount;
    /**
     * When retryCount reaches 3, a DISCONNECTED update is stored as RETRY_FAILED.
     */
    public final int maxRetries;
    public boolean autoReconnect;
    public final long scanTimeoutMs;
    /**
     * The interval equals the duration, so only onFinish matters and onTick stays empty.
     */
    public final CountDownTimer scanTimer;

    public interface PttServiceCallback {

    }

    /**
     * serviceCallback is not checked. When it is null, state changes are stored and logged but not
     * forwarded.
     */
    public BluetoothRepository(Context context, ClickEventHandler.ClickEventListener clickEvents, PttServiceCallback serviceCallback, HeadsetAudioManager.Callback audioStateCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clickEvents, "clickEvents");
        Intrinsics.checkNotNullParameter(audioStateCallback, "audioStateCallback");
        this.callback = serviceCallback;
        this.autoReconnect = true;
        this.connection = new BleManager(context, this, clickEvents);

        // Initialize audio controller
        this.state = ConnectionState.DISCONNECTED;
        this.audioController = new HeadsetAudioManager(context, audioStateCallback);
        this.maxRetries = 3;
        this.scanTimeoutMs = 20000L;
        this.scanTimer = new CountDownTimer(scanTimeoutMs, scanTimeoutMs) {
            @Override
            public void onTick(final long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogFile.logInfo("BtRepository", "bt scan timeout, shutting down scan");
                // A timer that fires after the link reached CONNECTED or READY leaves the state
                // unchanged.
                if (state != ConnectionState.CONNECTED && state != ConnectionState.READY) {
                    updateState(ConnectionState.SCAN_TIMEOUT);
                }
            }
        };

    }

    @Override
    public void onFailToConnect() {
        updateState(ConnectionState.FAIL_TO_CONNECT);
    }

    @Override
    public void onConnecting() {
        updateState(ConnectionState.CONNECTING);
    }

    @Override
    public void onDisconnecting() {
        updateState(ConnectionState.DISCONNECTING);
    }

    @Override
    public void onReady() {
        // Reset before the update, so disconnects after READY count from zero.
        this.retryCount = 0;
        updateState(ConnectionState.READY);
    }

    @Override
    public void onConnected() {
        updateState(ConnectionState.CONNECTED);
    }

    @Override
    public void onDisconnected() {
        updateState(ConnectionState.DISCONNECTED);
    }

    /**
     * The classic link failed its handshake or broke while connecting or connected.
     */
    @Override
    public void onConnectionLost() {
        updateState(ConnectionState.NO_RESPONSE);
    }

    @Override
    public void onConnectionEstablished() {
        onReady();
    }

    @Override
    public void onIncompatibleDevice() {
        onFailToConnect();
    }

    /**
     * Disconnect Bluetooth Repository.
     */
    public final void disconnect() {
        this.connection.disconnectLe();
    }

    /**
     * Take the classic link down without reporting DISCONNECTED: the teardown that answers a
     * DISCONNECTED report must not report another, and must leave an LE connection that connectLe
     * is setting up (its own disconnectLe reports DISCONNECTED) in place.
     */
    public final void clearDevice() {
        this.connection.classicManager.disconnect(false);
    }

    /**
     * Get audio controller state.
     */
    public final HeadsetAudioManager.ConnectionState getAudioState() {
        return this.audioController.state;
    }

    /**
     * Get Connection State.
     */
    public final ConnectionState getState() {
        return this.state;
    }

    /**
     * Get bt adapter state.
     */
    public final boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intrinsics.checkNotNullExpressionValue(adapter, "BluetoothAdapter.getDefaultAdapter()");
        return adapter.isEnabled();
    }

    /**
     * Is classic mode ptt enabled.
     */
    public final boolean isPttEnabled() {
        return this.connection.classicManager.enabled;
    }

    /**
     * Get device connection state.
     */
    public final boolean isDeviceConnected() {
        return this.connection.isActive();
    }

    /**
     * Pause audio and stop listening for headset audio broadcasts.
     */
    public final void pauseAudio() {
        HeadsetAudioManager audioController = this.audioController;
        audioController.stopAudio(true);
        LogFile.logInfo("HeadsetAudio", "pause audio");
        try {
            // unregisterReceiver throws when the receiver is not registered. That error is logged
            // rather than propagated.
            audioController.context.unregisterReceiver(audioController);
        } catch (Exception e) {
            LogFile.log(Log.ERROR, "HeadsetAudio", "error", e);
        }
    }

    /**
     * Reset retry count.
     */
    public final void resetRetries() {
        this.retryCount = 0;
    }

    /**
     * Store the flag and, when the device is ready, start or stop the headset audio.
     */
    public final void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        // Audio only starts or stops while READY. In other states just the flag is stored.
        if (autoReconnect && state == ConnectionState.READY) {
            audioController.startAudio();
        } else if (state == ConnectionState.READY) {
            audioController.stopAudio(true);
        }
    }

    /**
     * Set Classic Ptt Mode.
     */
    public final void setPttEnabled(boolean enabled) {
        this.connection.classicManager.enabled = enabled;
    }

    /**
     * Update the bluetooth internal state. Then notify listeners to update the device status.
     */
    public final void updateState(ConnectionState newState) {
        // The third DISCONNECTED since READY makes retryCount 3 (3 >= 3), so the stored state
        // becomes RETRY_FAILED.
        this.state = newState;
        if (newState == ConnectionState.DISCONNECTED) {
            this.retryCount++;
            if (this.retryCount >= this.maxRetries) {
                this.state = ConnectionState.RETRY_FAILED;
            }
        }
        // The log shows the requested state, not a RETRY_FAILED replacement.
        LogFile.logInfo("BtRepository", TextHelper.newBuilder("state: ").append(newState.name()).toString());
        PttServiceCallback pttServiceCallback = this.callback;
        if (pttServiceCallback != null) {
            // The callback must be a PTTService, or this cast throws ClassCastException.
            PTTService pttService = (PTTService) pttServiceCallback;

            // Captured here so the posted call delivers this update's state, even if another
            // update runs before it.
            ConnectionState currentState = state;
            // Posted to the main looper, so the listener always runs on the main thread whatever
            // the calling thread.
            new Handler(Looper.getMainLooper()).post(
                () -> pttService.onBluetoothStateChanged(currentState)
            );
        }

    }

    /**
     * Start BLE Scan.
     */
    public final void startScan() {
        this.connection.startScan();
        this.scanTimer.start();
    }

    /**
     * Observe the BLE client state and the scan results.
     */
    public final void startObserving() {
        BleManager connection = this.connection;
        RxBleClient client = connection.client;
        Observable stateChanges;
        Observable scanResults;
        Disposable subscription;
        // A null client or a null step in the chain leaves subscription null, so nothing is
        // observed.
        if (client != null && (stateChanges = client.observeStateChanges()) != null && (scanResults = stateChanges.switchMap(new StateChangeMapper<>(connection))) != null) {
            subscription = scanResults.subscribe(new ScanResultConsumer<>(connection), new ScanErrorConsumer<>(connection));
        } else {
            subscription = null;
        }
        // Any earlier subscription is disposed, so stopObserving ends the only one left.
        if (connection.subscription != null) connection.subscription.dispose();
        connection.subscription = subscription;
    }

    /**
     * Stop observing the BLE client.
     */
    public final void stopObserving() {
        BleManager connection = this.connection;
        Disposable subscription = connection.subscription;
        if (subscription != null) {
            subscription.dispose();
        }
        connection.subscription = null;
    }

    /**
     * Stop BLE Scan.
     */
    public final void stopScanning() {
        this.scanTimer.cancel();
        BleManager.stopScan$default(this.connection, false, 1);
    }

    /**
     * Cancel the scan timer and stop scanning.
     */
    public final void abortConnection() {
        // Passes false to stopScan directly, where stopScanning goes through stopScan$default.
        this.scanTimer.cancel();
        this.connection.stopScan(false);
    }

    /**
     * The accessory reached READY (true) or was lost (false): its classic PTT key works only
     * while it is connected.
     */
    public final void setConnected(boolean connected) {
        setPttEnabled(connected);
    }

    public final boolean isConnected() {
        return isDeviceConnected();
    }

    public final void stopScan() {
        stopScanning();
    }

    public final void reset() {
        resetRetries();
    }

    public final void start() {
        startObserving();
    }

    public final void stop() {
        stopObserving();
    }

    public final void release() {
        pauseAudio();
    }

    public final HeadsetAudioManager.ConnectionState getHeadsetState() {
        return getAudioState();
    }

    public final ConnectionState getConnectionState() {
        return getState();
    }
}
