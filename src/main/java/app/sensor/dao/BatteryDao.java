package app.sensor.dao;

import androidx.room.Dao;

/**
 * Room DAO marker for the Battery table; BatteryDaoImpl holds its statements.
 */
@Dao
public interface BatteryDao {
}
