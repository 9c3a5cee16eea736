package app.audio;

import android.location.Location;

/**
 * This interface must be implemented by those objects
 * that provide location events to be consumed by
 * location listeners
 *
 */
public interface LocationProvider {

    /**
     * Start location updates
     */
    void start();

    /**
     * Stop location updates
     */
    void stop();

    /**
     * Returns the last known location
     *
     * @return the last known location, or null if location permissions are not granted
     */
    Location getLastLocation();
}
