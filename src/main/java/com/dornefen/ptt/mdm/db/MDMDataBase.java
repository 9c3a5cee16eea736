/*
 * Declares a Room database at schema version 1 over six entity tables, with one abstract accessor
 * per table. The concrete subclass MDMDataBase_Impl creates and checks the tables and builds each
 * DAO on first request.
 */
package com.dornefen.ptt.mdm.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.sensor.dao.BatteryDao;
import app.sensor.dao.ConnectivityDao;
import app.sensor.dao.GpsDao;
import app.sensor.dao.LocationDao;
import app.sensor.dao.PowerDao;
import app.sensor.dao.WatchLogDao;
import app.sensor.entity.Battery;
import app.sensor.entity.Connectivity;
import app.sensor.entity.Gps;
import app.sensor.entity.LocationRecord;
import app.sensor.entity.Power;
import app.sensor.entity.WatchLog;

/**
 * Room database of the MDM records waiting to be sent. MDMDataBase_Impl is Room's generated
 * implementation.
 */
@Database(entities = {LocationRecord.class, Battery.class, Power.class, Gps.class, Connectivity.class, WatchLog.class}, version = 1, exportSchema = false)
public abstract class MDMDataBase extends RoomDatabase {
    // Callers reach the tables only through these accessors. The subclass returns the same DAO
    // object on every call for a given database instance.
    public abstract LocationDao locationDao();

    public abstract BatteryDao batteryDao();

    public abstract PowerDao powerDao();

    public abstract GpsDao gpsDao();

    public abstract ConnectivityDao connectivityDao();

    public abstract WatchLogDao watchLogDao();
}
