/*
 * Drives GoogleLocationAggregator with its two clients swapped for dynamic proxies. The test
 * starts it and idles the main looper, then reads the recorded LocationRequest. Finally it feeds a
 * two-location result through the aggregator's callback to see which fix reaches the listener and
 * becomes the last location.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Play services do not run here: the aggregator's settings and fused clients are replaced by
 * recorders that pass the settings check and keep what is asked of them.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLocationAggregatorTest {
    /**
     * Argument arrays of each requestLocationUpdates call, in call order; the LocationRequest is
     * element 0.
     */
    private final List<Object[]> requests = new ArrayList<>();
    /**
     * Every location that reaches the test's LocationListener, in order.
     */
    private final List<Location> fixes = new ArrayList<>();

    /**
     * Builds a proxy for an interface. checkLocationSettings answers with an already-completed
     * task holding null, whose listeners run on the main looper. requestLocationUpdates calls have
     * their arguments recorded. Every other call returns null.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("checkLocationSettings")) return Tasks.forResult(null);
            if (method.getName().equals("requestLocationUpdates")) requests.add(args);
            return null;
        });
    }

    @Test
    public void updatesAreRequestedEvery90sAtLeast2sApartAfter200mWithHighAccuracyAndReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleLocationAggregator aggregator = new GoogleLocationAggregator(app, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }
        }, new LocationSettings(null));
        // Swapped after construction but before start, so start already talks to the proxies.
        aggregator.settingsClient = recorder(SettingsClient.class);
        aggregator.fusedClient = recorder(FusedLocationProviderClient.class);
        aggregator.start();
        // Runs pending main-looper work, such as the settings task's listeners, so that anything
        // start queued has finished before requests is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Values are in milliseconds and metres: 90000 is 90 s, 2000 is 2 s, and 200.0 is 200 m.
        LocationRequest request = (LocationRequest) requests.get(0)[0];
        assertEquals(90000L, request.getInterval());
        assertEquals(2000L, request.getFastestInterval());
        assertEquals(200.0F, request.getSmallestDisplacement(), 0.0F);
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getPriority());

        Location first = new Location("fused");
        Location last = new Location("fused");
        // A batch of two: only the last location, which LocationResult treats as the newest,
        // reaches the listener, so fixes holds one entry rather than two.
        aggregator.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(first, last)));
        assertEquals(Arrays.asList(last), fixes);
        // assertSame demands the very object that was delivered, not an equal copy.
        assertSame(last, aggregator.getLastLocation());
    }
}
