/*
 * Wraps the platform LocationManager, taken from the app's component graph, and sends its updates
 * to the given listener. Construction checks the location mode and requests updates at once; start
 * asks again and stop removes the listener. requestUpdates picks GPS, then network, then passive,
 * and getLastLocation reads from whichever provider it last picked. checkLocationMode posts a
 * LocationModeEvent on the default EventBus whenever the mode is neither high accuracy nor sensors
 * only.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import app.attachment.AppLog;
import app.di.component.AppComponent;
import app.di.component.AppGraph;

import com.dornefen.ptt.DornefenPushToTalk;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;

/**
 * Provides location updates using the LocationManager and
 * forwards them to the given LocationListener.
 *
 */
public final class LocationAggregator implements LocationProvider {

    /**
     * Carries no data; its arrival alone tells subscribers the mode is neither high accuracy nor
     * sensors only.
     */
    public static final class LocationModeEvent {
    }

    public final Context context;
    public final LocationListener locationListener;
    public final LocationSettings locationSettings;

    public final LocationManager locationManager;
    /**
     * Starts as GPS and changes only when requestUpdates passes its permission check.
     */
    public String provider;

    public static final String TAG = LocationAggregator.class.getSimpleName();

    public LocationAggregator(Context context, LocationListener locationListener, LocationSettings locationSettings) {
        this.context = context;
        this.locationListener = locationListener;
        this.locationSettings = locationSettings;
        this.provider = LocationManager.GPS_PROVIDER;

        // Read locationManager property from global service locator
        AppComponent component = DornefenPushToTalk.getAppComponent();
        // The component must be an AppGraph; the cast fails otherwise.
        this.locationManager = ((AppGraph) component).locationManagerProvider.get();

        checkLocationMode();
        requestUpdates();
    }

    @Override // LocationProvider
    public void start() {
        requestUpdates();
    }

    @Override // LocationProvider
    public void stop() {
        AppLog.logInfo(TAG, "Received request to stop location updates");
        if (this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
    }

    @Override // LocationProvider
    public Location getLastLocation() {
        checkLocationMode();
        // Returns null unless either permission is granted. The provider is whichever one
        // requestUpdates chose last, or GPS if it never got past its check.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            return this.locationManager.getLastKnownLocation(this.provider);
        }
        return null;
    }

    /**
     * On KitKat and later the mode is read from LOCATION_MODE, and a missing setting leaves 0,
     * which posts the event. Earlier versions derive it from the allowed-providers list:
     * "gps,network" gives high accuracy, "gps" sensors only and "network" battery saving, which
     * also posts.
     */
    public final void checkLocationMode() {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (locationProviders.length() != 0) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                }
            }
        }
        // High accuracy and sensors only both include GPS; every other mode, including off, posts
        // the event.
        switch (locationMode) {
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                break;

            default:
                EventBus.getDefault().post(new LocationModeEvent());
                break;
        }
    }

    /**
     * Without either location permission nothing is requested and provider keeps its value.
     * Otherwise the first enabled of GPS and network is used, falling back to passive, which only
     * receives fixes that other requests produce.
     */
    public final void requestUpdates() {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.provider = LocationManager.GPS_PROVIDER;
            } else if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                this.provider = LocationManager.NETWORK_PROVIDER;
            } else {
                this.provider = LocationManager.PASSIVE_PROVIDER;
            }

            // Minimum distance and time between updates come from LocationSettings; getLowPriority
            // is only logged.
            float distance = this.locationSettings.getDisplacement();
            long interval = this.locationSettings.getIntervalMillis();

            AppLog.logInfo(TAG, "Setting up " + this.locationSettings.getLowPriority()
                    + " profile " + "with interval " + interval + " and distance " + distance);

            this.locationManager.requestLocationUpdates(this.provider, interval, distance, this.locationListener);
        }
    }
}
