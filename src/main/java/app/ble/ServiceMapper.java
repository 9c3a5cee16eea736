package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.util.TextHelper;
import b.j.a.k0;
import b.j.a.n0;

import app.attachment.LogFile;

import java.util.UUID;

/**
 * Picks the notification target from the discovered services and subscribes to the notifications
 * of that characteristic.
 */
public final class ServiceMapper<T, R> implements h.a.w.e_2 {
    public final BleManager.ServiceDiscoverer owner;
    public final k0 scanner;

    /**
     * Walks the discovered services to pick the descriptor and characteristic
     * used for notifications, then returns the notification stream with the
     * setup step attached.
     */
    @Override
    public Object f(Object obj) {
        j.o.b.h_2 descriptorRef;
        n0 services = (n0) obj;
        j.o.b.e_2.e(services, "services");
        j.o.b.h_2 characteristicUuidRef = new j.o.b.h_2<>();
        // If no descriptor matches, the characteristic UUID keeps descriptorUuid, so the
        // subscription below still uses that value.
        characteristicUuidRef.e = owner.bleManager.descriptorUuid;
        descriptorRef = new j.o.b.h_2<>();
        descriptorRef.e = null;
        Iterable gattServices = services.a;
        j.o.b.e_2.d(gattServices, "services.bluetoothGattServices");
        for (BluetoothGattService service : (Iterable<BluetoothGattService>) gattServices) {
            j.o.b.e_2.d(service, "service");
            Iterable characteristics = service.getCharacteristics();
            j.o.b.e_2.d(characteristics, "service.characteristics");
            for (BluetoothGattCharacteristic characteristic : (Iterable<BluetoothGattCharacteristic>) characteristics) {
                j.o.b.e_2.d(characteristic, "characteristic");
                Iterable descriptors = characteristic.getDescriptors();
                j.o.b.e_2.d(descriptors, "characteristic.descriptors");
                for (BluetoothGattDescriptor descriptor : (Iterable<BluetoothGattDescriptor>) descriptors) {
                    j.o.b.e_2.d(descriptor, "descriptor");
                    // Later matches overwrite earlier ones. The last matching descriptor across
                    // all services, with its characteristic, is the one used.
                    if (j.o.b.e_2.a(descriptor.getUuid(), owner.bleManager.descriptorUuid) || (characteristic.getProperties() | 16) > 0) {
                        descriptorRef.e = descriptor;
                        UUID uuid = characteristic.getUuid();
                        j.o.b.e_2.d(uuid, "characteristic.uuid");
                        characteristicUuidRef.e = uuid;
                        LogFile.logInfo(owner.bleManager.tag, TextHelper.newBuilder("char: ").append((UUID) characteristicUuidRef.e).append(" - descrip: ").append((BluetoothGattDescriptor) descriptorRef.e).toString());
                    }
                }
            }
        }
        // The subscription is created only after the whole walk, using the UUID the loop left.
        h.a.i_2 observable = scanner.d((UUID) characteristicUuidRef.e);
        // The holders themselves are passed, not their values, so NotificationSetup reads what the
        // walk stored.
        NotificationSetup consumer = new NotificationSetup(this, descriptorRef, characteristicUuidRef);
        h.a.w.d_2 noOpConsumer = h.a.x.b.a.d;
        h.a.w.a noOpAction = h.a.x.b.a.c;
        // Only the first consumer does work. The other handlers are the no-op defaults.
        return observable.p(consumer, noOpConsumer, noOpAction, noOpAction);
    }

    public ServiceMapper(BleManager.ServiceDiscoverer owner, k0 scanner) {
        this.owner = owner;
        this.scanner = scanner;
    }
}
