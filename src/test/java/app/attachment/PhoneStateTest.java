/*
 * Checks PhoneState.isSimReady against SIM states set on the Robolectric telephony shadow. A SIM
 * waiting for its PIN gives false and a ready SIM gives true.
 */
package app.attachment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
    @Test
    public void onlyAReadySimCounts() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);

        // PIN_REQUIRED means a SIM is present but locked, so being present alone must not count as
        // ready.
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertFalse(PhoneState.isSimReady(new TelephonyHelper(context)));

        // The same shadow is changed in place, and a fresh TelephonyHelper then reads the new
        // state.
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(PhoneState.isSimReady(new TelephonyHelper(context)));
    }
}
