/*
 * Inside one database transaction it copies the location's latitude, longitude, accuracy and time
 * into a new row, logs it and inserts it through the location DAO. It then signals the event loop,
 * so a waiting loop runs a pass and can send a pending location record.
 */
package app.mdm.controller;

import android.location.Location;

import app.sensor.dao.LocationDao;
import app.sensor.entity.LocationRecord;
import app.attachment.AppLog;

/**
 * Stores a platform Location as a LocationRecord row, then wakes the loop so the row can be sent.
 */
public final class InsertLocation implements Runnable {
    public final MdmController controller;
    public final Location location;

    @Override
    public final void run() {

        MdmController.getDatabase(controller).runInTransaction(new Runnable() {
            @Override
            public final void run() {
                // Only these four fields are stored; other Location data such as altitude or speed
                // is dropped.
                LocationRecord newLocation = new LocationRecord(
                        0,
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        location.getTime()
                );

                AppLog.logInfo(MdmController.TAG, "insert: " + newLocation);

                LocationDao dao = MdmController.getDatabase(controller).locationDao();
                dao.insert(newLocation);

                MdmController.Companion.signal();
            }
        });

    }

    public InsertLocation(MdmController controller, Location location) {
        this.controller = controller;
        this.location = location;
    }
}
