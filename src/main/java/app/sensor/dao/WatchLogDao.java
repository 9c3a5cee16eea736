/*
 * Declares reading all WatchLog rows, looking one up by id, and inserting one with overwrite on a
 * matching id; no delete is declared.
 */
package app.sensor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.sensor.entity.WatchLog;

import java.util.List;

@Dao
public interface WatchLogDao {
    @Query("SELECT * FROM WatchLog")
    List<WatchLog> getAll();

    @Query("SELECT * FROM WatchLog WHERE id = :id")
    WatchLog findById(int id);

    /**
     * Because the id is supplied by the caller, inserting an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WatchLog watchLog);
}
