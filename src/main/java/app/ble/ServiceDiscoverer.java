/*
 * The first flatMap stage of BleManager.connectLe. For each connection it logs, runs service
 * discovery and passes the discovered services with that connection to ServiceMapper.
 * ServiceMapper yields the notification streams that BleManager then merges.
 */
package app.ble;

import app.attachment.LogFile;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

// discovers the services of a new connection and maps them through ServiceMapper
public final class ServiceDiscoverer<T, R> implements Function<RxBleConnection, Observable<Observable<byte[]>>> {
    public final BleManager bleManager;
    public final RxBleDevice device;

    public ServiceDiscoverer(BleManager bleManager, RxBleDevice device) {
        this.bleManager = bleManager;
        this.device = device;
    }

    @Override
    public Observable<Observable<byte[]>> apply(RxBleConnection connection) {
        LogFile.logInfo(bleManager.tag, "discover bt le services");
        // discoverServices returns a Single, so toObservable lets flatMap apply ServiceMapper to
        // its single result.
        return connection.discoverServices().toObservable().flatMap(new ServiceMapper<>(this, connection), false, Integer.MAX_VALUE);
    }
}
