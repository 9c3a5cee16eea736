/*
 * Checks NetworkBearer.requestNetwork while Wi-Fi is still switching on. A shadow stands in for
 * that state: its getConfiguredNetworks gives null instead of a list. With Wi-Fi disabled and the
 * bearer given the quoted name "PTT", requestNetwork must answer false rather than fail on the
 * missing list.
 */
package app.audio;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkBearerTest.ShadowStartingWifi.class)
public class NetworkBearerTest {

    /** Wi-Fi that is still being switched on: it knows no configured network yet. */
    @Implements(WifiManager.class)
    public static class ShadowStartingWifi extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // The code under test has to handle a null here, not just an empty list.
            return null;
        }
    }

    @Test
    public void wantedWifiIsNotFoundWhileWifiIsBeingSwitchedOn() {
        Context context = RuntimeEnvironment.getApplication();
        // Wi-Fi starts off, so the bearer meets a Wi-Fi that is not on yet when it asks for the
        // network.
        context.getSystemService(WifiManager.class).setWifiEnabled(false);
        NetworkBearer bearer = new NetworkBearer(context, null, new BearerInfo(context, 1, "\"PTT\"", 0));

        assertFalse(bearer.requestNetwork());
    }
}
