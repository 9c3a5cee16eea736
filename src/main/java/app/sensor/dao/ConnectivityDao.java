/*
 * Declares reading all Connectivity rows, inserting one with overwrite on a matching id, and
 * deleting one by id; ConnectivityDaoImpl carries these out.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.Connectivity;

import java.util.List;

@Dao
public interface ConnectivityDao {
    @Query("SELECT * FROM Connectivity")
    List<Connectivity> getAll();

    /**
     * A row that already has the same id is overwritten rather than causing a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Connectivity connectivity);

    @Query("DELETE FROM Connectivity WHERE id = :id")
    void delete(int id);
}
