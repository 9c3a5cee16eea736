/*
 * Runs the Power table's SQL on one RoomDatabase. The constructor builds an insertion adapter and
 * a shared DELETE statement once, and every call reuses them. The boolean type field is written as
 * 1 or 0 and turned back into a boolean when getAll builds each Power from a cursor row. insert
 * and delete each run in their own transaction that commits only after success, and each method
 * checks that it is not inside a suspending transaction before it reads or writes.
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

import app.sensor.entity.Power;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PowerDaoImpl implements PowerDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the way a Power's three fields are bound.
     */
    public final EntityInsertionAdapter<Power> __insertionAdapterOfPower;

    /**
     * A single compiled DELETE that all delete calls share through acquire and release.
     */
    public final SharedSQLiteStatement __deletionAdapterOfPower;

    public PowerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPower = new EntityInsertionAdapter<Power>(__db) {
            @Override
            public String createQuery() {
                // nullif makes an id of 0 NULL so SQLite picks a fresh id; Power(4, true, t)
                // instead replaces row 4 if it exists.
                return "INSERT OR REPLACE INTO `Power` (`id`,`type`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Power value) {
                statement.bindLong(1, value.id);
                final int _tmp;
                // The boolean is stored as an integer: true is written as 1, false as 0.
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

    public void insert(final Power power) {
        __db.assertNotSuspendingTransaction();
        // A throwing insert never reaches setTransactionSuccessful, so endTransaction rolls it
        // back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPower.insert(power);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every Power row in table order; EventLoop sends the first one.
     */
    public List<Power> getAll() {
        final String _sql = "SELECT * FROM Power";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table yields an empty list, not null.
            final List<Power> _result = new ArrayList<Power>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Power _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final boolean _tmpType;
                final int _tmp_type;
                _tmp_type = _cursor.getInt(_cursorIndexOfType);
                // Any nonzero stored value becomes true, so 1 reads as true and 0 as false.
                _tmpType = _tmp_type != 0;
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item = new Power(_tmpId, _tmpType, _tmpDate);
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
        final SupportSQLiteStatement _stmt = __deletionAdapterOfPower.acquire();
        int _argIndex = 1;
        // Index 1 is the only placeholder; an id with no row deletes nothing.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfPower.release(_stmt);
        }
    }
}
