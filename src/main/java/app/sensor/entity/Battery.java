/*
 * Holds one row of the Battery table as an immutable value with id, level and date. Equality and
 * hashing cover all three fields, so two readings with the same level and date but different ids
 * are unequal.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Battery")
public final class Battery {

    /**
     * An id of 0 marks a row not yet stored; the DAO's nullif lets SQLite assign the id in that
     * case.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @NonNull
    @ColumnInfo(name = "level")
    public final int level;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public Battery(int id, int level, long date) {
        this.id = id;
        this.level = level;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Battery)) {
            return false;
        }
        Battery other = (Battery) o;
        return id == other.id && level == other.level && date == other.date;
    }

    @Override
    public int hashCode() {
        // For example, Battery(1, 50, 0) hashes to (31 + 50) * 31 = 2511; int arithmetic wraps
        // silently on overflow.
        int result = (id * 31 + level) * 31;
        // date ^ (date >>> 32) folds the long's high half into its low half: 2^32 + 5 gives 4.
        return result + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "Battery(id=" + id + ", level=" + level + ", date=" + date + ")";
    }
}
