package app.attachment;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID that stays the same for a device: it is derived from the device id.
 */
public final class DeviceUuid {
    public static UUID getDeviceUuid(TelephonyHelper telephonyHelper, Context context) {
        String deviceId = telephonyHelper.getDeviceId(context);
        if (deviceId == null) {
            return UUID.randomUUID();
        }
        return UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
    }
}
