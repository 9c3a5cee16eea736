/*
 * Dialog button callback that removes one call log entry. It deletes the row with the entry's id
 * from the ptt_log table of the service's log database, then has LogListFragment reload its logs.
 * The pressed action is not checked, so it runs for whichever dialog button it is attached to.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.attachment.LogFile;
import app.audio.CallLogEntry;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class RemoveMessageCallback implements MaterialDialog.SingleButtonCallback {
    public final LogListFragment logFragment;
    public final CallLogEntry entry;

    public RemoveMessageCallback(LogListFragment logListFragment, CallLogEntry callLogEntry) {
        this.logFragment = logListFragment;
        this.entry = callLogEntry;
    }

    // Deletes the entry from the log database, then reloads the list
    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SQLiteOpenHelper helper = this.logFragment.pttService.logDatabase;
        int id = this.entry.id;
        // Holding the helper's monitor serializes this delete with other code that locks the same
        // helper object.
        synchronized (helper) {
            SQLiteDatabase database = null;
            try {
                LogFile.logDebug("LogDatabase", "removeMessage: " + id);
                database = helper.getWritableDatabase();
                // The id is an int, so the where clause is a plain numeric comparison. An id that
                // is already gone deletes zero rows.
                database.delete("ptt_log", "ID = " + id, null);
            } catch (Exception e) {
                // Failures are logged as errors and swallowed. The list is reloaded anyway.
                LogFile.log(Log.ERROR, "LogDatabase", "removeMessage(" + id + "):e: ", e);
            } finally {
                if (database != null) {
                    try {
                        // Errors from close are ignored, so they never skip the reload below.
                        database.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Runs after the lock is released and after the delete attempt, whether or not it
        // succeeded.
        this.logFragment.loadLogs();
    }
}
