package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import app.attachment.LogFile;

/**
 * Holds the descriptor and characteristic references that ServiceMapper fills in while it walks
 * the services.
 */
public final class NotificationSetup<T> implements h.a.w.d_2 {
    public final ServiceMapper owner;
    public final j.o.b.h_2 descriptorRef;
    public final j.o.b.h_2 characteristicRef;

    /**
     * Enables notifications on the found descriptor, reports the ready state and
     * starts the read worker for devices that need one.
     */
    @Override
    public void h(Object obj) {
        h.a.i_2 service = (h.a.i_2) obj;
        LogFile.logInfo(this.owner.owner.bleManager.tag, "setup bt le notification");
        BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) descriptorRef.e;
        // The descriptor stays null when no descriptor matched. Then no enable write is made, but
        // READY is still reported.
        if (descriptor != null) {
            h.a.a write = this.owner.scanner.c(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            DescriptorWriter writer = new DescriptorWriter(this);
            write.getClass();
            write.a(new h.a.x.d.d_2(writer));
        }
        LogFile.logInfo(this.owner.owner.bleManager.tag, "bte le state: READY");
        this.owner.owner.bleManager.observer.onReady();
        BleManager.ServiceDiscoverer discoverer = this.owner.owner;
        BleManager bleManager = discoverer.bleManager;
        BluetoothDevice device = discoverer.bleDevice.a();
        j.o.b.e_2.d(device, "device.bluetoothDevice");
        if (BleManager.isWsProtac(bleManager, device)) {
            // Each call replaces the stored worker thread reference, and only devices matching
            // isWsProtac get one.
            bleManager.workerThread = new Thread(new ReadWorker(this));
            Thread workerThread = bleManager.workerThread;
            if (workerThread != null) {
                workerThread.start();
            }
        }
    }

    public NotificationSetup(ServiceMapper owner, j.o.b.h_2 descriptorRef, j.o.b.h_2 characteristicRef) {
        this.owner = owner;
        this.descriptorRef = descriptorRef;
        this.characteristicRef = characteristicRef;
    }
}
