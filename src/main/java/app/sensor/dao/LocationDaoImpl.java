/*
 * Runs the Location table's SQL on one RoomDatabase and maps its rows to LocationRecord objects.
 * An insertion adapter and a shared DELETE statement are built once in the constructor and reused
 * by every call. Latitude, longitude and accuracy are bound as doubles, and on read latitude and
 * longitude come back as doubles and accuracy as a float. insert and delete each run in their own
 * transaction, which commits only after the statement succeeds, and each method checks that it is
 * not inside a suspending transaction before it reads or writes.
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

import app.sensor.entity.LocationRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationDaoImpl implements LocationDao {
    public final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and the binding of a LocationRecord's five fields; insert
     * sends every record through it.
     */
    public final EntityInsertionAdapter<LocationRecord> __insertionAdapterOfLocationRecord;

    /**
     * One compiled DELETE for the Location table, which delete calls share through acquire and
     * release.
     */
    public final SharedSQLiteStatement __deletionAdapterOfLocationRecord;

    public LocationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocationRecord = new EntityInsertionAdapter<LocationRecord>(__db) {
            @Override
            public String createQuery() {
                // Writes to the Location table even though the class is LocationRecord. An id of 0
                // becomes NULL so SQLite assigns one; other ids replace.
                return "INSERT OR REPLACE INTO `Location` (`id`,`latitude`,`longitude`,`accuracy`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocationRecord value) {
                // Placeholder order follows the column list: id, latitude, longitude, accuracy,
                // date.
                statement.bindLong(1, value.id);
                statement.bindDouble(2, value.latitude);
                statement.bindDouble(3, value.longitude);
                // The float accuracy is widened to a double for binding; getAll narrows it back
                // with getFloat, so 3.5f is stored as 3.5 and read back as 3.5f.
                statement.bindDouble(4, value.accuracy);
                statement.bindLong(5, value.date);
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__deletionAdapterOfLocationRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Location WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Returns every Location row in table order; EventLoop sends the first one.
     */
    public List<LocationRecord> getAll() {
        final String _sql = "SELECT * FROM Location";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All five column positions are resolved by name before the loop; a missing column
            // throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<LocationRecord> _result = new ArrayList<LocationRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocationRecord _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final float _tmpAccuracy;
                _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                // Constructor arguments follow the same order as the fields: id, latitude,
                // longitude, accuracy, date.
                _item = new LocationRecord(_tmpId, _tmpLatitude, _tmpLongitude, _tmpAccuracy, _tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void insert(final LocationRecord locationRecord) {
        __db.assertNotSuspendingTransaction();
        // If the insert throws, the transaction is not marked successful and endTransaction rolls
        // it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocationRecord.insert(locationRecord);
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
        final SupportSQLiteStatement _stmt = __deletionAdapterOfLocationRecord.acquire();
        int _argIndex = 1;
        // Binds the id to the DELETE's only placeholder; an id with no row removes nothing and
        // raises no error.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfLocationRecord.release(_stmt);
        }
    }
}
