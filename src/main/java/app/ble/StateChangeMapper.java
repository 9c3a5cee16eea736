package app.ble;

import com.polidea.rxandroidble2.RxBleClient;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Maps BLE client state changes to an empty stream. Every known state reports
 * the disconnecting state; READY also restarts the scan when
 * scanning is on.
 */
public final class StateChangeMapper<T, R> implements Function {
    public final BleManager owner;

    @Override
    public Object apply(Object obj) {
        RxBleClient.State state = (RxBleClient.State) obj;
        if (state != null) {
            // The states short of READY only report disconnecting. Null or other states return the
            // empty stream without a report.
            if (state == RxBleClient.State.BLUETOOTH_NOT_AVAILABLE || state == RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED
                    || state == RxBleClient.State.BLUETOOTH_NOT_ENABLED || state == RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED) {
                this.owner.observer.onDisconnecting();
                return Observable.empty();
            } else if (state == RxBleClient.State.READY) {
                this.owner.observer.onDisconnecting();
                BleManager bleManager = this.owner;
                if (bleManager.scanning) {
                    // Clearing connecting lets the next scan result in ScanResultConsumer start a
                    // new connection.
                    bleManager.connecting = false;
                    bleManager.startScan();
                }
                return Observable.empty();
            }
        }
        return Observable.empty();
    }

    public StateChangeMapper(BleManager owner) {
        this.owner = owner;
    }
}
