/*
 * Holds one row of the Location table as an immutable value with id, latitude, longitude, accuracy
 * and date. equals compares the floating-point fields by bit pattern rather than with ==, and
 * hashCode hashes the same bits, so the two methods agree with each other.
 */
package app.sensor.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Location")
public final class LocationRecord {

    /**
     * An id of 0 marks an unsaved record; the DAO turns it into NULL so SQLite assigns one.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @NonNull
    @ColumnInfo(name = "latitude")
    public final double latitude;

    @NonNull
    @ColumnInfo(name = "longitude")
    public final double longitude;

    @NonNull
    @ColumnInfo(name = "accuracy")
    public final float accuracy;

    @NonNull
    @ColumnInfo(name = "date")
    public final long date;

    public LocationRecord(int id, double latitude, double longitude, float accuracy, long date) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationRecord)) {
            return false;
        }
        LocationRecord other = (LocationRecord) o;
        // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different from
        // -0.0, the reverse of == in both cases.
        return id == other.id && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Float.compare(accuracy, other.accuracy) == 0 && date == other.date;
    }

    @Override
    public int hashCode() {
        // doubleToLongBits matches the comparison used in equals, so values that equals treats as
        // equal always give the same hash.
        long latitudeBits = Double.doubleToLongBits(latitude);
        long longitudeBits = Double.doubleToLongBits(longitude);
        int result = id * 31 + (int) (latitudeBits ^ (latitudeBits >>> 32));
        result = result * 31 + (int) (longitudeBits ^ (longitudeBits >>> 32));
        // floatToIntBits is already 32 bits wide, so accuracy needs no folding, unlike the doubles
        // and the date.
        result = result * 31 + Float.floatToIntBits(accuracy);
        return result * 31 + (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        // The text begins with Location, the table name, not the class name.
        return "Location(id=" + id + ", latitude=" + latitude + ", longitude=" + longitude + ", accuracy="
                + accuracy + ", date=" + date + ")";
    }
}
