package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the Connectivity table; ConnectivityDaoImpl holds its statements.
 */
@Dao
public interface ConnectivityDao {
}
