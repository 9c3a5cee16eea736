/*
 * Receives batched results from the fused location provider and hands the newest fix to the
 * GoogleLocationAggregator that registered it, storing it as lastLocation and passing it to the
 * aggregator's listener.
 */
package app.audio;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationUpdateCallback extends LocationCallback {

    @Override
    public void onLocationResult(LocationResult result) {
        if (result != null) {
            Location location = null;
            // Locations in a result run from oldest to newest, so the last one is kept; an empty
            // batch stores and forwards null.
            if (result.getLocations().size() != 0) {
                List<Location> locations = result.getLocations();
                location = locations.get(locations.size() - 1);
            }

            this.aggregator.lastLocation = location;
            this.aggregator.listener.onLocationChanged(location);
        }
    }

    public final GoogleLocationAggregator aggregator;
    public LocationUpdateCallback(GoogleLocationAggregator aggregator) {
        super();
        this.aggregator = aggregator;
    }
}
