package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import org.greenrobot.eventbus.EventBus;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SOS key (as its receivers post it) toggles the presence the service publishes. */
@RunWith(RobolectricTestRunner.class)
public class PTTServiceEmergencyTest {
    @After
    public void tearDown() {
        PttPreferences.instance = null;
    }

    /** Services of earlier tests stay subscribed to the default bus: this test gets a bus of its own. */
    @Before
    public void setUp() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void sosTogglesEmergencyAndOnlinePresence() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        service.getSettingsOrNull().setBool(72, true);
        PttPreferences.getInstance(app).editor.putBoolean("presence_support", true).commit();

        EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, service.getPresenceStatus());
        assertEquals(4, service.getSettingsOrNull().getInt(26));

        EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.getPresenceStatus());
    }
}
