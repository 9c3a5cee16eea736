/*
 * Opens an in-memory Room database for each test and checks the battery queue: getAll returns rows
 * in insertion order with increasing ids, and deleting the first row by id leaves the next one at
 * the head.
 */
package app.sensor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import app.sensor.entity.Battery;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryDaoTest {
    private MDMDataBase database;

    @Before
    public void openDatabase() {
        // In memory, so nothing persists between tests; main-thread queries are allowed because
        // the test calls the DAO directly.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MDMDataBase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    @Test
    public void acknowledgedRowIsDeletedAndTheNextOneIsSentNext() {
        BatteryDao dao = database.batteryDao();
        // Both rows are inserted with id 0; the ids read back afterwards differ, the second
        // greater than the first.
        dao.insert(new Battery(0, 80, 1000L));
        dao.insert(new Battery(0, 70, 2000L));

        List<Battery> pending = dao.getAll();
        assertEquals(2, pending.size());
        Battery first = pending.get(0);
        assertEquals(80, first.level);
        assertTrue(pending.get(1).id > first.id);

        // Deleting by the first row's id leaves only the reading of 70.
        dao.delete(first.id);

        pending = dao.getAll();
        assertEquals(1, pending.size());
        assertEquals(70, pending.get(0).level);
    }
}
