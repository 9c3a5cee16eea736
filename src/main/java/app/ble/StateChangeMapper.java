package app.ble;

import b.j.a.e0;

/**
 * Maps BLE client state changes to an empty stream. Every known state reports
 * the disconnecting state; state ordinal 4 also restarts the scan when
 * scanning is on.
 */
public final class StateChangeMapper<T, R> implements h.a.w.e_2 {
    public final BleManager owner;

    @Override
    public Object f(Object obj) {
        e0.a state = (e0.a) obj;
        if (state != null) {
            int ordinal = state.ordinal();
            // Ordinals 0 to 3 only report disconnecting. Null or other states return the empty
            // stream without a report.
            if (ordinal == 0 || ordinal == 1 || ordinal == 2 || ordinal == 3) {
                this.owner.observer.onDisconnecting();
                return h.a.i_2.q();
            } else if (ordinal == 4) {
                this.owner.observer.onDisconnecting();
                BleManager bleManager = this.owner;
                if (bleManager.scanning) {
                    // Clearing connecting lets the next scan result in ScanResultConsumer start a
                    // new connection.
                    bleManager.connecting = false;
                    bleManager.startScan();
                }
                h.a.i_2 empty = h.a.i_2.q();
                return empty;
            }
        }
        return h.a.i_2.q();
    }

    public StateChangeMapper(BleManager owner) {
        this.owner = owner;
    }
}
