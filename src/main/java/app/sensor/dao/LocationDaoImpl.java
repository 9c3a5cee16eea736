package app.sensor.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Location2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationDaoImpl implements LocationDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Location2> __insertionAdapterOfLocation2;

    public final SharedSQLiteStatement __deletionAdapterOfLocation2;

    public LocationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocation2 = new EntityInsertionAdapter<Location2>(__db) {
            @Override
            public String createQuery() {
                // Writes to the Location table even though the class is Location2. An id of 0
                // becomes NULL so SQLite assigns one; other ids replace.
                return "INSERT OR REPLACE INTO `Location` (`id`,`latitude`,`longitude`,`accuracy`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Location2 value) {
                statement.bindLong(1, value.id);
                statement.bindDouble(2, value.latitude);
                statement.bindDouble(3, value.longitude);
                // The float accuracy is widened to double for binding, and that widening keeps the
                // value exact.
                statement.bindDouble(4, value.accuracy);
                statement.bindLong(5, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfLocation2 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Location WHERE id = ?";
                return _query;
            }
        };
    }
}
