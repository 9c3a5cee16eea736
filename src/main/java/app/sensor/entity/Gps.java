/*
 * Holds one row of the Gps table as an immutable value with an id, an integer status and a date.
 * Equality and hashing cover all three fields.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Gps")
public final class Gps {

    /**
     * An id of 0 marks an unsaved row; the DAO's nullif lets SQLite assign a fresh id for it.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @NonNull
    @ColumnInfo(name = "status")
    public final int status;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public Gps(int id, int status, long date) {
        this.id = id;
        this.status = status;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Gps)) {
            return false;
        }
        Gps other = (Gps) o;
        return id == other.id && status == other.status && date == other.date;
    }

    @Override
    public int hashCode() {
        // For example, Gps(2, 1, 0) hashes to (62 + 1) * 31 = 1953; overflow wraps silently.
        int result = (id * 31 + status) * 31;
        // XOR with the upper 32 bits keeps the whole date in the hash: 2^32 + 5 folds to 4.
        return result + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "Gps(id=" + id + ", status=" + status + ", date=" + date + ")";
    }
}
