package app.sensor.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Power;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PowerDaoImpl implements PowerDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Power> __insertionAdapterOfPower;

    public final SharedSQLiteStatement __deletionAdapterOfPower;

    public PowerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPower = new EntityInsertionAdapter<Power>(__db) {
            @Override
            public String createQuery() {
                // nullif sends id 0 as NULL to get a generated key; a nonzero id replaces the row
                // with that id.
                return "INSERT OR REPLACE INTO `Power` (`id`,`type`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Power value) {
                statement.bindLong(1, value.id);
                final int _tmp;
                // type is a boolean stored as 1 or 0, since SQLite has no boolean column type.
                _tmp = value.type ? 1 : 0;
                statement.bindLong(2, _tmp);
                statement.bindLong(3, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfPower = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Power WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Single-row insert in its own transaction. If insert throws, endTransaction runs without
     * setTransactionSuccessful and the write is rolled back.
     */
    public void insert(final Power power) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPower.insert(power);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
