/*
 * Checks that DeviceUuid.getDeviceUuid is stable. With the phone-state permission granted and a
 * fixed device id on the Robolectric telephony shadow, two calls return equal results.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidTest {
    @Test
    public void theSameDeviceAlwaysGetsTheSameUuid() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's telephony shadow checks READ_PHONE_STATE before it hands out the device id
        // set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        // Each side gets its own TelephonyHelper, so equal results cannot come from a shared
        // helper instance.
        assertEquals(DeviceUuid.getDeviceUuid(new TelephonyHelper(context), context),
                DeviceUuid.getDeviceUuid(new TelephonyHelper(context), context));
    }
}
