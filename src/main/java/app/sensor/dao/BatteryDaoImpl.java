/*
 * Runs the Battery table's SQL on one RoomDatabase. The constructor builds an insertion adapter
 * and a shared DELETE statement once, and every later call reuses them. getAll reads the whole
 * table through a pooled query and a cursor, mapping each row to a Battery. insert and delete each
 * run in their own transaction, which commits only once the statement has succeeded. Each method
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

import app.sensor.entity.Battery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BatteryDaoImpl implements BatteryDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the way a Battery's fields fill its three placeholders;
     * insert sends each Battery through it.
     */
    public final EntityInsertionAdapter<Battery> __insertionAdapterOfBattery;

    /**
     * One compiled DELETE that all delete calls share: acquire hands it out and release returns it
     * for the next call.
     */
    public final SharedSQLiteStatement __deletionAdapterOfBattery;

    public BatteryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBattery = new EntityInsertionAdapter<Battery>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so Battery(0, 80, t) gets a fresh id from
                // SQLite, while Battery(5, 80, t) overwrites row 5 if that row exists.
                return "INSERT OR REPLACE INTO `Battery` (`id`,`level`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Battery value) {
                // Placeholder numbers follow the column list: 1 is id, 2 is level, 3 is date.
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

    /**
     * Returns every Battery row in table order; EventLoop sends the first one.
     */
    public List<Battery> getAll() {
        final String _sql = "SELECT * FROM Battery";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column's position is looked up by name once, before the loop; a missing column
            // throws rather than reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<Battery> _result = new ArrayList<Battery>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Battery _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item = new Battery(_tmpId, _tmpLevel, _tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void insert(final Battery battery) {
        __db.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back, leaving the table as it was.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBattery.insert(battery);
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
        final SupportSQLiteStatement _stmt = __deletionAdapterOfBattery.acquire();
        int _argIndex = 1;
        // Index 1 is the only placeholder in the DELETE; an id with no matching row deletes
        // nothing and raises no error.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfBattery.release(_stmt);
        }
    }
}
