/*
 * Mapping step that turns discovered GATT services into a notification stream. It searches every
 * descriptor of every characteristic and records the chosen descriptor and characteristic UUID in
 * Ref holders. It then hands those holders to a NotificationSetup attached to the stream from
 * setupNotification. The same RxBleConnection serves both the notification setup here and the
 * descriptor write in NotificationSetup.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.util.TextHelper;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import app.attachment.LogFile;

import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Ref;

public final class ServiceMapper<T, R> implements Function {
    public final ServiceDiscoverer owner;
    /**
     * The open connection, used here for setupNotification and, through NotificationSetup, for the
     * descriptor write.
     */
    public final RxBleConnection scanner;

    /**
     * Walks the discovered services to pick the descriptor and characteristic
     * used for notifications, then returns the notification stream with the
     * setup step attached.
     */
    @Override
    public Object apply(Object obj) {
        Ref.ObjectRef descriptorRef;
        RxBleDeviceServices services = (RxBleDeviceServices) obj;
        Intrinsics.checkNotNullParameter(services, "services");
        // Starts as bleManager.descriptorUuid, so when no descriptor matches, setupNotification is
        // asked for that UUID as a characteristic.
        Ref.ObjectRef characteristicUuidRef = new Ref.ObjectRef<>();
        characteristicUuidRef.element = owner.bleManager.descriptorUuid;
        descriptorRef = new Ref.ObjectRef<>();
        // Stays null when nothing matches, which makes NotificationSetup skip the descriptor
        // write.
        descriptorRef.element = null;
        Iterable gattServices = services.getBluetoothGattServices();
        Intrinsics.checkNotNullExpressionValue(gattServices, "services.bluetoothGattServices");
        // The loops never break, so a later match overwrites an earlier one and each match is
        // logged. The last matching descriptor in service, characteristic and descriptor order
        // wins.
        for (BluetoothGattService service : (Iterable<BluetoothGattService>) gattServices) {
            Intrinsics.checkNotNullExpressionValue(service, "service");
            Iterable characteristics = service.getCharacteristics();
            Intrinsics.checkNotNullExpressionValue(characteristics, "service.characteristics");
            for (BluetoothGattCharacteristic characteristic : (Iterable<BluetoothGattCharacteristic>) characteristics) {
                Intrinsics.checkNotNullExpressionValue(characteristic, "characteristic");
                Iterable descriptors = characteristic.getDescriptors();
                Intrinsics.checkNotNullExpressionValue(descriptors, "characteristic.descriptors");
                for (BluetoothGattDescriptor descriptor : (Iterable<BluetoothGattDescriptor>) descriptors) {
                    Intrinsics.checkNotNullExpressionValue(descriptor, "descriptor");
                    if (Intrinsics.areEqual(descriptor.getUuid(), owner.bleManager.descriptorUuid) || (characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        descriptorRef.element = descriptor;
                        UUID uuid = characteristic.getUuid();
                        Intrinsics.checkNotNullExpressionValue(uuid, "characteristic.uuid");
                        characteristicUuidRef.element = uuid;
                        LogFile.logInfo(owner.bleManager.tag, TextHelper.newBuilder("char: ").append((UUID) characteristicUuidRef.element).append(" - descrip: ").append((BluetoothGattDescriptor) descriptorRef.element).toString());
                    }
                }
            }
        }
        // Called once, with whatever UUID the full walk left in the holder.
        Observable observable = scanner.setupNotification((UUID) characteristicUuidRef.element);
        // The holders are passed rather than their values, so NotificationSetup reads whatever
        // they hold when it runs.
        NotificationSetup consumer = new NotificationSetup(this, descriptorRef, characteristicUuidRef);
        // Only the consumer does work. doOnNext leaves the other handlers as no-op defaults.
        return observable.doOnNext(consumer);
    }

    public ServiceMapper(ServiceDiscoverer owner, RxBleConnection scanner) {
        this.owner = owner;
        this.scanner = scanner;
    }
}
