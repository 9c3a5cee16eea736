package app.audio;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import app.attachment.AppLog;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

/**
 * Wraps the fused location client. Construction and every start() rebuild the location request and
 * the settings request, then check settings; updates are registered only after that check
 * succeeds.
 */
public final class GoogleLocationAggregator implements LocationProvider {
    public final LocationListener listener;

    public final LocationSettings locationSettings;

    public b.f.a.b.h.a fusedClient;

    public b.f.a.b.h.h_2 settingsClient;

    public b.f.a.b.h.d_2 settingsRequest;

    public LocationRequest locationRequest;

    public b.f.a.b.h.b_2 locationCallback;

    public Location lastLocation;

    public final Context context;

    /**
     * All three clients and the callback are created here, so stop() and a later start() reuse the
     * same callback instance.
     */
    public GoogleLocationAggregator(Context context, LocationListener locationListener, LocationSettings locationSettings)
    {
        this.context = context;
        this.listener = locationListener;
        this.locationSettings = locationSettings;
        b.f.a.b.d.l.a.g_2<b.f.a.b.g.d.q> api = b.f.a.b.h.c.a;
        this.fusedClient = new b.f.a.b.h.a(context);
        this.settingsClient = new b.f.a.b.h.h_2(context);
        // The callback keeps a reference to this object and writes lastLocation and notifies
        // listener on each update.
        this.locationCallback = (b.f.a.b.h.b_2)(new LocationUpdateCallback(this));
        // Order matters: buildSettingsRequest reads locationRequest, and checkLocationSettings
        // sends settingsRequest. Reordering would send a stale or null request.
        this.buildLocationRequest();
        this.buildSettingsRequest();
        this.checkLocationSettings();
    }

    @Override
    public void start() {

        // Rebuilding on each start picks up changed interval and displacement values from
        // locationSettings.
        this.buildLocationRequest();
        this.buildSettingsRequest();
        this.checkLocationSettings();
    }

    @Override
    public void stop() {
        AppLog.info(TAG, "Received request to stop location updates");
        b.f.a.b.d.l.c client = this.fusedClient;
        if (client != null) {
            b.f.a.b.h.b_2 listener = this.locationCallback;
            String listenerKey = b.f.a.b.h.b_2.class.getSimpleName();
            b.f.a.b.c.a.j(listener, "Listener must not be null");
            b.f.a.b.c.a.j(listenerKey, "Listener type must not be null");
            b.f.a.b.c.a.g(listenerKey, "Listener type must not be empty");
            b.f.a.b.d.l.k.i_2.a holder = new b.f.a.b.d.l.k.i_2.a<>(listener, listenerKey);
            b.f.a.b.c.a.j(holder, "Listener key cannot be null.");
            b.f.a.b.d.l.k.e_2 apiCore = client.h;
            apiCore.getClass();
            b.f.a.b.l.h_2 unregTask = new b.f.a.b.l.h_2<>();
            b.f.a.b.d.l.k.k0 removeRequest = new b.f.a.b.d.l.k.k0(holder, unregTask);
            Handler handler = apiCore.n;
            // The removal is only posted to the client's handler, so it finishes after stop()
            // returns. An update already in flight can still reach the callback.
            handler.sendMessage(handler.obtainMessage(13, new b.f.a.b.d.l.k.x(removeRequest, apiCore.j.get(), client)));
            unregTask.a_4.d(new b.f.a.b.d.l.k.e0());
        }
    }

    @Override
    public Location getLastLocation() {

        return this.lastLocation;
    }
    public final void buildSettingsRequest() {

        LocationRequest request = this.locationRequest;
        if (request != null) {
            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(request);
            // The settings request always holds exactly one location request. It stays unset if
            // locationRequest is null.
            this.settingsRequest = new b.f.a.b.h.d_2(requests, false, false, null);
        }

    }

    public final void buildLocationRequest() {
        this.locationRequest = new LocationRequest();
        LocationRequest intervalRequest = this.locationRequest;
        if (intervalRequest != null) {
            // update interval; the fastest interval follows it unless set explicitly
            long interval = this.locationSettings.getIntervalMillis();
            LocationRequest.q(interval);
            intervalRequest.f = interval;
            // On a freshly created request this branch runs, e.g. a 90000 ms interval gives 15000
            // ms. The next block then fixes the fastest interval at 2000 ms anyway.
            if (!intervalRequest.h) {
                double intervalValue = interval;
                intervalRequest.g = (long) (intervalValue / 6.0);
            }
        }

        LocationRequest fastestRequest = this.locationRequest;
        if (fastestRequest != null) {
            // explicit fastest interval
            LocationRequest.q(2000L);
            // Marking it explicit stops later interval changes from recomputing the fastest
            // interval.
            fastestRequest.h = true;
            fastestRequest.g = 2000L;
        }

        LocationRequest displacementRequest = this.locationRequest;
        if (displacementRequest != null) {
            float displacement = this.locationSettings.getDisplacement();
            // Zero is accepted. A negative setting throws out of the constructor or start().
            if (displacement < 0.0F) {
                throw new IllegalArgumentException("invalid displacement: " + displacement);
            }
            displacementRequest.k = displacement;
        }

        LocationRequest priorityRequest = this.locationRequest;
        if (priorityRequest != null) {
            priorityRequest.e = 100;
        }

    }

    public final void checkLocationSettings() {
        AppLog.info(TAG, "Setting up " + this.locationSettings.getLowPriority() + " profile with " + this.locationRequest);
        // getLastLocation() returns null after every reconfiguration until the callback delivers a
        // new fix.
        this.lastLocation = null;
        b.f.a.b.l.a0 task = null;
        b.f.a.b.d.l.c settingsApiClient = this.settingsClient;
        if (settingsApiClient != null) {
            b.f.a.b.h.d_2 request = this.settingsRequest;
            b.f.a.b.g.d.x settingsApi = b.f.a.b.h.c.d;
            b.f.a.b.d.l.d_2 apiClient = settingsApiClient.g;
            settingsApi.getClass();
            // The settings check result is adapted into a task so success and failure listeners
            // can be attached below.
            BasePendingResult result = apiClient.a(new b.f.a.b.g.d.y(apiClient, request));
            b.f.a.b.h.e_2 response = new b.f.a.b.h.e_2();
            b.f.a.b.d.m.a0 converter = new b.f.a.b.d.m.a0(response);
            b.f.a.b.d.m.p.b_2 transformer = b.f.a.b.d.m.p.a;
            b.f.a.b.l.h_2 taskSource = new b.f.a.b.l.h_2<>();
            result.a(new b.f.a.b.d.m.z(result, taskSource, converter, transformer));
            task = taskSource.a_4;
        }

        if (task != null) {
           b.f.a.b.l.d_2 successListener = new b.f.a.b.l.d_2()
            {
                @Override
                public void d(Object result) {
                    b.f.a.b.h.e_2 response = (b.f.a.b.h.e_2) result;
                    // Updates are registered only if fine or coarse permission is granted. Without
                    // either, nothing is registered and no SettingsResultEvent is posted.
                    if (e.h.e.a.a(GoogleLocationAggregator.this.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || e.h.e.a.a(GoogleLocationAggregator.this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                       GoogleLocationAggregator aggregator = GoogleLocationAggregator.this;
                       b.f.a.b.h.a fusedClient = aggregator.fusedClient;
                            if (fusedClient != null) {
                                LocationRequest locationRequest = aggregator.locationRequest;
                                b.f.a.b.h.b_2 callback = aggregator.locationCallback;
                                // Updates are delivered on the current thread's looper. If this
                                // thread has none, the check below throws.
                                Looper looper = Looper.myLooper();
                                b.f.a.b.g.d.t request = new b.f.a.b.g.d.t(locationRequest, b.f.a.b.g.d.t.e, null, false, false, false, null);

                                if (looper == null) {
                                    b.f.a.b.c.a.l(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
                                     looper = Looper.myLooper();
                                }

                                // This key must match the one built in stop(), or unregistering
                                // will miss this registration.
                                String listenerType = b.f.a.b.h.b_2.class.getSimpleName();
                                b.f.a.b.c.a.j(callback, "Listener must not be null");
                                b.f.a.b.c.a.j(looper, "Looper must not be null");
                                b.f.a.b.c.a.j(listenerType, "Listener type must not be null");
                                b.f.a.b.d.l.k.i_2 holder = new b.f.a.b.d.l.k.i_2<>(looper, callback, listenerType);

                                b.f.a.b.h.v registration = new b.f.a.b.h.v(holder, request, holder);
                                b.f.a.b.d.l.k.i_2.a listenerKey = holder.c;
                                b.f.a.b.h.w unregistration = new b.f.a.b.h.w(fusedClient, listenerKey);
                                b.f.a.b.c.a.j(listenerKey, "Listener has already been released.");
                                b.f.a.b.c.a.j(listenerKey, "Listener has already been released.");
                                b.f.a.b.c.a.c(holder.c.equals(listenerKey), "Listener registration and unregistration methods must be constructed with the same ListenerHolder.");
                                b.f.a.b.d.l.k.e_2 apiCore = fusedClient.h;
                                apiCore.getClass();
                                b.f.a.b.l.h_2<Void> uniTaskSource = new b.f.a.b.l.h_2<>();
                                b.f.a.b.d.l.k.j_2 registrationMethod = (b.f.a.b.d.l.k.j_2) registration;
                                b.f.a.b.d.l.k.k_2 unregistrationMethod = (b.f.a.b.d.l.k.k_2) unregistration;
                                b.f.a.b.d.l.k.y taskRegistration = new b.f.a.b.d.l.k.y(registrationMethod, unregistrationMethod);
                                b.f.a.b.d.l.k.j0 registerRequest = new b.f.a.b.d.l.k.j0(taskRegistration, uniTaskSource);
                                Handler handler = apiCore.n;
                                // Registration is posted asynchronously; its completion task is
                                // not observed here.
                                handler.sendMessage(handler.obtainMessage(8, new b.f.a.b.d.l.k.x(registerRequest, apiCore.j.get(), fusedClient)));
                            }

                        // Posted once registration has been queued, not once it has completed.
                        SettingsResultEvent resultEvent = new SettingsResultEvent(true);

                        m.a.a.c.b().f(resultEvent);
                    }
                }
            };
            task.c(b.f.a.b.l.i_2.a, successListener);
            // One shared stateless instance handles failures for every aggregator.
            SettingsFailureListener failureListener = SettingsFailureListener.INativeMemory;
            task.b(b.f.a.b.l.i_2.a, failureListener);
        }

    }

    /**
     * Carries the failure object so a subscriber can start the settings resolution.
     */
    public static final class ResolutionEvent {
        public final b.f.a.b.d.l.g_2 resolution;

        public ResolutionEvent(b.f.a.b.d.l.g_2 resolution) {
            this.resolution = resolution;
        }
    }
    public static final class SettingsResultEvent {
        public final boolean resolved;

        public SettingsResultEvent(boolean resolved) {
            this.resolved = resolved;
        }

        public final boolean getResolved() {
            return this.resolved;
        }
    }

    /**
     * Maps the failure status to events. Status 6 posts resolved=true and then a ResolutionEvent.
     * Status 8502 posts resolved=false, and the user must fix it in Settings. Any other status
     * posts resolved=true.
     */
    public static final class SettingsFailureListener implements b.f.a.b.l.c {
        public static final SettingsFailureListener INativeMemory = new SettingsFailureListener();

        @Override
        public final void c(Exception e) {
            // Any exception that is not of this type throws ClassCastException here.
            int statusCode = ((b.f.a.b.d.l.b_2) e).e.j;
            if (statusCode != 6) {
                if (statusCode != 8502) {
                    m.a.a.c.b().f(new SettingsResultEvent(true));
                    return;
                }

                AppLog.warn(GoogleLocationAggregator.TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                SettingsResultEvent inadequateEvent = new SettingsResultEvent(false);
                m.a.a.c.b().f(inadequateEvent);
                return;
            }
            AppLog.warn(GoogleLocationAggregator.TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
            SettingsResultEvent upgradeEvent = new SettingsResultEvent(true);
            m.a.a.c.b().f(upgradeEvent);
            try {
                if (false) {
                    throw (IntentSender.SendIntentException) null;
                }
                b.f.a.b.d.l.g_2 resolvable = (b.f.a.b.d.l.g_2) e;
                ResolutionEvent resolutionEvent = new ResolutionEvent(resolvable);
                m.a.a.c.b().f(resolutionEvent);
            } catch (IntentSender.SendIntentException sendException) {
                AppLog.error(GoogleLocationAggregator.TAG, "PendingIntent unable to execute request.");
            }
        }
    }
    public static final String TAG;

    static {
        String simpleName = GoogleLocationAggregator.class.getSimpleName();

        TAG = simpleName;
    }
}
