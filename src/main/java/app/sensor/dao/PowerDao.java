/*
 * Declares reading all Power rows, inserting one with overwrite on a matching id, and deleting one
 * by id; PowerDaoImpl carries these out.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.Power;

import java.util.List;

@Dao
public interface PowerDao {
    @Query("SELECT * FROM Power")
    List<Power> getAll();

    /**
     * An existing row with the same id is replaced rather than raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Power power);

    @Query("DELETE FROM Power WHERE id = :id")
    void delete(int id);
}
