package app.audio;

import android.location.Location;
import android.location.LocationListener;

import b.f.a.b.h.b_2;

import com.google.android.gms.location.LocationResult;

import java.util.List;

/**
 * Forwards fused location results to the aggregator's listener.
 */
public final class LocationUpdateCallback extends b_2 {

    @Override
    public void a(LocationResult result) {
        if (result != null) {
            Location location = null;
            // Uses the last location in the batch. An empty batch sets lastLocation to null and
            // notifies the listener with null. A null result is ignored.
            if (result.f.size() != 0) {
                List<Location> locations = result.f;
                location = locations.get(locations.size() - 1);
            }

            this.aggregator.lastLocation = location;
            LocationListener locationListener = this.aggregator.listener;
            locationListener.onLocationChanged(location);
        }
    }

    public final GoogleLocationAggregator aggregator;
    public LocationUpdateCallback(GoogleLocationAggregator aggregator) {
        super();
        this.aggregator = aggregator;
    }
}
