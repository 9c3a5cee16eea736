package app.ble;

import app.attachment.LogFile;

import b.j.a.k0;
import b.j.a.l0;

// discovers the services of a new connection and maps them through ServiceMapper
public final class ServiceDiscoverer<T, R> implements h.a.w.e_2<k0, h.a.i_2<h.a.i_2<byte[]>>> {
    public final BleManager bleManager;
    public final l0 device;

    public ServiceDiscoverer(BleManager bleManager, l0 device) {
        this.bleManager = bleManager;
        this.device = device;
    }

    @Override
    public h.a.i_2<h.a.i_2<byte[]>> f(k0 connection) {
        k0 connectedBtDevice = connection;

        LogFile.logInfo(bleManager.tag, "discover bt le services");
        // ServiceMapper receives this and the connection. Integer.MAX_VALUE sets no limit on
        // concurrent inner streams.
        h.a.i_2<h.a.i_2<byte[]>> iObservable = connectedBtDevice.b().k().v(new ServiceMapper<>(this, connectedBtDevice), false, Integer.MAX_VALUE);
        return iObservable;
    }
}
