package com.dornefen.ptt.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpMessageList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Peer;

/** A reply typed into an incoming message's notification is sent to the sender through the engine. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PttPreferences.instance = null; // the next test's Application reads its own preferences
    }

    @Test
    public void inlineReplySendsTheTextToTheSender() {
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
        shadowOf(Looper.getMainLooper()).idle();
        service.getSettingsOrNull().setBool(79, true); // replies allowed
        Peer.sendText("sip:bob@ptt", "Bob", null, "hello");
        shadowOf(Looper.getMainLooper()).idle();

        Notification.Action reply = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.actions != null && "hello".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                for (Notification.Action a : n.actions) if (a.getRemoteInputs() != null) reply = a;
            }
        }
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putString("REPLY_TEXT_KEY", "on my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);
        Robolectric.buildIntentService(NotificationService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        PttpMessageList conversation = service.getInstantMessaging().getUserMessages("sip:bob@ptt");
        assertEquals(2, conversation.size());
        assertTrue(conversation.get(1).isOutgoing());
        assertFalse(conversation.get(1).isUnsent());
    }
}
