/*
 * Declares reading all Battery rows, inserting one with overwrite on a matching id, and deleting
 * one by id; BatteryDaoImpl carries these out.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.Battery;

import java.util.List;

@Dao
public interface BatteryDao {
    @Query("SELECT * FROM Battery")
    List<Battery> getAll();

    /**
     * A row that already has the new row's id is overwritten, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Battery battery);

    @Query("DELETE FROM Battery WHERE id = :id")
    void delete(int id);
}
