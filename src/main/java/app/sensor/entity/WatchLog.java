/*
 * Holds one row of the WatchLog table as an immutable id and date pair, with equality and hashing
 * over both fields.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "WatchLog")
public final class WatchLog {

    /**
     * The id is not generated: the caller chooses it, and inserting the same id again replaces
     * that row.
     */
    @PrimaryKey(autoGenerate = false)
    public final int id;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public WatchLog(int id, long date) {

        this.id = id;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WatchLog)) {
            return false;
        }
        WatchLog other = (WatchLog) o;
        return id == other.id && date == other.date;
    }

    @Override
    public int hashCode() {
        // For example, WatchLog(3, 10) hashes to 3 * 31 + 10 = 103; the date's upper 32 bits are
        // folded in with XOR.
        return id * 31 + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "WatchLog(id=" + id + ", date=" + date + ")";
    }
}
