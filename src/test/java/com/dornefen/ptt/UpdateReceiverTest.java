/*
 * Checks that the package-replaced broadcast alone starts PTTActivity. No service is set up first,
 * so only the receiver handling the broadcast can have started the activity.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {
    @Test
    public void replacedPackageRelaunchesTheApp() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is read from the Application's shadow, because the broadcast goes through
        // the Application context.
        assertEquals(PTTActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
