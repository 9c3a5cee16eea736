/*
 * Checks LocationUtils' conversions between an Android Location and the engine's
 * PttpPresenceLocation, whose coordinates are integer millionths of a degree and whose radius is a
 * whole number.
 */
package ext.location;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    @Test
    public void aFixGoesToTheEngineInMillionthsOfADegree() {
        Location fix = new Location("gps");
        fix.setLatitude(48.5);
        fix.setLongitude(-9.25);
        fix.setAccuracy(12.4f);

        PttpPresenceLocation presence = LocationUtils.toPresenceLocation(fix);

        // 48.5 × 1,000,000 = 48500000 and -9.25 × 1,000,000 = -9250000; the sign is kept.
        assertEquals(48500000, presence.getLatitude());
        assertEquals(-9250000, presence.getLongitude());
        // An accuracy of 12.4 gives radius 12, with no fraction kept; the radius is read through
        // the JNI getter.
        assertEquals(12, PttpModuleJNI.PttpPresenceLocation_radius_get(presence.swigCPtr, presence));
    }

    @Test
    public void anEngineLocationComesBackInDegrees() {
        // 48500000 and -9250000 millionths are 48.5 and -9.25 degrees; radius 30 should become
        // accuracy 30.
        PttpPresenceLocation presence = new PttpPresenceLocation(PttpModuleJNI.new_PttpPresenceLocation__SWIG_1(48500000, -9250000, 30), true);

        Location location = LocationUtils.toLocation(presence);

        assertEquals(48.5, location.getLatitude(), 1e-9);
        assertEquals(-9.25, location.getLongitude(), 1e-9);
        assertEquals(30f, location.getAccuracy(), 0f);
    }
}
