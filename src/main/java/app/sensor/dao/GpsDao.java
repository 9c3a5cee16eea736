package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the Gps table; GpsDaoImpl holds its statements.
 */
@Dao
public interface GpsDao {
}
