/*
 * Runs the Connectivity table's SQL on one RoomDatabase, reusing an insertion adapter and a shared
 * DELETE statement built once in the constructor. Writes turn the boolean status into 1 or 0 and
 * write a null type as SQL NULL; getAll reverses both mappings when it builds each Connectivity
 * from a cursor row. insert and delete each run in their own transaction and commit only after
 * their statement succeeds. Each method checks that it is not inside a suspending transaction
 * before it reads or writes.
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

import app.sensor.entity.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectivityDaoImpl implements ConnectivityDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the binding of a Connectivity's four fields; insert
     * passes every row through it.
     */
    public final EntityInsertionAdapter<Connectivity> __insertionAdapterOfConnectivity;

    /**
     * One compiled DELETE shared by all delete calls, taken with acquire and handed back with
     * release.
     */
    public final SharedSQLiteStatement __deletionAdapterOfConnectivity;

    public ConnectivityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConnectivity = new EntityInsertionAdapter<Connectivity>(__db) {
            @Override
            public String createQuery() {
                // nullif makes an id of 0 NULL so SQLite assigns a new id; a nonzero id such as 7
                // replaces row 7 if it exists.
                return "INSERT OR REPLACE INTO `Connectivity` (`id`,`type`,`status`,`date`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Connectivity value) {
                statement.bindLong(1, value.id);
                // A null type is bound as SQL NULL instead of being passed to bindString.
                if (value.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.type);
                }
                final int _tmp;
                // The boolean status is stored as an integer: true is written as 1, false as 0.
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

    public void insert(final Connectivity connectivity) {
        __db.assertNotSuspendingTransaction();
        // If the insert throws, the transaction is never marked successful and endTransaction
        // rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfConnectivity.insert(connectivity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every Connectivity row in table order; EventLoop sends the first one.
     */
    public List<Connectivity> getAll() {
        final String _sql = "SELECT * FROM Connectivity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop; a missing column
            // throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table yields an empty list, not null.
            final List<Connectivity> _result = new ArrayList<Connectivity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Connectivity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpType;
                // A NULL type column comes back as a null String, which mirrors the null branch in
                // bind.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final boolean _tmpStatus;
                final int _tmp_status;
                _tmp_status = _cursor.getInt(_cursorIndexOfStatus);
                // Any nonzero stored value reads as true, so a stored 1 gives true and 0 gives
                // false.
                _tmpStatus = _tmp_status != 0;
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item = new Connectivity(_tmpId, _tmpType, _tmpStatus, _tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes the row with this id through the shared statement, which is released even when the
     * delete throws.
     */
    public void delete(final int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deletionAdapterOfConnectivity.acquire();
        int _argIndex = 1;
        // Index 1 is the single placeholder in the DELETE; an id with no matching row simply
        // deletes nothing.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfConnectivity.release(_stmt);
        }
    }
}
