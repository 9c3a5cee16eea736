/*
 * Declares reading all Gps rows, inserting one with overwrite on a matching id, and deleting one
 * by id; GpsDaoImpl carries these out.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.Gps;

import java.util.List;

@Dao
public interface GpsDao {
    @Query("SELECT * FROM Gps")
    List<Gps> getAll();

    /**
     * An existing row with the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Gps gps);

    @Query("DELETE FROM Gps WHERE id = :id")
    void delete(int id);
}
