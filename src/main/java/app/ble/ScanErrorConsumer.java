/*
 * Error handler of the subscription that startObserving creates. In RxJava an error ends that
 * subscription, so nothing more arrives until startObserving subscribes again.
 */
package app.ble;

import app.util.TextHelper;

import app.attachment.LogFile;
import io.reactivex.functions.Consumer;

/**
 * Logs a scan error, stops the scan and reports the disconnecting state.
 */
public final class ScanErrorConsumer<T> implements Consumer {
    public final BleManager owner;

    @Override
    public void accept(Object obj) {
        Throwable error = (Throwable) obj;
        // A null error logs the text null as its message.
        LogFile.logError(this.owner.tag, TextHelper.newBuilder("scan error: ").append(error != null ? error.getMessage() : null).toString());
        BleManager.stopScan$default(this.owner, false, 1);
        this.owner.observer.onDisconnecting();
    }

    public ScanErrorConsumer(BleManager owner) {
        this.owner = owner;
    }
}
