/*
 * Per-item step on the notification stream that ServiceMapper builds. It enables notifications on
 * the descriptor ServiceMapper chose, reports READY, and for devices isWsProtac accepts it starts
 * a ReadWorker on a new thread. Both refs are the holders ServiceMapper filled while walking the
 * services, and they are read here when accept runs.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import app.attachment.LogFile;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Ref;

public final class NotificationSetup<T> implements Consumer {
    public final ServiceMapper owner;
    public final Ref.ObjectRef descriptorRef;
    /**
     * This holder carries the characteristic UUID, not a characteristic.
     */
    public final Ref.ObjectRef characteristicRef;

    /**
     * Enables notifications on the found descriptor, reports the ready state and
     * starts the read worker for devices that need one.
     */
    @Override
    public void accept(Object obj) {
        Observable service = (Observable) obj;
        LogFile.logInfo(this.owner.owner.bleManager.tag, "setup bt le notification");
        BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) descriptorRef.element;
        // With no chosen descriptor the write is skipped, but READY is still reported below.
        if (descriptor != null) {
            Completable write = this.owner.scanner.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            DescriptorWriter writer = new DescriptorWriter(this);
            write.getClass();
            write.subscribe(writer);
        }
        LogFile.logInfo(this.owner.owner.bleManager.tag, "bte le state: READY");
        this.owner.owner.bleManager.observer.onReady();
        ServiceDiscoverer discoverer = this.owner.owner;
        BleManager bleManager = discoverer.bleManager;
        BluetoothDevice device = discoverer.device.getBluetoothDevice();
        Intrinsics.checkNotNullExpressionValue(device, "device.bluetoothDevice");
        if (BleManager.isWsProtac(bleManager, device)) {
            // The thread is stored on the BleManager, and each call that reaches here replaces the
            // stored reference with a new thread.
            bleManager.workerThread = new Thread(new ReadWorker(this));
            Thread workerThread = bleManager.workerThread;
            if (workerThread != null) {
                workerThread.start();
            }
        }
    }

    public NotificationSetup(ServiceMapper owner, Ref.ObjectRef descriptorRef, Ref.ObjectRef characteristicRef) {
        this.owner = owner;
        this.descriptorRef = descriptorRef;
        this.characteristicRef = characteristicRef;
    }
}
