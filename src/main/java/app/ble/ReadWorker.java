/*
 * Repeatedly reads one LE characteristic every 10 seconds while the manager reports itself active.
 * The UUID comes from session.characteristicRef, and each read is started through
 * session.owner.scanner. The read results are only logged. When the loop ends through an
 * exception, it interrupts the manager's worker thread and logs that it stopped.
 */
package app.ble;

import java.util.UUID;

import app.attachment.LogFile;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public final class ReadWorker implements Runnable {
    public final NotificationSetup session;

    public ReadWorker(NotificationSetup session) {
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            // Ends once this thread is interrupted or the manager is no longer active. An interrupt
            // during the sleep exits through the catch.
            while (!Thread.interrupted() && session.owner.owner.bleManager.isActive()) {
                Single read = session.owner.scanner.readCharacteristic((UUID) session.characteristicRef.element);
                Consumer onSuccess = new Consumer<byte[]>() {
                    @Override
                    public final void accept(byte[] bytes) {
                        LogFile.logInfo(session.owner.owner.bleManager.tag, "read success");
                    }
                };
                Consumer onError = new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        LogFile.logError(session.owner.owner.bleManager.tag, "read error");
                    }
                };
                read.getClass();
                // The returned Disposable is not kept, so a read started just before the loop ends
                // can still complete and log.
                read.subscribe(onSuccess, onError);
                Thread.sleep(10000L);
            }
        } catch (Exception exception) {
            Thread workerThread = session.owner.owner.bleManager.workerThread;
            // Interrupts whatever thread the manager currently holds as its worker, which may be
            // this thread.
            if (workerThread != null) workerThread.interrupt();
            LogFile.logInfo(session.owner.owner.bleManager.tag, "read workaround stopped");
        }
    }
}
