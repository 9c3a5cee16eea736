/*
 * Checks the MDM Room database alone, in memory: one location record inserted with id 0 is read
 * back with id 1 and its other fields unchanged.
 */
package com.dornefen.ptt.mdm.db;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import app.sensor.entity.LocationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDMDataBaseTest {
    @Test
    public void aStoredRecordIsReadBackWithAGeneratedId() {
        // A fresh in-memory database makes the generated id predictable; main-thread queries are
        // allowed because Room refuses them otherwise.
        MDMDataBase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MDMDataBase.class)
                .allowMainThreadQueries().build();

        // Id 0 leaves the key for Room to generate.
        database.locationDao().insert(new LocationRecord(0, 48.5, 9.25, 12.5f, 1000L));
        List<LocationRecord> rows = database.locationDao().getAll();

        assertEquals(1, rows.size());
        // The first generated id is 1; the equality relies on LocationRecord comparing all its
        // fields.
        assertEquals(new LocationRecord(1, 48.5, 9.25, 12.5f, 1000L), rows.get(0));
        database.close();
    }
}
