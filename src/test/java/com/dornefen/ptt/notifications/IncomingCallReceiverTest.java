/*
 * Checks, under Robolectric, that delivering an Accept intent for a ringing call to
 * IncomingCallReceiver answers that call in the running PTTService and removes its notification.
 * The test logs in by writing a user name and password into the PttPreferences singleton, runs the
 * startup provider, creates the service and idles the main looper so queued start-up work runs
 * first. A call pushed in through Peer then raises one notification on the IncomingCallNotify
 * channel, and the Accept intent's action is "ACCEPT:" followed by the call id that Peer returned.
 */
package com.dornefen.ptt.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.Peer;

/**
 * An incoming call rings a notification; its Accept action, delivered to this receiver, answers
 * the call and takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the channel id of every posted notification on the IncomingCallNotify channel, so
     * the list's size is the number of incoming-call notifications shown and other notifications
     * from the service are ignored.
     */
    private List<String> incomingCallNotifications() {
        List<String> channels = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("IncomingCallNotify".equals(n.getChannelId())) channels.add(n.getChannelId());
        }
        return channels;
    }

    @After
    public void tearDown() {
        PttPreferences.instance = null; // the next test's Application reads its own preferences
    }

    @Test
    public void acceptAnswersTheIncomingCall() {
        // Cleared at the start as well as in tearDown, so the instance read next belongs to this
        // test's Application.
        PttPreferences.instance = null;
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        preferences.commitPreferences();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        // Idling runs the service's queued start-up before the call arrives, so the call finds a
        // logged-in service.
        shadowOf(Looper.getMainLooper()).idle();

        String callId = Peer.callIn("sip:bob@ptt", "Bob", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, incomingCallNotifications().size());

        // The receiver is called directly rather than through a broadcast, and the call id travels
        // only in the action string after the ACCEPT: prefix.
        new IncomingCallReceiver().onReceive(app, new Intent("ACCEPT:" + callId));
        shadowOf(Looper.getMainLooper()).idle();

        // The active call must be the very call that rang and must be answered, not merely
        // selected.
        assertEquals(callId, service.getActiveCall().getId());
        assertTrue(service.getActiveCall().isAnswered());
        assertEquals(0, incomingCallNotifications().size());
    }
}
