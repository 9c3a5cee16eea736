/*
 * Holds one row of the Connectivity table as an immutable value: an id, a type string, a boolean
 * status and a date. equals and hashCode cover all four fields and accept a null type.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "Connectivity")
public final class Connectivity {

    /**
     * An id of 0 marks an unsaved row, and the DAO lets SQLite assign the id for it.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @NonNull
    @ColumnInfo(name = "type")
    public final String type;

    @NonNull
    @ColumnInfo(name = "status")
    public final boolean status;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public Connectivity(int id, @NonNull String type, boolean status, long date) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Connectivity)) {
            return false;
        }
        Connectivity other = (Connectivity) o;
        // Objects.equals treats two null types as equal, so equals does not throw on a null type.
        return id == other.id && Objects.equals(type, other.type) && status == other.status
                && date == other.date;
    }

    @Override
    public int hashCode() {
        // A null type contributes 0. For example, id 0, null type, status true and date 0 give 0,
        // then 0 * 31 + 1 = 1, then 1 * 31 + 0 = 31.
        int result = id * 31 + (type != null ? type.hashCode() : 0);
        result = result * 31 + (status ? 1 : 0);
        // The date's high and low 32 bits are XORed before the cast, so dates that differ only
        // above bit 31 still change the hash.
        return result * 31 + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "Connectivity(id=" + id + ", type=" + type + ", status=" + status + ", date=" + date + ")";
    }
}
