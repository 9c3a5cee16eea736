package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.Location2;

import java.util.List;

/**
 * Room DAO marker for the Location table; LocationDaoImpl holds its statements.
 */
@Dao
public interface LocationDao {
    @Query("SELECT * FROM Location")
    List<Location2> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Location2 location2);

    @Query("DELETE FROM Location WHERE id = :id")
    void delete(int id);
}
