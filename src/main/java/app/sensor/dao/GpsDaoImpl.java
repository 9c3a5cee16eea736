package app.sensor.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Gps;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GpsDaoImpl implements GpsDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Gps> __insertionAdapterOfGps;

    public final SharedSQLiteStatement __deletionAdapterOfGps;

    public GpsDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGps = new EntityInsertionAdapter<Gps>(__db) {
            @Override
            public String createQuery() {
                // nullif maps id 0 to NULL so SQLite generates the key; a nonzero id replaces the
                // existing Gps row.
                return "INSERT OR REPLACE INTO `Gps` (`id`,`status`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Gps value) {
                // Indices 1 to 3 match the id, status, date column order in the query.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.status);
                statement.bindLong(3, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Reusable delete-by-id statement; the caller binds the id at index 1.
        this.__deletionAdapterOfGps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Gps WHERE id = ?";
                return _query;
            }
        };
    }
}
