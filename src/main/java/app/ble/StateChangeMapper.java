package app.ble;

import com.polidea.rxandroidble2.RxBleClient;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Maps BLE client state changes to an empty stream. Every known state reports
 * the disconnecting state; state ordinal 4 also restarts the scan when
 * scanning is on.
 */
public final class StateChangeMapper<T, R> implements Function {
    public final BleManager owner;

    @Override
    public Object apply(Object obj) {
        RxBleClient.State state = (RxBleClient.State) obj;
        if (state != null) {
            int ordinal = state.ordinal();
            // Ordinals 0 to 3 only report disconnecting. Null or other states return the empty
            // stream without a report.
            if (ordinal == 0 || ordinal == 1 || ordinal == 2 || ordinal == 3) {
                this.owner.observer.onDisconnecting();
                return Observable.empty();
            } else if (ordinal == 4) {
                this.owner.observer.onDisconnecting();
                BleManager bleManager = this.owner;
                if (bleManager.scanning) {
                    // Clearing connecting lets the next scan result in ScanResultConsumer start a
                    // new connection.
                    bleManager.connecting = false;
                    bleManager.startScan();
                }
                Observable empty = Observable.empty();
                return empty;
            }
        }
        return Observable.empty();
    }

    public StateChangeMapper(BleManager owner) {
        this.owner = owner;
    }
}
