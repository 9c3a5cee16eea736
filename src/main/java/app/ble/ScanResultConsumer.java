package app.ble;

import android.bluetooth.BluetoothDevice;

import app.util.TextHelper;
import b.j.a.l0;

import app.attachment.LogFile;

/**
 * Logs a scan result for a supported or known device and connects to it
 * unless a connection is already in progress.
 */
public final class ScanResultConsumer<T> implements h.a.w.d_2 {
    public final BleManager owner;

    @Override
    public void h(Object obj) {
        try {
            b.j.a.r0.e_2 result = (b.j.a.r0.e_2) obj;
            j.o.b.e_2.e(result, "scanResult");
            BleManager bleManager = this.owner;
            l0 bleDevice = result.a_4;
            j.o.b.e_2.d(bleDevice, "scanResult.bleDevice");
            BluetoothDevice device = bleDevice.a();
            j.o.b.e_2.d(device, "scanResult.bleDevice.bluetoothDevice");
            // A device passes if it is either a supported class or a known device. Others are
            // dropped without a log.
            if (!BleManager.isSupportedClass(bleManager, device)) {
                BleManager bleManager2 = this.owner;
                l0 bleDevice2 = result.a_4;
                j.o.b.e_2.d(bleDevice2, "scanResult.bleDevice");
                BluetoothDevice device2 = bleDevice2.a();
                j.o.b.e_2.d(device2, "scanResult.bleDevice.bluetoothDevice");
                if (!BleManager.isKnownDevice(bleManager2, device2)) {
                    return;
                }
            }
            String tag = this.owner.tag;
            StringBuilder sb = TextHelper.newBuilder("scan result: ");
            l0 bleDevice3 = result.a_4;
            j.o.b.e_2.d(bleDevice3, "scanResult.bleDevice");
            LogFile.logInfo(tag, sb.append(bleDevice3.getName()).toString());
            // Blocks the delivering thread for 500 ms before connecting. An interrupt is rethrown
            // as InterruptedException through sneakyThrow.
            Thread.sleep((long) 500);
            BleManager bleManager3 = this.owner;
            // connecting stays true until StateChangeMapper clears it on a scan restart, so later
            // results do not reconnect.
            if (!bleManager3.connecting) {
                l0 bleDevice4 = result.a_4;
                j.o.b.e_2.d(bleDevice4, "scanResult.bleDevice");
                bleManager3.connectLe(bleDevice4);
                this.owner.connecting = true;
            }
        } catch (Throwable thrown) {
            // h declares no checked exceptions, so checked throwables pass through unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public ScanResultConsumer(BleManager owner) {
        this.owner = owner;
    }

    // Rethrows checked exceptions such as InterruptedException unchanged.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
