/*
 * Opens the ptt_log.db SQLite database at schema version 1 and creates its single ptt_log table on
 * first use; the columns mirror the fields of CallLogEntry.
 */
package app.audio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.attachment.AppLog;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    public LogDatabaseHelper(Context context) {
        super(context, "ptt_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String LOG_TABLE_CREATE = "CREATE TABLE ptt_log (ID INTEGER PRIMARY KEY,"
                +"EVENT INTEGER,"
                +"DATE INTEGER,"
                +"URI TEXT,"
                +"NAME TEXT,"
                +"CALL_TYPE INTEGER,"
                +"DURATION INTEGER);";
        db.execSQL(LOG_TABLE_CREATE);
    }

    /**
     * Only logs, so raising the version leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug("LogDatabase","Database upgrade");
    }
}
