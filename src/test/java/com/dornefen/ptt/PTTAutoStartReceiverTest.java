/*
 * Enables MDM power recording, starts WorkManager through the rule and puts the app in the
 * background. It then sends BOOT_COMPLETED and runs the work tagged UNLOCK_WORK_TAG by hand. Both
 * results arrive asynchronously, so await polls until PTTActivity has been started and until the
 * power DAO holds exactly one record, whose type must be true.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot: the app opens once the screen is unlocked (Android 11+), and MDM records the power-on. */
@RunWith(RobolectricTestRunner.class)
public class PTTAutoStartReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void bootOpensTheAppAndRecordsPowerOn() throws Exception {
        ptt.app.getSharedPreferences("MdmConfig", 0).edit().putBoolean("powerEnabled", true).commit();
        ptt.workManager();
        ptt.inBackground();

        ptt.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ptt.runWork("UNLOCK_WORK_TAG");

        assertTrue(ptt.await(() -> shadowOf(ptt.app).peekNextStartedActivity() != null));
        assertEquals(PTTActivity.class.getName(), shadowOf(ptt.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ptt.await(() -> ptt.mdm(db -> db.powerDao().getAll()).size() == 1));
        assertTrue(ptt.mdm(db -> db.powerDao().getAll()).get(0).type);
    }
}
