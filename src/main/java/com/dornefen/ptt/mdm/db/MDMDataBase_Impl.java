/*
 * Implements the SQLite side of MDMDataBase in four parts. createOpenHelper installs a
 * RoomOpenHelper delegate that creates, drops and validates six tables plus room_master_table,
 * then passes that callback to the configured open-helper factory. createInvalidationTracker
 * registers the same six table names so observers learn of writes. clearAllTables empties them in
 * one transaction, and each DAO accessor builds its implementation once under double-checked
 * locking. The six table names are repeated in create, drop, validate, tracker and clear, so they
 * must change together.
 */
package com.dornefen.ptt.mdm.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.sensor.dao.BatteryDao;
import app.sensor.dao.BatteryDaoImpl;
import app.sensor.dao.ConnectivityDao;
import app.sensor.dao.ConnectivityDaoImpl;
import app.sensor.dao.GpsDao;
import app.sensor.dao.GpsDaoImpl;
import app.sensor.dao.LocationDao;
import app.sensor.dao.LocationDaoImpl;
import app.sensor.dao.PowerDao;
import app.sensor.dao.PowerDaoImpl;
import app.sensor.dao.WatchLogDao;
import app.sensor.dao.WatchLogDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of MDMDataBase (schema version 1), found by Room.databaseBuilder through
 * the "_Impl" name.
 */
public final class MDMDataBase_Impl extends MDMDataBase {
    /**
     * Each DAO field is volatile so the unlocked null check in its accessor sees an object fully
     * built by another thread. The fields stay null until the first accessor call.
     */
    private volatile LocationDao _locationDao;
    private volatile BatteryDao _batteryDao;
    private volatile PowerDao _powerDao;
    private volatile GpsDao _gpsDao;
    private volatile ConnectivityDao _connectivityDao;
    private volatile WatchLogDao _watchLogDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Delegate version 1 matches the @Database version. The hash passed twice below is also
        // stored in room_master_table, and RoomOpenHelper compares the stored value with it on
        // open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // AUTOINCREMENT makes SQLite keep a sequence, so an id freed by a delete is never
                // handed out again. Every column is NOT NULL, matching the validation below.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Battery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `level` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Power` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Gps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Connectivity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `status` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                // Unlike the other five tables, WatchLog has no AUTOINCREMENT, so SQLite keeps no
                // sequence for it and id takes the value each insert supplies.
                db.execSQL("CREATE TABLE IF NOT EXISTS `WatchLog` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id with INSERT OR REPLACE keeps room_master_table at one row even if
                // this runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '050ef87203dd9b1075d9d55d652a0bcd')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops only the six entity tables, not room_master_table. Registered callbacks
                // are told of the destructive migration after all drops finish.
                db.execSQL("DROP TABLE IF EXISTS `Location`");
                db.execSQL("DROP TABLE IF EXISTS `Battery`");
                db.execSQL("DROP TABLE IF EXISTS `Power`");
                db.execSQL("DROP TABLE IF EXISTS `Gps`");
                db.execSQL("DROP TABLE IF EXISTS `Connectivity`");
                db.execSQL("DROP TABLE IF EXISTS `WatchLog`");
                // mCallbacks is read once into a local, which stays null when no callbacks were
                // registered.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // Called only when the database file is first created, after createAllTables has
                // built the schema.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker starts and callbacks run, so anything they
                // do through Room already has the open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // None of the six tables here is an FTS table. The call only clears leftover FTS
                // triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Empty because the schema has no FTS tables or views whose triggers would need
            // restoring after a migration.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Each table's expected shape is built as TableInfo columns of (name, type,
                // notNull, primary-key position, default). For example, id uses position 1 and
                // every other column uses 0.
                final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(5);
                _columnsLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // TableInfo equality also compares foreign keys and indices. Both are empty here,
                // so an index added to the file by hand would fail validation.
                final TableInfo _infoLocation = new TableInfo("Location", _columnsLocation, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read inspects the table as it exists in the opened file. A missing
                // table reads back with no columns and so never matches.
                final TableInfo _existingLocation = TableInfo.read(db, "Location");
                if (!_infoLocation.equals(_existingLocation)) {
                    // Validation returns at the first mismatching table, so later tables are not
                    // checked. The message names the table, its entity class and both shapes.
                    return new RoomOpenHelper.ValidationResult(false, "Location(app.sensor.entity.LocationRecord).\n Expected:\n" + _infoLocation + "\n Found:\n" + _existingLocation);
                }
                final HashMap<String, TableInfo.Column> _columnsBattery = new HashMap<String, TableInfo.Column>(3);
                _columnsBattery.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBattery.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBattery.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoBattery = new TableInfo("Battery", _columnsBattery, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingBattery = TableInfo.read(db, "Battery");
                if (!_infoBattery.equals(_existingBattery)) {
                    return new RoomOpenHelper.ValidationResult(false, "Battery(app.sensor.entity.Battery).\n Expected:\n" + _infoBattery + "\n Found:\n" + _existingBattery);
                }
                final HashMap<String, TableInfo.Column> _columnsPower = new HashMap<String, TableInfo.Column>(3);
                _columnsPower.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPower.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPower.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoPower = new TableInfo("Power", _columnsPower, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingPower = TableInfo.read(db, "Power");
                if (!_infoPower.equals(_existingPower)) {
                    return new RoomOpenHelper.ValidationResult(false, "Power(app.sensor.entity.Power).\n Expected:\n" + _infoPower + "\n Found:\n" + _existingPower);
                }
                // Gps, like Battery and Power, has three columns, and the map's initial capacity
                // follows that count.
                final HashMap<String, TableInfo.Column> _columnsGps = new HashMap<String, TableInfo.Column>(3);
                _columnsGps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGps.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGps.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoGps = new TableInfo("Gps", _columnsGps, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingGps = TableInfo.read(db, "Gps");
                if (!_infoGps.equals(_existingGps)) {
                    return new RoomOpenHelper.ValidationResult(false, "Gps(app.sensor.entity.Gps).\n Expected:\n" + _infoGps + "\n Found:\n" + _existingGps);
                }
                final HashMap<String, TableInfo.Column> _columnsConnectivity = new HashMap<String, TableInfo.Column>(4);
                _columnsConnectivity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Connectivity's type is TEXT here, unlike Power's INTEGER type column. Changing
                // either without changing createAllTables breaks validation.
                _columnsConnectivity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsConnectivity.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsConnectivity.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoConnectivity = new TableInfo("Connectivity", _columnsConnectivity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingConnectivity = TableInfo.read(db, "Connectivity");
                if (!_infoConnectivity.equals(_existingConnectivity)) {
                    return new RoomOpenHelper.ValidationResult(false, "Connectivity(app.sensor.entity.Connectivity).\n Expected:\n" + _infoConnectivity + "\n Found:\n" + _existingConnectivity);
                }
                final HashMap<String, TableInfo.Column> _columnsWatchLog = new HashMap<String, TableInfo.Column>(2);
                // Primary-key position 1 matches the separate PRIMARY KEY(`id`) clause in
                // WatchLog's CREATE statement.
                _columnsWatchLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWatchLog.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoWatchLog = new TableInfo("WatchLog", _columnsWatchLog, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingWatchLog = TableInfo.read(db, "WatchLog");
                if (!_infoWatchLog.equals(_existingWatchLog)) {
                    return new RoomOpenHelper.ValidationResult(false, "WatchLog(app.sensor.entity.WatchLog).\n Expected:\n" + _infoWatchLog + "\n Found:\n" + _existingWatchLog);
                }
                // Reached only after all six tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "050ef87203dd9b1075d9d55d652a0bcd", "050ef87203dd9b1075d9d55d652a0bcd");
        // The file name comes from Room's configuration, and a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // Whichever factory the builder configured opens the database, and it runs the callback
        // above on create, upgrade and open.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables or views. Only the six
        // listed tables notify observers when written.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Location", "Battery", "Power", "Gps", "Connectivity", "WatchLog");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All six deletes share one transaction, so a failure leaves every table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Location`");
            _db.execSQL("DELETE FROM `Battery`");
            _db.execSQL("DELETE FROM `Power`");
            _db.execSQL("DELETE FROM `Gps`");
            _db.execSQL("DELETE FROM `Connectivity`");
            _db.execSQL("DELETE FROM `WatchLog`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when a DELETE throws, which rolls back the unfinished
            // transaction.
            super.endTransaction();
            // A FULL checkpoint copies write-ahead-log pages into the main file. The returned
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If a caller called clearAllTables inside
            // its own transaction, the vacuum is skipped and the space stays unreclaimed.
            if (!_db.inTransaction()) {
                // VACUUM rewrites the file, returning the pages freed by the deletes.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO maps to an empty list, meaning none of them needs a @TypeConverters class from
        // the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(LocationDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BatteryDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(PowerDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(GpsDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ConnectivityDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(WatchLogDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    /**
     * The fast path returns without locking once the DAO exists. On the first call, two threads
     * may both see null, but the recheck under the lock means only one LocationDaoImpl is built.
     */
    @Override
    public LocationDao locationDao() {
        if (_locationDao != null) {
            return _locationDao;
        }
        synchronized (this) {
            if (_locationDao == null) {
                _locationDao = new LocationDaoImpl(this);
            }
            return _locationDao;
        }
    }

    /**
     * Same lazy double-checked pattern, giving one BatteryDaoImpl per database instance.
     */
    @Override
    public BatteryDao batteryDao() {
        if (_batteryDao != null) {
            return _batteryDao;
        }
        synchronized (this) {
            if (_batteryDao == null) {
                _batteryDao = new BatteryDaoImpl(this);
            }
            return _batteryDao;
        }
    }

    /**
     * Same pattern, giving one PowerDaoImpl per database instance.
     */
    @Override
    public PowerDao powerDao() {
        if (_powerDao != null) {
            return _powerDao;
        }
        synchronized (this) {
            if (_powerDao == null) {
                _powerDao = new PowerDaoImpl(this);
            }
            return _powerDao;
        }
    }

    /**
     * Same pattern, giving one GpsDaoImpl per database instance.
     */
    @Override
    public GpsDao gpsDao() {
        if (_gpsDao != null) {
            return _gpsDao;
        }
        synchronized (this) {
            if (_gpsDao == null) {
                _gpsDao = new GpsDaoImpl(this);
            }
            return _gpsDao;
        }
    }

    /**
     * Same pattern, giving one ConnectivityDaoImpl per database instance.
     */
    @Override
    public ConnectivityDao connectivityDao() {
        if (_connectivityDao != null) {
            return _connectivityDao;
        }
        synchronized (this) {
            if (_connectivityDao == null) {
                _connectivityDao = new ConnectivityDaoImpl(this);
            }
            return _connectivityDao;
        }
    }

    /**
     * Same pattern, giving one WatchLogDaoImpl per database instance and locking on this like the
     * other accessors.
     */
    @Override
    public WatchLogDao watchLogDao() {
        if (_watchLogDao != null) {
            return _watchLogDao;
        }
        synchronized (this) {
            if (_watchLogDao == null) {
                _watchLogDao = new WatchLogDaoImpl(this);
            }
            return _watchLogDao;
        }
    }
}
