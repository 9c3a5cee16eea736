/*
 * Runs the Gps table's SQL on one RoomDatabase. The constructor builds an insertion adapter and a
 * shared DELETE statement once, and every call reuses them. getAll maps each cursor row to a Gps,
 * whose integer status is stored and read back unchanged. insert and delete each run in their own
 * transaction, which commits only after the statement succeeds, and every method checks that it is
 * not inside a suspending transaction before it touches the database.
 */
package app.sensor.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.Gps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GpsDaoImpl implements GpsDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the way a Gps fills its three placeholders.
     */
    public final EntityInsertionAdapter<Gps> __insertionAdapterOfGps;

    /**
     * A single compiled DELETE that delete calls share through acquire and release.
     */
    public final SharedSQLiteStatement __deletionAdapterOfGps;

    public GpsDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGps = new EntityInsertionAdapter<Gps>(__db) {
            @Override
            public String createQuery() {
                // nullif makes an id of 0 NULL so SQLite assigns a new one; Gps(3, 1, t) instead
                // replaces row 3 if it exists.
                return "INSERT OR REPLACE INTO `Gps` (`id`,`status`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Gps value) {
                statement.bindLong(1, value.id);
                // status is an int and is bound as a plain integer, with no conversion.
                statement.bindLong(2, value.status);
                statement.bindLong(3, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfGps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Gps WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Returns every Gps row in table order; EventLoop sends the first one.
     */
    public List<Gps> getAll() {
        final String _sql = "SELECT * FROM Gps";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are found by name once; a missing column throws instead of
            // returning wrong values.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<Gps> _result = new ArrayList<Gps>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Gps _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item = new Gps(_tmpId, _tmpStatus, _tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void insert(final Gps gps) {
        __db.assertNotSuspendingTransaction();
        // A throwing insert skips setTransactionSuccessful, so endTransaction rolls the change
        // back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfGps.insert(gps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row with this id through the shared statement, which is released even when the
     * delete throws.
     */
    public void delete(final int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deletionAdapterOfGps.acquire();
        int _argIndex = 1;
        // Binds the id to the DELETE's only placeholder; an unknown id deletes nothing.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfGps.release(_stmt);
        }
    }
}
