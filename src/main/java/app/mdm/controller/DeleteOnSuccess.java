/*
 * Handles a confirmed send. Inside one database transaction it deletes the sent row of the given
 * kind, clears that kind's sent flag on the controller and signals the event loop. The type codes
 * match SendFailure and the loop's flags: 0 location, 1 battery, 2 power, 3 GPS, 4 connectivity.
 * Clearing the flag is what lets the loop send another stored record of that kind.
 */
package app.mdm.controller;

import app.sensor.dao.BatteryDao;
import app.sensor.dao.ConnectivityDao;
import app.sensor.dao.GpsDao;
import app.sensor.dao.LocationDao;
import app.sensor.dao.PowerDao;
import app.attachment.AppLog;

public final class DeleteOnSuccess implements Runnable {
    public final MdmController controller;
    public final int type;
    public final int id;

    @Override
    public final void run() {

        MdmController.getDatabase(controller).runInTransaction(new Runnable() {
            @Override
            public final void run() {
                String message = "send event " + type + " success, removing from db";
                AppLog.logInfo(MdmController.TAG, message);
                // Example: DeleteOnSuccess(controller, 1, 7) deletes battery row 7 and sets
                // batterySent to false, so the next loop pass may send another battery record.
                switch(type) {
                    case 0:
                        LocationDao locationDao = MdmController.getDatabase(controller).locationDao();
                        locationDao.delete(id);

                        controller.locationSent = false;
                        break;
                    case 1:
                        BatteryDao batteryDao = MdmController.getDatabase(controller).batteryDao();
                        batteryDao.delete(id);

                        controller.batterySent = false;
                        break;
                    case 2:
                        PowerDao powerDao = MdmController.getDatabase(controller).powerDao();
                        powerDao.delete(id);

                        controller.powerSent = false;
                        break;
                    case 3:
                        GpsDao gpsDao = MdmController.getDatabase(controller).gpsDao();
                        gpsDao.delete(id);

                        controller.gpsSent = false;
                        break;
                    case 4:
                        ConnectivityDao connectivityDao = MdmController.getDatabase(controller).connectivityDao();
                        connectivityDao.delete(id);

                        controller.connectivitySent = false;
                        break;
                    // An unknown type deletes nothing and changes no flag, though the loop is
                    // still signalled below.
                    default:
                        AppLog.logError(MdmController.TAG, "unknown type " + type + " event can't be delete");
                }

                // Wake up the event loop.
                MdmController.Companion.signal();
            }
        });

    }

    public DeleteOnSuccess(MdmController controller, int type, int id) {
        this.controller = controller;
        this.type = type;
        this.id = id;
    }
}
