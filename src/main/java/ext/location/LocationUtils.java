package ext.location;

import android.location.Location;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;

/**
 * Converts between Android locations and the engine's presence locations, which hold latitude and
 * longitude in millionths of a degree and the accuracy radius in metres.
 */
public final class LocationUtils {
    public static PttpPresenceLocation toPresenceLocation(Location location) {
        int latitude = (int) Math.round(location.getLatitude() * 1E6);
        int longitude = (int) Math.round(location.getLongitude() * 1E6);
        int radius = Math.round(location.getAccuracy());
        return new PttpPresenceLocation(PttpModuleJNI.new_PttpPresenceLocation__SWIG_1(latitude, longitude, radius), true);
    }

    public static Location toLocation(PttpPresenceLocation presenceLocation) {
        Location location = new Location("");
        location.setLatitude(presenceLocation.getLatitude() / 1E6);
        location.setLongitude(presenceLocation.getLongitude() / 1E6);
        location.setAccuracy(PttpModuleJNI.PttpPresenceLocation_radius_get(presenceLocation.swigCPtr, presenceLocation));
        return location;
    }
}
