package app.sensor.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Connectivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectivityDaoImpl implements ConnectivityDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Connectivity> __insertionAdapterOfConnectivity;

    public final SharedSQLiteStatement __deletionAdapterOfConnectivity;

    public ConnectivityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConnectivity = new EntityInsertionAdapter<Connectivity>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL through nullif, so SQLite picks a new id; a nonzero id
                // overwrites the row with that id.
                return "INSERT OR REPLACE INTO `Connectivity` (`id`,`type`,`status`,`date`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Connectivity value) {
                statement.bindLong(1, value.id);
                // A null type is stored as SQL NULL rather than passed to bindString.
                if (value.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.type);
                }
                final int _tmp;
                // SQLite has no boolean column type, so status is stored as 1 for true and 0 for
                // false.
                _tmp = value.status ? 1 : 0;
                statement.bindLong(3, _tmp);
                statement.bindLong(4, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfConnectivity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Connectivity WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Runs the insert in its own transaction. If the insert throws before
     * setTransactionSuccessful, endTransaction in finally rolls it back.
     */
    public void insert(final Connectivity connectivity) {
        // Rejects a blocking call made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfConnectivity.insert(connectivity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
