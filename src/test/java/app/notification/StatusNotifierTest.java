/*
 * Creates a PTTService, sets call state 2 and reads the foreground notification the service last
 * posted, checking its title text and small icon against the app's disconnected resources.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import androidx.startup.InitializationProvider;

import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service's call state picks the status notification's title and icon. */
@RunWith(RobolectricTestRunner.class)
public class StatusNotifierTest {

    @Test
    public void disconnectedStateShowsTheDisconnectedNotification() {
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        service.setCallState(2);
        // The shadow keeps the notification last passed to startForeground, so this reads whatever
        // setCallState left in place.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.PTTService_Disconnected),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getResId works only on a resource-type Icon, so the small icon must have been set from a
        // drawable resource id.
        assertEquals(R.drawable.notification_status_disconnected, notification.getSmallIcon().getResId());
    }
}
