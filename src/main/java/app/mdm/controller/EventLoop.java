/*
 * Sends stored device records over the native connection, at most one outstanding per kind. run()
 * first caches the shared watch-log record and waits a fixed delay, then loops. In each pass, if a
 * pttp handle is attached and its service reports a connection, it reads each table and sends the
 * first row of any kind whose sent flag is clear, setting that flag. It then blocks on
 * MdmController.lock until signal() is called. DeleteOnSuccess and SendFailure clear the flags and
 * InsertLocation adds rows, and each of them then signals so that a new pass runs.
 */
package app.mdm.controller;

import android.location.Location;
import android.os.HandlerThread;
import android.util.Log;

import app.audio.NativeHandle;
import app.sensor.entity.Battery;
import app.sensor.entity.Connectivity;
import app.sensor.entity.Gps;
import app.sensor.entity.LocationRecord;
import app.sensor.entity.Power;
import app.attachment.AppLog;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpSipService;
import com.dornefen.ptt.pttp;

import java.util.List;
import ext.location.LocationUtils;

public final class EventLoop implements Runnable {

    /**
     * Supplies the database, the pttp handle, the running flag, the handler thread and the
     * per-kind sent flags.
     */
    public final MdmController controller;

    @Override
    public final void run() {
        this.databaseState();

        try {
            // Wait two minutes before processing events.
            Thread.sleep(120000L);
        } catch (Exception error) {
            // start() posts this runnable onto controller.thread, so interrupting that thread sets
            // again the interrupt status that the sleep cleared. The while check below then sees
            // it and the loop never starts. Other exceptions are only logged.
            if (error instanceof InterruptedException) {
                HandlerThread handlerThread = controller.thread;
                if (handlerThread != null) {
                    handlerThread.interrupt();
                }
            }

            AppLog.log(Log.ERROR, MdmController.TAG, "Error: " + error.getMessage(), error);
        }

        // Ends when the thread is interrupted (Thread.interrupted() also clears that status) or
        // when stop() sets running to false. stop() also interrupts the thread, which can end the
        // wait below.
        while(!Thread.interrupted() && this.controller.running) {
            try {
                pttp pttp;
                // With no pttp handle attached nothing is sent, but the pass still goes on to wait
                // for a signal.
                if ((pttp = this.controller.pttp) != null) {
                    MdmController.getDatabase(controller).runInTransaction(new Runnable() {
                        @Override
                        public final void run() {
                            PttpSipService sipService = pttp.pttp_sip_service_get_instance();

                            // When not connected the pass sends nothing; rows stay stored and
                            // flags unchanged until a later signal, such as notifyConnected(),
                            // starts another pass.
                            if (PttpModuleJNI.PttpSipService_isConnected(sipService.swigCPtr, sipService)) {
                                // Gather the items to be sent; only the first pending record of each kind is sent.

                                // === CONNECTIONS
                                List connections = MdmController.getDatabase(controller)
                                        .connectivityDao()
                                        .getAll();
                                if (!connections.isEmpty()) {
                                    // A set flag means a record of this kind still awaits
                                    // DeleteOnSuccess or SendFailure. Example: with three
                                    // connectivity rows and the flag clear, only the first is sent
                                    // and the flag is set; the other two wait for later passes.
                                    if (!controller.connectivitySent) {
                                        controller.connectivitySent = true;

                                        Connectivity log = (Connectivity)connections.get(0);
                                        // Passes the stored fields, the row id and the stored
                                        // date, not the current time.
                                        PttpModuleJNI.pttp_historic_network_event(NativeHandle.getCPtr(pttp.handle), log.type, log.status, log.id, true, log.date);

                                        AppLog.logInfo(MdmController.TAG, "sent " + log + " to libpttp");
                                    }
                                }

                                // === GPS
                                List gps = MdmController.getDatabase(controller)
                                        .gpsDao()
                                        .getAll();
                                if (!gps.isEmpty()) {
                                    if (!controller.gpsSent) {
                                        controller.gpsSent = true;

                                        Gps log = (Gps)gps.get(0);
                                        PttpModuleJNI.pttp_historic_gps_event(NativeHandle.getCPtr(pttp.handle), log.status, log.id, true, log.date);

                                        AppLog.logInfo(MdmController.TAG, "sent " + log + " to libpttp");
                                    }
                                }

                                // === BATTERIES
                                List batteries = MdmController.getDatabase(controller)
                                        .batteryDao()
                                        .getAll();
                                if (!batteries.isEmpty()) {
                                    if (!controller.batterySent) {
                                        controller.batterySent = true;

                                        Battery log = (Battery)batteries.get(0);
                                        PttpModuleJNI.pttp_historic_battery_event(NativeHandle.getCPtr(pttp.handle), log.level, log.id, true, log.date);

                                        AppLog.logInfo(MdmController.TAG, "sent " + log + " to libpttp");
                                    }
                                }

                                // === POWER
                                List power = MdmController.getDatabase(controller)
                                        .powerDao()
                                        .getAll();
                                if (!power.isEmpty()) {
                                    if (!controller.powerSent) {
                                        controller.powerSent = true;

                                        Power log = (Power)power.get(0);
                                        PttpModuleJNI.pttp_historic_power_event(NativeHandle.getCPtr(pttp.handle), log.type, log.id, true, log.date);

                                        AppLog.logInfo(MdmController.TAG, "sent " + log + " to libpttp");
                                    }
                                }

                                // === LOCATION
                                List locations = MdmController.getDatabase(controller)
                                        .locationDao()
                                        .getAll();
                                if (!locations.isEmpty()) {
                                    if (!controller.locationSent) {
                                        controller.locationSent = true;

                                        LocationRecord log = (LocationRecord)locations.get(0);
                                        // The stored latitude, longitude, accuracy and time are
                                        // copied into a platform Location because
                                        // LocationUtils.toPresenceLocation converts from that
                                        // type.
                                        Location location = new Location("");
                                        location.setLatitude(log.latitude);
                                        location.setLongitude(log.longitude);
                                        location.setAccuracy(log.accuracy);
                                        location.setTime(log.date);
                                        PttpPresenceLocation pttpLocation = LocationUtils.toPresenceLocation(location);
                                        // Both the native pointer and the Java wrapper of the
                                        // converted location are passed, then the row id and
                                        // stored date as for the other kinds.
                                        PttpModuleJNI.pttp_historic_location_event(NativeHandle.getCPtr(pttp.handle), PttpPresenceLocation.getCPtr(pttpLocation), pttpLocation, log.id, true, log.date);

                                        AppLog.logInfo(MdmController.TAG, "sent " + log + " to libpttp");
                                    }
                                }
                            }
                        }
                    });
                }

                // Suspend the loop until signalled.
                synchronized(MdmController.lock) {
                    // wait() releases lock while blocked. A signal given while this pass ran is
                    // kept in signalled, so the loop then runs another pass at once. Any wakeup
                    // just runs another pass, which resends nothing because the flags are still set.
                    while (!MdmController.signalled) {
                        MdmController.lock.wait();
                    }
                    // Cleared before the next pass, so a signal that arrives during that pass sets
                    // it again and causes one more pass. Several signals before waking collapse
                    // into one pass.
                    MdmController.signalled = false;
                    AppLog.logDebug(MdmController.TAG, "event received");
                }
            }
            catch (Exception error) {
                // An interrupt during the wait interrupts controller.thread again, so the loop
                // condition sees it and exits. Other errors are logged and the next pass starts at
                // once.
                if (error instanceof InterruptedException) {
                    HandlerThread handlerThread = controller.thread;
                    if (handlerThread != null) {
                        handlerThread.interrupt();
                    }
                }

                AppLog.log(Log.ERROR, MdmController.TAG, "Error: " + error.getMessage(), error);
            }
        }

    }

    /**
     * Loads the watch-log row with id 0 into the static MdmController.sharedRecord only if nothing
     * is cached yet, so later loop starts reuse it. If the lookup returns null, the next call
     * tries again.
     */
    private void databaseState() {

        MdmController.getDatabase(controller).runInTransaction(new Runnable() {
            @Override
            public final void run() {
                if (MdmController.sharedRecord == null) {
                    MdmController.sharedRecord = MdmController.getDatabase(controller).watchLogDao().findById(0);
                }
            }
        });

    }

    public EventLoop(MdmController controller) {
        this.controller = controller;
    }
}
