/*
 * Declares reading all Location rows as LocationRecord objects, inserting one with overwrite on a
 * matching id, and deleting one by id; LocationDaoImpl carries these out.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.LocationRecord;

import java.util.List;

@Dao
public interface LocationDao {
    @Query("SELECT * FROM Location")
    List<LocationRecord> getAll();

    /**
     * A row sharing the record's id is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocationRecord locationRecord);

    @Query("DELETE FROM Location WHERE id = :id")
    void delete(int id);
}
