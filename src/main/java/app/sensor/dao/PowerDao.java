package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the Power table; PowerDaoImpl holds its statements.
 */
@Dao
public interface PowerDao {
}
