package app.ble;

import android.bluetooth.BluetoothDevice;

import app.util.TextHelper;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import app.attachment.LogFile;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

/**
 * Logs a scan result for a supported or known device and connects to it
 * unless a connection is already in progress.
 */
public final class ScanResultConsumer<T> implements Consumer {
    public final BleManager owner;

    @Override
    public void accept(Object obj) {
        try {
            ScanResult result = (ScanResult) obj;
            Intrinsics.checkNotNullParameter(result, "scanResult");
            BleManager bleManager = this.owner;
            RxBleDevice bleDevice = result.getBleDevice();
            Intrinsics.checkNotNullExpressionValue(bleDevice, "scanResult.bleDevice");
            BluetoothDevice device = bleDevice.getBluetoothDevice();
            Intrinsics.checkNotNullExpressionValue(device, "scanResult.bleDevice.bluetoothDevice");
            // A device passes if it is either a supported class or a known device. Others are
            // dropped without a log.
            if (!BleManager.isSupportedClass(bleManager, device)) {
                if (!BleManager.isKnownDevice(bleManager, device)) {
                    return;
                }
            }
            String tag = this.owner.tag;
            StringBuilder sb = TextHelper.newBuilder("scan result: ");
            LogFile.logInfo(tag, sb.append(bleDevice.getName()).toString());
            // Blocks the delivering thread for 500 ms before connecting. An interrupt is rethrown
            // as InterruptedException through sneakyThrow.
            Thread.sleep(500);
            // connecting stays true until StateChangeMapper clears it on a scan restart, so later
            // results do not reconnect.
            if (!bleManager.connecting) {
                bleManager.connectLe(bleDevice);
                this.owner.connecting = true;
            }
        } catch (Throwable thrown) {
            // accept declares no checked exceptions here, so checked throwables pass through unwrapped.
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
