/*
 * Holds one row of the Power table as an immutable value with an id, a boolean type and a date.
 * Equality and hashing cover all three fields.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Power")
public final class Power {

    /**
     * An id of 0 marks an unsaved row, and the DAO has SQLite assign the id for it.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @NonNull
    @ColumnInfo(name = "type")
    public final boolean type;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public Power(int id, boolean type, long date) {
        this.id = id;
        this.type = type;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Power)) {
            return false;
        }
        Power other = (Power) o;
        return id == other.id && type == other.type && date == other.date;
    }

    @Override
    public int hashCode() {
        // true counts as 1 and false as 0; for example, Power(1, true, 0) hashes to (31 + 1) * 31
        // = 992.
        int result = (id * 31 + (type ? 1 : 0)) * 31;
        // Folding the date's upper half in keeps dates that differ only above bit 31 apart.
        return result + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "Power(id=" + id + ", type=" + type + ", date=" + date + ")";
    }
}
