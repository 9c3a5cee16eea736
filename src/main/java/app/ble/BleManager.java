package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.attachment.LogFile;

import b.j.a.e0;
import b.j.a.k0;
import b.j.a.l0;
import b.j.a.o0;
import b.j.a.z;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Lint's permission check is suppressed. Every scan and connect path needs the Bluetooth
 * permissions granted beforehand.
 */
@SuppressLint("MissingPermission")
public final class BleManager {
    public final ConnectionListener observer;
    public final String tag = "BtManager";
    public e0 client;
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BtClassicManager classicManager;
    public final ClickEventHandler clickStream;
    public BluetoothScanner classicScanner;


    // observable stuff
    public h.a.u.c readSub;
    public h.a.u.c connectSub;
    public h.a.u.c stateSub;
    public h.a.u.c scanSub;

    public boolean scanning = false;
    public boolean connecting = false;

    public Thread workerThread;

    public BleManager(Context context, ConnectionListener conn, ClickEventHandler.ClickEventListener clickEventListener) {
        this.observer = conn;

        // Replaces the handler in b.i.d.a.a_4 with one that only logs. A null throwable logs
        // "null".
        b.i.d.a.a_4 = new h.a.w.d_2<Throwable>() {
            @Override
            public void h(Throwable throwable) {
                LogFile.logError(tag, "unHandler error: " + (throwable != null ? throwable.getMessage() : null));
            }
        };

        z.a builder = new z.a(null);
        Context applicationContext = context.getApplicationContext();
        // getClass() throws NullPointerException when the application context is null.
        applicationContext.getClass();
        builder.a = applicationContext;
        z instance = new z(builder, null);
        client = instance.N.get();

        clickStream = new ClickEventHandler(clickEventListener, false, 2);

        classicManager = new BtClassicManager(conn, clickEventListener);

        // scanCallback is a field initializer, so it has already run and is non-null when the
        // constructor body reaches here.
        classicScanner = new BluetoothScanner(context, scanCallback);
    }

    /**
     * Classic devices of a supported class that are not in the known-name list go to
     * classicManager. Devices that pass isWsProtac are instead looked up by address and connected
     * over LE.
     */
    public final BluetoothScanner.DeviceListener scanCallback = new BluetoothScanner.DeviceListener() {
        @Override
        public void onDevice(BluetoothDevice device) {
            if (!isKnownDevice(device) && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && isSupportedClass(device)) {
                // Set before connecting so startScan returns early while the classic attempt runs.
                connecting = true;

                classicManager.connect(device);
            } else if (isWsProtac(device)) {
                e0 client = BleManager.this.client;
                l0 connectDevice = null;
                if (client != null) {
                    connectDevice = client.a(device.getAddress());
                }
                if(connectDevice != null) connectLe(connectDevice);
            }
        }
    };

    /**
     * Bit 1 of mask forces a full stop. Mask 1 gives stopScan(true); mask 0 passes sendStop
     * through.
     */
    public static void stopScanDefault(BleManager manager, boolean sendStop, int mask) {
        manager.stopScan((mask & 1) != 0 ? true : sendStop);
    }

    public final void startScan() {
        if (connecting) return;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Set even when the adapter is off, although nothing is started in that case.
        scanning = true;
        if (!adapter.isEnabled()) {
            return;
        }

        // bt class
        if (classicScanner.scanning) classicScanner.stopScan();
        classicScanner.startScan();

        // bt le
        LogFile.logInfo(tag, "start scan");
        h.a.i_2 scanObservable = null;
        h.a.u.c scanDisposable = null;
        e0 client = this.client;
        // If client is null or no observable comes back, scanSub ends up null and the LE scan is
        // not tracked.
        if (client != null && (scanObservable = client.c(new b.j.a.r0.f_2(1, 1, 0L, 1, 3, true), new b.j.a.r0.c(null, null, null, null, null, null, null, -1, null, null))) != null) {
            scanDisposable = scanObservable.E(new h.a.w.d_2<b.j.a.r0.e_2>() {
                public final void h(b.j.a.r0.e_2 scanResult) {
                    l0 bleDevice = scanResult.a_4;
                    BluetoothDevice nativeDevice = bleDevice.a();
                    // Skips devices that have neither a supported class nor a known name.
                    if (!isSupportedClass(nativeDevice) && !isKnownDevice(nativeDevice)) return;

                    LogFile.logInfo(tag, "scan result: " + scanResult.a_4.getName());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Only the first accepted result connects. connecting is set after connectLe
                    // because disconnectLe, called inside it, resets the flag to false.
                    if (!connecting) {
                        l0 bleDevice2 = scanResult.a_4;
                        connectLe(bleDevice2);
                        connecting = true;
                    }
                }
            }, new h.a.w.d_2<Throwable>() {
                public final void h(Throwable throwable) {
                    LogFile.logError(tag, "scan error: " + (throwable != null ? throwable.getMessage() : null));
                    // Mask 1 clears scanSub and scanning before the disconnect is reported.
                    stopScanDefault(BleManager.this, false, 1);
                    observer.onDisconnected();
                }
            });
        }
        scanSub = scanDisposable;
    }

    private boolean isKnownDevice(BluetoothDevice device) {
        return j.l.c.a(new String[]{"SHP612", "WS PROTAC XPI"}, device.getName());
    }

    private boolean isWsProtac(BluetoothDevice device) {
        String deviceName = device.getName();
        return j.r.d_2.b(deviceName, "WS PROTAC XPI", false, 2);
    }

    private boolean isSupportedClass(BluetoothDevice device) {
        return j.l.c.a(new Integer[]{Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET), Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE), Integer.valueOf(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)}, device.getBluetoothClass().getDeviceClass());
    }

    @SuppressLint("CheckResult")
    public final void connectLe(l0 device) {
        // false keeps scanSub and scanning set, so isActive stays true during the LE connection.
        stopScan(false);
        // Drops any earlier LE subscriptions and also disconnects the classic link, so only one
        // connection is ever open.
        disconnectLe();

        h.a.i_2<byte[]> observable = device.c(false, new o0(5000L, TimeUnit.MILLISECONDS)).v(new ServiceDiscoverer<>(this, device), false, Integer.MAX_VALUE).v(new h.a.w.e_2() {
            public Object f(Object o) {
                h.a.i_2 notificationObservable = (h.a.i_2) o;
                LogFile.logInfo(tag, "bt le notification is ready");
                return notificationObservable;
            }
        }, false, Integer.MAX_VALUE);
        h.a.w.d_2<byte[]> onNotification = new h.a.w.d_2<byte[]>() {
            public final void h(byte[] bytes) {
                // Each notification is handled on the main thread in its own ButtonActionTask.
                new Handler(Looper.getMainLooper()).post(new ButtonActionTask(BleManager.this, bytes));
            }
        };
        h.a.w.d_2<Throwable> onConnectError = new h.a.w.d_2<Throwable>() {
            public final void h(Throwable throwable) {
                LogFile.logError(tag, "bt le connection error: " + throwable.getMessage());
                String message = throwable.getMessage();
                // Only errors whose message contains "status 133" dispose the connection and post
                // a reset. Other errors are only logged.
                if (message != null && j.r.d_2.b(message, "status 133", false, 2)) {
                    h.a.u.c connectDisposable = connectSub;
                    if (connectDisposable != null && !connectDisposable.j()) {
                        connectDisposable.f();
                    }
                    new Handler(Looper.getMainLooper()).post(new BluetoothResetTask(BleManager.this));
                }
            }
        };
        // Throws NullPointerException if the chain returned null.
        observable.getClass();
        h.a.w.a onDoneCallback = h.a.x.b.a.c;
        h.a.w.d_2 onSubscribeCallback = h.a.x.b.a.d;
        h.a.x.d.h_2 subscription = new h.a.x.d.h_2(onNotification, onConnectError, onDoneCallback, onSubscribeCallback);
        observable.i(subscription);
        connectSub = subscription;

        h.a.i_2<k0.a> stateObservable = device.b();
        h.a.w.d_2<k0.a> onNext = new h.a.w.d_2<k0.a>() {
            public final void h(k0.a connectionState) {
                LogFile.logInfo(tag, "bt le state: " + connectionState.name());
                // Relies on the declaration order of k0.a's constants. Reordering them changes
                // which observer call fires.
                int ordinal = connectionState.ordinal();
                if (ordinal == 0) {
                    observer.onConnecting();
                } else if (ordinal == 1) {
                    observer.onConnected();
                } else if (ordinal == 2) {
                    observer.onConnectionLost();
                    h.a.u.c stateDisposable = stateSub;
                    if (stateDisposable != null && !stateDisposable.j()) {
                        stateDisposable.f();
                    }
                    // Clearing the flag lets the next startScan run. The state subscription has
                    // already disposed itself, but stateSub still references it.
                    BleManager.this.connecting = false;
                } else if (ordinal == 3) {
                    observer.onDisconnected();
                }
            }
        };
        h.a.w.d_2<Throwable> onStateError = new h.a.w.d_2<Throwable>() {
            public final void h(Throwable throwable) {
                LogFile.logError(tag, "state error: " + (throwable != null ? throwable.getMessage() : null));
            }
        };
        stateObservable.getClass();
        h.a.x.d.h_2 stateSubscription = new h.a.x.d.h_2(onNext, onStateError, onDoneCallback, onSubscribeCallback);
        stateObservable.i(stateSubscription);
        stateSub = stateSubscription;
    }

    // disposes the bt le subscriptions, stops the worker thread and disconnects bt classic
    public final void disconnectLe() {
        try {
            // connect
            h.a.u.c connectDisposable = connectSub;
            if (connectDisposable != null) {
                connectDisposable.f();
            }
            connectSub = null;
            // state
            h.a.u.c stateDisposable = stateSub;
            if (stateDisposable != null) stateDisposable.f();
            stateSub = null;
            // The disconnect is reported only when no connect is in progress, so a teardown
            // started from scanCallback stays silent.
            if (!connecting) observer.onDisconnected();

            if (workerThread != null) workerThread.interrupt();
            // Waits at most 100 ms for the worker to end.
            if (workerThread != null) workerThread.join(100);
            workerThread = null;
            classicManager.disconnect(false);

            connecting = false;
        } catch (InterruptedException exception) {
            throw new RuntimeException(exception);
        }
    }

    public final boolean isActive() {
        // ReadWorker keeps polling while this is true.
        return scanSub != null || connectSub != null || classicManager.connectionState != 0;
    }

    public final void stopScan(boolean stopScan) {
        LogFile.logInfo(tag, "scanning stop " + stopScan);
        classicScanner.stopScan();
        h.a.u.c scanDisposable = scanSub;
        if (scanDisposable != null) scanDisposable.f();
        if (stopScan) {
            scanSub = null;
            scanning = false;
        }
    }
}
