package app.sensor.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Battery;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the Battery statements for one database; each adapter is built once here and reused for
 * every call.
 */
public final class BatteryDaoImpl implements BatteryDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Battery> __insertionAdapterOfBattery;

    public final SharedSQLiteStatement __deletionAdapterOfBattery;

    public BatteryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBattery = new EntityInsertionAdapter<Battery>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a fresh id; any other id
                // replaces the row with that id.
                return "INSERT OR REPLACE INTO `Battery` (`id`,`level`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Battery value) {
                // These parameter indices follow the column order in the query above, so both must
                // change together.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.level);
                statement.bindLong(3, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfBattery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Battery WHERE id = ?";
                return _query;
            }
        };
    }
}
