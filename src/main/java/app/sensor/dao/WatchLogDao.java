package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the WatchLog table; WatchLogDaoImpl holds its statements.
 */
@Dao
public interface WatchLogDao {
}
