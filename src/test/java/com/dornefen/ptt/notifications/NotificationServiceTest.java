/*
 * Drives NotificationService with the intents that a message notification's actions hold, and
 * checks their effect in the PTTService. loggedIn prepares each test: it resets the preferences
 * singleton and the LocalBroadcastManager instance, grants permissions, stores credentials, runs
 * the startup provider, creates the service, idles the main looper and turns on setting 79. Each
 * test then has Peer deliver a text or a callback request, finds the matching action among the
 * posted notifications, takes the saved intent out of its PendingIntent and runs the intent
 * service on it with handleIntent. Results are read back from the service's conversation or call
 * list.
 */
package com.dornefen.ptt.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpMessageList;
import com.goptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Peer;

/**
 * Taps on a message notification's actions: a typed reply is sent to the sender through the engine;
 * Call back calls the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PttPreferences.instance = null; // the next test's Application reads its own preferences
    }

    private PTTService loggedIn() {
        PttPreferences.instance = null;
        // A fresh process: no local receivers left by earlier tests' services
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        preferences.commitPreferences();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        // Idle before touching the settings so the service's queued start-up has run.
        shadowOf(Looper.getMainLooper()).idle();
        service.getSettingsOrNull().setBool(79, true); // replies allowed
        return service;
    }

    @Test
    public void inlineReplySendsTheTextToTheSender() {
        PTTService service = loggedIn();
        Peer.sendText("sip:bob@ptt", "Bob", null, "hello");
        shadowOf(Looper.getMainLooper()).idle();

        // Stays null if no notification with actions shows "hello"; the test would then stop at
        // the saved-intent lookup rather than at an assertion.
        Notification.Action reply = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so equals is false instead of
            // throwing.
            if (n.actions != null && "hello".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // The reply action is the one carrying RemoteInputs; if several do, the last one
                // found wins.
                for (Notification.Action a : n.actions) if (a.getRemoteInputs() != null) reply = a;
            }
        }
        // getSavedIntent gives the intent the PendingIntent wraps, so the service receives the
        // same extras a tap would deliver.
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putString("REPLY_TEXT_KEY", "on my way");
        // addResultsToIntent reads the bundle under each RemoteInput's result key, so
        // REPLY_TEXT_KEY must equal the key the reply action declared, or the typed text is not
        // attached.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);
        // handleIntent runs the service's work on this thread, so the reply is handed over before
        // the looper is idled.
        Robolectric.buildIntentService(NotificationService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        PttpMessageList conversation = service.getInstantMessaging().getUserMessages("sip:bob@ptt");
        // Two messages: the received "hello" at index 0 and the reply at index 1, which must be
        // outgoing and no longer marked unsent.
        assertEquals(2, conversation.size());
        assertTrue(conversation.get(1).isOutgoing());
        assertFalse(conversation.get(1).isUnsent());
    }

    /** Replies are allowed, so the request's actions are Reply, View and Call back (bits 2|1|4), none of them an update. */
    @Test
    public void callbackRequestOffersCallBackWhichCallsTheSender() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class)); // the licence check waits
        // The activity is created first and given the service by hand, since its own bind to
        // PTTService is refused.
        ActivityController<PTTActivity> screen = Robolectric.buildActivity(PTTActivity.class).setup();
        PTTService service = loggedIn();
        screen.get().pttService = service;
        // Bob is put into the contacts before the request, so the callback comes from a known
        // contact.
        Peer.provision("sip:bob@ptt", "Bob", false);
        Peer.requestCallback("sip:bob@ptt", "Bob");
        shadowOf(Looper.getMainLooper()).idle();

        Notification.Action callBack = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.actions != null) for (Notification.Action a : n.actions) {
                // The action is matched by its title against the app's Call back string, so the
                // test follows that string resource.
                if (a.title.toString().equals(app.getString(R.string.MessagesNotification_CallBackButton))) callBack = a;
            }
        }
        // The call is checked only after the activity the service started has received that intent
        // and the looper has run.
        Robolectric.buildIntentService(NotificationService.class, shadowOf(callBack.actionIntent).getSavedIntent()).create().handleIntent();
        screen.newIntent(shadowOf(app).getNextStartedActivity()); // PTTActivity is singleTask
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one call, and it goes to Bob's URI.
        assertEquals(1, service.getCalls().size());
        assertEquals("sip:bob@ptt", service.getCalls().get(0).getContact().getUri());
    }
}
