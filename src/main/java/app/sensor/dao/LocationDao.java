package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the Location table; LocationDaoImpl holds its statements.
 */
@Dao
public interface LocationDao {
}
