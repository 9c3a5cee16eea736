/*
 * Runs the WatchLog table's SQL on one RoomDatabase through an insertion adapter built once in the
 * constructor. Unlike the other tables, the id is bound exactly as given, so the caller chooses
 * each row's key and insert works as an upsert on it. findById binds one argument and returns the
 * first matching row or null, and getAll maps every row to a WatchLog. Each method checks that it
 * is not inside a suspending transaction before it reads or writes, and insert runs in a
 * transaction that commits only after the statement succeeds.
 */
package app.sensor.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sensor.entity.WatchLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WatchLogDaoImpl implements WatchLogDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the binding of a WatchLog's id and date.
     */
    public final EntityInsertionAdapter<WatchLog> __insertionAdapterOfWatchLog;

    public WatchLogDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWatchLog = new EntityInsertionAdapter<WatchLog>(__db) {
            @Override
            public String createQuery() {
                // There is no nullif here: an id of 0 is stored as 0, and writing WatchLog(2, t)
                // twice leaves one row 2 holding the later date.
                return "INSERT OR REPLACE INTO `WatchLog` (`id`,`date`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WatchLog value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }

    public WatchLog findById(final int id) {
        final String _sql = "SELECT * FROM WatchLog WHERE id = ?";
        // The second argument, 1, is the number of placeholders; the id fills index 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final WatchLog _result;
            // Only the first row is read, and since id is the primary key at most one row can
            // match; no match returns null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _result = new WatchLog(_tmpId, _tmpDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void insert(final WatchLog watchlog) {
        __db.assertNotSuspendingTransaction();
        // A throwing insert skips setTransactionSuccessful, so endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfWatchLog.insert(watchlog);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every WatchLog row in table order; EventLoop sends the first one.
     */
    public List<WatchLog> getAll() {
        final String _sql = "SELECT * FROM WatchLog";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<WatchLog> _result = new ArrayList<WatchLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WatchLog _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item = new WatchLog(_tmpId, _tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
