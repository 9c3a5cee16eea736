/*
 * Delivers device locations from the Google Play services fused location provider to a
 * LocationListener. Each setup pass, run once by the constructor and again by start(), rebuilds
 * the LocationRequest from LocationSettings, wraps it in a settings request and checks it. Only a
 * successful check with a location permission granted registers LocationUpdateCallback, which
 * stores each fix in lastLocation and forwards it. Results of the check go out on the default
 * EventBus as SettingsResultEvent or ResolutionEvent. stop() unregisters the callback, and the
 * same callback object is reused across passes.
 */
package app.audio;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import app.attachment.AppLog;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class GoogleLocationAggregator implements LocationProvider {
    /**
     * Receives every fix from LocationUpdateCallback, including null when a result holds no
     * locations.
     */
    public final LocationListener listener;

    public final LocationSettings locationSettings;

    public FusedLocationProviderClient fusedClient;

    public SettingsClient settingsClient;

    public LocationSettingsRequest settingsRequest;

    public LocationRequest locationRequest;

    public LocationCallback locationCallback;

    /**
     * Newest fix from the latest result; each settings check resets it to null, so getLastLocation
     * returns null until a new result arrives after a restart.
     */
    public Location lastLocation;

    public final Context context;

    /**
     * The order matters: the settings request is built from locationRequest and the check needs
     * both, so construction alone starts the check that, on success, registers for updates; no
     * start() call is needed for the first run.
     */
    public GoogleLocationAggregator(Context context, LocationListener locationListener, LocationSettings locationSettings)
    {
        this.context = context;
        this.listener = locationListener;
        this.locationSettings = locationSettings;
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        this.settingsClient = LocationServices.getSettingsClient(context);
        this.locationCallback = new LocationUpdateCallback(this);
        this.buildLocationRequest();
        this.buildSettingsRequest();
        this.checkLocationSettings();
    }

    /**
     * Rebuilds both requests from the current LocationSettings, so a changed interval or
     * displacement is picked up, then repeats the check that registers the callback.
     */
    @Override
    public void start() {

        this.buildLocationRequest();
        this.buildSettingsRequest();
        this.checkLocationSettings();
    }

    @Override
    public void stop() {
        AppLog.info(TAG, "Received request to stop location updates");
        FusedLocationProviderClient client = this.fusedClient;
        if (client != null) {
            // The removal finishes after stop() returns. An update already in flight can still
            // reach the callback.
            client.removeLocationUpdates(this.locationCallback);
        }
    }

    /**
     * Null before the first result, after each settings check, or when the latest result carried
     * no locations.
     */
    @Override
    public Location getLastLocation() {

        return this.lastLocation;
    }
    /**
     * Needs buildLocationRequest to have run first; without a locationRequest the previous
     * settingsRequest is left as it was, which is null on the first pass.
     */
    public final void buildSettingsRequest() {

        LocationRequest request = this.locationRequest;
        if (request != null) {
            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(request);
            this.settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        }

    }

    /**
     * Builds a fresh request on every call, so nothing from an earlier pass survives. Example: a
     * stored interval value of 30 gives 30 * 1000 = 30000 ms, with the smallest displacement in
     * metres taken from LocationSettings.
     */
    public final void buildLocationRequest() {
        this.locationRequest = new LocationRequest();
        LocationRequest intervalRequest = this.locationRequest;
        if (intervalRequest != null) {
            // update interval; the fastest interval follows it unless set explicitly
            long interval = this.locationSettings.getIntervalMillis();
            intervalRequest.setInterval(interval);
        }

        LocationRequest fastestRequest = this.locationRequest;
        // The fastest interval lets updates arrive as often as every 2000 ms when other requests
        // produce them, even if the regular interval is longer.
        if (fastestRequest != null) {
            // explicit fastest interval
            fastestRequest.setFastestInterval(2000L);
        }

        LocationRequest displacementRequest = this.locationRequest;
        if (displacementRequest != null) {
            float displacement = this.locationSettings.getDisplacement();
            displacementRequest.setSmallestDisplacement(displacement);
        }

        LocationRequest priorityRequest = this.locationRequest;
        if (priorityRequest != null) {
            // High accuracy asks the provider for the most precise source available.
            priorityRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

    }

    /**
     * The profile name in the log comes from getLowPriority, while the request priority set above
     * is always high accuracy.
     */
    public final void checkLocationSettings() {
        AppLog.info(TAG, "Setting up " + this.locationSettings.getLowPriority() + " profile with " + this.locationRequest);
        // Cleared before the check so that a fix from an earlier configuration is not reported as
        // current.
        this.lastLocation = null;
        Task<LocationSettingsResponse> task = null;
        SettingsClient settingsApiClient = this.settingsClient;
        // With no settings client there is no task, so neither listener is attached and no event
        // is posted.
        if (settingsApiClient != null) {
            task = settingsApiClient.checkLocationSettings(this.settingsRequest);
        }

        if (task != null) {
           OnSuccessListener<LocationSettingsResponse> successListener = new OnSuccessListener<LocationSettingsResponse>()
            {
                @Override
                public void onSuccess(LocationSettingsResponse response) {
                    // Either fine or coarse permission is enough; with neither granted, no updates
                    // are requested and no SettingsResultEvent is posted for that run.
                    if (ContextCompat.checkSelfPermission(GoogleLocationAggregator.this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(GoogleLocationAggregator.this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                       GoogleLocationAggregator aggregator = GoogleLocationAggregator.this;
                       FusedLocationProviderClient fusedClient = aggregator.fusedClient;
                            if (fusedClient != null) {
                                LocationRequest locationRequest = aggregator.locationRequest;
                                LocationCallback callback = aggregator.locationCallback;
                                // Updates are delivered on the current thread's looper. If this
                                // thread has none, requestLocationUpdates throws.
                                Looper looper = Looper.myLooper();
                                // Registration is asynchronous; its completion task is not
                                // observed here.
                                fusedClient.requestLocationUpdates(locationRequest, callback, looper);
                            }

                        // Posted after the update request is made, and also when fusedClient is
                        // null.
                        SettingsResultEvent resultEvent = new SettingsResultEvent(true);

                        EventBus.getDefault().post(resultEvent);
                    }
                }
            };
            task.addOnSuccessListener(successListener);
            // A single shared instance with no state serves every check.
            SettingsFailureListener failureListener = SettingsFailureListener.INSTANCE;
            task.addOnFailureListener(failureListener);
        }

    }

    /**
     * Carries the exception whose resolution a subscriber can start, for example through its
     * startResolutionForResult.
     */
    public static final class ResolutionEvent {
        public final ResolvableApiException resolution;

        public ResolutionEvent(ResolvableApiException resolution) {
            this.resolution = resolution;
        }
    }
    /**
     * Tells subscribers whether the location settings check can be satisfied; false comes only
     * from SETTINGS_CHANGE_UNAVAILABLE.
     */
    public static final class SettingsResultEvent {
        public final boolean resolved;

        public SettingsResultEvent(boolean resolved) {
            this.resolved = resolved;
        }

        public final boolean getResolved() {
            return this.resolved;
        }
    }

    public static final class SettingsFailureListener implements OnFailureListener {
        public static final SettingsFailureListener INSTANCE = new SettingsFailureListener();

        /**
         * Every failure is cast to ApiException without a check. RESOLUTION_REQUIRED posts true
         * and then a ResolutionEvent, SETTINGS_CHANGE_UNAVAILABLE logs a warning and posts false,
         * and any other code posts true without logging.
         */
        @Override
        public final void onFailure(Exception e) {
            int statusCode = ((ApiException) e).getStatusCode();
            if (statusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                if (statusCode != LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                    EventBus.getDefault().post(new SettingsResultEvent(true));
                    return;
                }

                AppLog.warn(GoogleLocationAggregator.TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                SettingsResultEvent inadequateEvent = new SettingsResultEvent(false);
                EventBus.getDefault().post(inadequateEvent);
                return;
            }
            AppLog.warn(GoogleLocationAggregator.TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
            // The true result is posted before the ResolutionEvent.
            SettingsResultEvent upgradeEvent = new SettingsResultEvent(true);
            EventBus.getDefault().post(upgradeEvent);
            try {
                if (false) {
                    throw (IntentSender.SendIntentException) null;
                }
                // A RESOLUTION_REQUIRED failure from the settings client carries a
                // ResolvableApiException, which this cast relies on.
                ResolvableApiException resolvable = (ResolvableApiException) e;
                ResolutionEvent resolutionEvent = new ResolutionEvent(resolvable);
                EventBus.getDefault().post(resolutionEvent);
            } catch (IntentSender.SendIntentException sendException) {
                AppLog.error(GoogleLocationAggregator.TAG, "PendingIntent unable to execute request.");
            }
        }
    }
    public static final String TAG = GoogleLocationAggregator.class.getSimpleName();
}
