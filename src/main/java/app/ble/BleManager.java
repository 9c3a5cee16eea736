/*
 * Runs headset discovery over both classic Bluetooth and LE and keeps at most one LE connection
 * whose notifications are forwarded to the main thread. startScan starts the classic scanner,
 * whose scanCallback routes classic audio headsets to BtClassicManager and name-matched devices to
 * connectLe, and also starts an LE scan that connects to the first matching result. connectLe
 * tears down any earlier link through disconnectLe, then builds a connect → discover → notify
 * chain and a separate connection-state stream that drives the ConnectionListener. The connecting
 * flag and the four Disposable fields are the shared state that startScan, stopScan, connectLe,
 * disconnectLe and isActive all read or reset.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.attachment.LogFile;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

@SuppressLint("MissingPermission")
public final class BleManager {
    /**
     * Receives LE connection-state callbacks and scan failures from this class; the same listener
     * is also handed to BtClassicManager for classic connections.
     */
    public final ConnectionListener observer;
    public final String tag = "BtManager";
    /**
     * Created once in the constructor; every use checks it for null before calling it.
     */
    public RxBleClient client;
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BtClassicManager classicManager;
    public final ClickEventHandler clickHandler;
    public BluetoothScanner classicScanner;


    // observable stuff
    public Disposable readSub;
    /**
     * Holds the LE connect-and-notify subscription; only disconnectLe clears it, and while it is
     * non-null isActive returns true.
     */
    public Disposable connectSub;
    public Disposable stateSub;
    /**
     * The current LE scan subscription. stopScan(false) disposes it but leaves the reference set,
     * so isActive still returns true afterwards.
     */
    public Disposable scanSub;
    // BluetoothRepository's watch on the client state and scan results
    public Disposable subscription;

    /**
     * Set by startScan and cleared only by stopScan(true); no method shown here reads it.
     */
    public boolean scanning = false;
    /**
     * When true, startScan returns at once and LE scan results are ignored. disconnectLe and an LE
     * DISCONNECTED state clear it.
     */
    public boolean connecting = false;

    /**
     * disconnectLe interrupts it and waits for it to end, and ReadWorker interrupts it when its
     * loop stops.
     */
    public Thread workerThread;

    /**
     * Installs a process-wide RxJava error handler, so errors that no subscriber can receive, from
     * any stream, are logged instead of rethrown. A later call to setErrorHandler anywhere
     * replaces it.
     */
    public BleManager(Context context, ConnectionListener conn, ClickEventHandler.ClickEventListener clickEventListener) {
        this.observer = conn;

        // Replaces RxJavaPlugins' error handler with one that only logs. A null throwable logs
        // "null".
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogFile.logError(tag, "unHandler error: " + (throwable != null ? throwable.getMessage() : null));
            }
        });

        Context applicationContext = context.getApplicationContext();
        // Throws NullPointerException right here if the application context is null, before the
        // client is created.
        applicationContext.getClass();
        client = RxBleClient.create(applicationContext);

        clickHandler = new ClickEventHandler(clickEventListener, false, 2);

        classicManager = new BtClassicManager(conn, clickEventListener);

        // Field initializers run before the constructor body, so scanCallback is already set here
        // although it is declared below.
        classicScanner = new BluetoothScanner(context, scanCallback);
    }

    /**
     * Handles each device the classic scanner reports. A classic-only device with a supported
     * audio class and a name that is not a known name goes to BtClassicManager. Otherwise, a name
     * containing the protac marker gets an LE connection to the same address.
     */
    public final BluetoothScanner.DeviceListener scanCallback = new BluetoothScanner.DeviceListener() {
        @Override
        public void onDevice(BluetoothDevice device) {
            // Example: a classic headset named "SHP612" is a known name, so it fails this test and
            // connects over LE only if its name also contains "WS PROTAC XPI".
            if (!isKnownDevice(device) && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && isSupportedClass(device)) {
                connecting = true;

                classicManager.connect(device);
            } else if (isWsProtac(device)) {
                RxBleClient client = BleManager.this.client;
                RxBleDevice connectDevice = null;
                if (client != null) {
                    // Looks up the LE handle by MAC address, so the classic discovery result can
                    // be reused for an LE connection.
                    connectDevice = client.getBleDevice(device.getAddress());
                }
                if(connectDevice != null) connectLe(connectDevice);
            }
        }
    };

    public static void stopScan$default(BleManager manager, boolean sendStop, int mask) {
        stopScanDefault(manager, sendStop, mask);
    }

    public static void stopScanDefault(BleManager manager, boolean sendStop, int mask) {
        // Bit 1 of mask forces sendStop to true. For example, mask 1 with sendStop false calls
        // stopScan(true), while mask 0 passes sendStop through unchanged.
        manager.stopScan((mask & 1) != 0 ? true : sendStop);
    }

    public final void startScan() {
        // Blocks a rescan while a connection attempt is under way; connecting is cleared again by
        // disconnectLe or an LE DISCONNECTED state.
        if (connecting) return;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanning = true;
        // scanning is already true here, so with the adapter off it stays true although no scan
        // starts.
        if (!adapter.isEnabled()) {
            return;
        }

        // bt class
        if (classicScanner.scanning) classicScanner.stopScan();
        // Restarts the classic scanner so it registers its receiver again and runs a fresh loop
        // thread.
        classicScanner.startScan();

        // bt le
        LogFile.logInfo(tag, "start scan");
        // Drops any earlier LE scan, so only the subscription stored below stays live.
        if (scanSub != null) scanSub.dispose();
        Observable scanObservable = null;
        Disposable scanDisposable = null;
        RxBleClient client = this.client;
        // Balanced scan mode with an empty filter lets every advertisement through, and the
        // consumer below does the filtering.
        if (client != null && (scanObservable = client.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), ScanFilter.empty())) != null) {
            scanDisposable = scanObservable.subscribe(new Consumer<ScanResult>() {
                public final void accept(ScanResult scanResult) {
                    RxBleDevice bleDevice = scanResult.getBleDevice();
                    BluetoothDevice nativeDevice = bleDevice.getBluetoothDevice();
                    // A result passes if its Bluetooth class is a supported audio class or its
                    // name is a known name.
                    if (!isSupportedClass(nativeDevice) && !isKnownDevice(nativeDevice)) return;

                    LogFile.logInfo(tag, "scan result: " + scanResult.getBleDevice().getName());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // connecting is set after connectLe because connectLe calls disconnectLe,
                    // which resets it to false. The flag then makes later results skip connecting.
                    if (!connecting) {
                        connectLe(bleDevice);
                        connecting = true;
                    }
                }
            }, new Consumer<Throwable>() {
                public final void accept(Throwable throwable) {
                    LogFile.logError(tag, "scan error: " + (throwable != null ? throwable.getMessage() : null));
                    // Mask 1 turns this into stopScan(true), which clears scanSub and scanning
                    // before the listener is told about the disconnect.
                    stopScanDefault(BleManager.this, false, 1);
                    observer.onDisconnected();
                }
            });
        }
        scanSub = scanDisposable;
    }

    /**
     * An exact, case-sensitive match on the whole name. A null name matches neither entry, so it
     * returns false.
     */
    private boolean isKnownDevice(BluetoothDevice device) {
        return ArraysKt.contains(new String[]{"SHP612", "WS PROTAC XPI"}, device.getName());
    }

    /**
     * A case-sensitive substring test, so "WS PROTAC XPI 2" matches but a lower-case name does
     * not.
     */
    private boolean isWsProtac(BluetoothDevice device) {
        String deviceName = device.getName();
        return deviceName != null && StringsKt.contains(deviceName, "WS PROTAC XPI", false);
    }

    /**
     * Static forwarders to the private checks, so they can be called from outside this instance.
     */
    public static boolean isKnownDevice(BleManager manager, BluetoothDevice device) {
        return manager.isKnownDevice(device);
    }

    public static boolean isWsProtac(BleManager manager, BluetoothDevice device) {
        return manager.isWsProtac(device);
    }

    public static boolean isSupportedClass(BleManager manager, BluetoothDevice device) {
        return manager.isSupportedClass(device);
    }

    /**
     * True only for the wearable-headset, hands-free and headphones device classes.
     */
    private boolean isSupportedClass(BluetoothDevice device) {
        return ArraysKt.contains(new Integer[]{Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET), Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE), Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)}, device.getBluetoothClass().getDeviceClass());
    }

    @SuppressLint("CheckResult")
    public final void connectLe(RxBleDevice device) {
        // stopScan(false) stops both scans but leaves scanSub non-null and scanning unchanged.
        stopScan(false);
        // Disposes any earlier LE connection and state stream before the new ones are stored in
        // the same fields.
        disconnectLe();

        // Connects without auto-connect and with a 5000 ms timeout. ServiceDiscoverer then turns
        // the connection into an observable of notification streams, and the second flatMap merges
        // them into one stream of byte arrays, logging once per stream.
        Observable<byte[]> observable = device.establishConnection(false, new Timeout(5000L, TimeUnit.MILLISECONDS)).flatMap(new ServiceDiscoverer<>(this, device), false, Integer.MAX_VALUE).flatMap(new Function() {
            public Object apply(Object o) {
                Observable notificationObservable = (Observable) o;
                LogFile.logInfo(tag, "bt le notification is ready");
                return notificationObservable;
            }
        }, false, Integer.MAX_VALUE);
        Consumer<byte[]> onNotification = new Consumer<byte[]>() {
            public final void accept(byte[] bytes) {
                // Each notification is posted to the main looper as its own ButtonActionTask.
                new Handler(Looper.getMainLooper()).post(new ButtonActionTask(new NotifyHandler(BleManager.this), bytes));
            }
        };
        Consumer<Throwable> onConnectError = new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                LogFile.logError(tag, "bt le connection error: " + throwable.getMessage());
                String message = throwable.getMessage();
                // Only errors whose message contains "status 133" dispose the link and post a
                // Bluetooth reset on the main thread. Any other error is only logged, and the
                // stream ends.
                if (message != null && StringsKt.contains(message, "status 133", false)) {
                    Disposable connectDisposable = connectSub;
                    if (connectDisposable != null && !connectDisposable.isDisposed()) {
                        connectDisposable.dispose();
                    }
                    new Handler(Looper.getMainLooper()).post(new BluetoothResetTask(new ResetHandler(BleManager.this)));
                }
            }
        };
        observable.getClass();
        connectSub = observable.subscribe(onNotification, onConnectError);

        // A separate subscription, so state changes reach the listener even when no notifications
        // arrive.
        Observable<RxBleConnection.RxBleConnectionState> stateObservable = device.observeConnectionStateChanges();
        Consumer<RxBleConnection.RxBleConnectionState> onNext = new Consumer<RxBleConnection.RxBleConnectionState>() {
            public final void accept(RxBleConnection.RxBleConnectionState connectionState) {
                LogFile.logInfo(tag, "bt le state: " + connectionState.name());
                if (connectionState == RxBleConnection.RxBleConnectionState.CONNECTING) {
                    observer.onConnecting();
                } else if (connectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
                    observer.onConnected();
                } else if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                    // After a DISCONNECTED state, this subscription disposes itself and clears
                    // connecting, so a later startScan may run again.
                    observer.onConnectionLost();
                    Disposable stateDisposable = stateSub;
                    if (stateDisposable != null && !stateDisposable.isDisposed()) {
                        stateDisposable.dispose();
                    }
                    BleManager.this.connecting = false;
                } else if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTING) {
                    observer.onDisconnected();
                }
            }
        };
        Consumer<Throwable> onStateError = new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                LogFile.logError(tag, "state error: " + (throwable != null ? throwable.getMessage() : null));
            }
        };
        stateObservable.getClass();
        stateSub = stateObservable.subscribe(onNext, onStateError);
    }

    // disposes the bt le subscriptions, stops the worker thread and disconnects bt classic
    public final void disconnectLe() {
        try {
            // connect
            Disposable connectDisposable = connectSub;
            if (connectDisposable != null) {
                connectDisposable.dispose();
            }
            connectSub = null;
            // state
            Disposable stateDisposable = stateSub;
            if (stateDisposable != null) stateDisposable.dispose();
            stateSub = null;
            // The listener is told only when no connection attempt is marked as under way.
            if (!connecting) observer.onDisconnected();

            // Interrupts the worker and waits at most 100 ms, so the thread may still be running
            // when the field is cleared.
            if (workerThread != null) workerThread.interrupt();
            if (workerThread != null) workerThread.join(100);
            workerThread = null;
            classicManager.disconnect(false);

            connecting = false;
        } catch (InterruptedException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Reports true while an LE scan or LE connection subscription is held, or while the classic
     * link is in any state other than disconnected.
     */
    public final boolean isActive() {
        return scanSub != null || connectSub != null || classicManager.connectionState != BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Uses the same test as isActive, so it also returns true while only scanning.
     */
    public final boolean isConnected() {
        return isActive();
    }

    public final void disconnect() {
        disconnectLe();
    }

    /**
     * The LE notification handler as ButtonActionTask sees it: the manager the notification came
     * from.
     */
    public static final class NotifyHandler {
        public final BleManager bleManager;

        public NotifyHandler(BleManager bleManager) {
            this.bleManager = bleManager;
        }
    }

    /**
     * The connection-error handler as BluetoothResetTask sees it: the manager whose link failed.
     */
    public static final class ResetHandler {
        public final BleManager bleManager;

        public ResetHandler(BleManager bleManager) {
            this.bleManager = bleManager;
        }
    }

    /**
     * The classic scanner and the LE scan are stopped on every call. Only stopScan(true) also
     * clears scanSub and scanning.
     */
    public final void stopScan(boolean stopScan) {
        LogFile.logInfo(tag, "scanning stop " + stopScan);
        classicScanner.stopScan();
        Disposable scanDisposable = scanSub;
        if (scanDisposable != null) scanDisposable.dispose();
        if (stopScan) {
            scanSub = null;
            scanning = false;
        }
    }
}
