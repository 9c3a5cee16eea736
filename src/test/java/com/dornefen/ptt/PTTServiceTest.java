/*
 * Drives PTTService end to end under Robolectric, with the engine shadowed and peers scripted
 * through Peer. Each test builds a service through startService, loggedIn or inCallWithBob. After
 * each step it idles the main looper, so work the service posted has run before the assertions
 * read its fields, call list, log database or notifications. A local receiver registered in setUp
 * collects every SIP state broadcast in order, and log-in is judged by the last one.
 * RecordingService keeps each engine and screen wake lock the service hands out, so a rebuilt
 * engine can be checked against the one it replaced.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.goptt.ptt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.engine.EngineShadowProvider;
import stubs.engine.Peer;

/**
 * Log-in through the service and the engine: the SIP state the engine reaches is what the service
 * reports and broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PTTServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per SIP state broadcast, in arrival order; JUnit makes a new test instance per
     * test, so the list starts empty each time and the tests read only its last element.
     */
    private final List<Integer> sipStates = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared before the test too, because a test class run earlier may leave a preferences
        // object bound to its own Application.
        PttPreferences.instance = null;
        // Granted before any service is built in the test.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
        // Registered with the LocalBroadcastManager before any service starts, so the first state
        // change the service sends locally is already caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as -1, which no assertion treats as
                // success.
                sipStates.add(intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", -1));
            }
        }, new IntentFilter("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED"));
    }

    @After
    public void tearDown() {
        PttPreferences.instance = null; // the next test's Application reads its own preferences
    }

    private PTTService startService() {
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        // create() runs only onCreate; the log-in the tests rely on is therefore started from
        // onCreate, not from onStartCommand.
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        // The looper is paused under Robolectric, so without this idle the tasks the service
        // posted while creating would not have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Credentials stored as the login screen stores them; the service logs in as it starts. */
    private PTTService loggedIn() {
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        // Committed before startService, because the service reads the stored credentials while it
        // is being created.
        preferences.commitPreferences();
        return startService();
    }

    @Test
    public void storedCredentialsLogInWhenTheServiceStarts() {
        PTTService service = loggedIn();

        assertTrue(service.isLoggedIn());
        // The engine's settings must carry the user name from the preferences, which shows the
        // credentials reached the engine and were not only stored.
        assertEquals("alice", service.getPttp().getSettings().getString(22));
        // The last broadcast state is checked, not any earlier one, because log-in passes through
        // intermediate states first.
        assertTrue(PttpModuleJNI.PttpSipState_isSuccess(sipStates.get(sipStates.size() - 1)));
    }

    @Test
    public void emptyUserNameFailsRegistration() {
        // Built with no stored credentials, since each test gets a fresh Application with empty
        // preferences.
        PTTService service = startService();

        service.changeUser("", "secret");
        service.connect();
        // The failure comes back through posted work, so the looper must run before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isLoggedIn());
        int last = sipStates.get(sipStates.size() - 1);
        // Terminal but not successful means registration ended in failure rather than still being
        // in progress.
        assertTrue(PttpModuleJNI.PttpSipState_isTerminal(last) && !PttpModuleJNI.PttpSipState_isSuccess(last));
    }

    /** A private call to a provisioned user, started as a contact row's call button does. */
    private PTTService inCallWithBob() {
        PTTService service = loggedIn();
        Peer.provision("sip:bob@ptt", "Bob", false);
        // Idled between provisioning and findUser, so the provisioned peer has been processed
        // before the service looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        service.addUser(service.findUser("sip:bob@ptt"));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void privateCallGetsTheFloor() {
        PTTService service = inCallWithBob();

        service.requestFloor();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("sip:bob@ptt", service.getActiveCall().getContact().getUri());
        assertTrue(service.floorHeld);
        // callState is pinned at 8 together with floorHeld once the floor is granted in a private
        // call.
        assertEquals(8, service.callState);
    }

    @Test
    public void talkToManyCallIsNamedAsOne() {
        PTTService service = loggedIn();
        Peer.provision("sip:bob@ptt", "Bob", false);
        Peer.provision("sip:carol@ptt", "Carol", false);
        shadowOf(Looper.getMainLooper()).idle();

        // Two users passed in one call to addUsers give a single call with both as participants,
        // not two private calls.
        service.addUsers(Arrays.asList(service.findUser("sip:bob@ptt"), service.findUser("sip:carol@ptt")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, service.getActiveCall().getParticipants().size());
        // Such a call takes its name from the CallName_One2Many string resource, not from either
        // participant.
        assertEquals(service.getString(R.string.CallName_One2Many), service.getActiveCall().getName());
    }

    @Test
    public void floorTakenByThePeerDeniesTheRequestAndTheNextPressAfterItIsGranted() {
        PTTService service = inCallWithBob();
        Peer.talk("sip:bob@ptt", "sip:bob@ptt", (short) 1, (short) 2);
        shadowOf(Looper.getMainLooper()).idle();
        // With Bob talking, the call moves to state 7 before any local request is made.
        assertEquals(7, service.callState);

        service.requestFloor();
        shadowOf(Looper.getMainLooper()).idle();
        // Requesting while the peer holds the floor leaves the call in state 9 instead of the
        // granted state 8.
        assertEquals(9, service.callState);

        // releaseFloor clears floorHeld without a looper idle, so the flag is reset synchronously.
        service.releaseFloor();
        assertFalse(service.floorHeld); // the talk button, call rows and PTT keys press again
        Peer.stopTalking("sip:bob@ptt");
        // Only after Bob stops does the same request path lead to a grant.
        service.requestFloor();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, service.callState);
        assertTrue(service.floorHeld);
    }

    @Test
    public void autoAnswerTakesAnIncomingCallWithoutATap() {
        PTTService service = loggedIn();
        service.getSettingsOrNull().setBool(1, true); // the Calls screen's auto-answer switch

        // callIn returns the id of the call the engine creates, which the service's active call
        // must then carry.
        String callId = Peer.callIn("sip:bob@ptt", "Bob", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(callId, service.getActiveCall().getId());
        assertTrue(service.getActiveCall().isAnswered());
        // Auto-answer must not post anything on the incoming-call channel; every notification
        // shown is checked.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertFalse("IncomingCallNotify".equals(n.getChannelId()));
        }
    }

    @Test
    public void callEndedByThePeerGoesToTheCallLog() {
        PTTService service = inCallWithBob();

        Peer.hangUp("sip:bob@ptt", 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The call is removed from the service's list once the peer hangs up.
        assertTrue(service.getCalls().isEmpty());
        // The call log is read directly from the service's SQLite helper, table ptt_log, through
        // its EVENT and URI columns.
        try (Cursor log = service.logDatabase.getReadableDatabase().query("ptt_log", new String[] {"EVENT", "URI"},
                null, null, null, null, null)) {
            assertTrue(log.moveToFirst());
            assertEquals(0, log.getInt(0)); // sent
            assertEquals("sip:bob@ptt", log.getString(1));
            // Exactly one row is expected, so ending the call writes no second entry.
            assertEquals(1, log.getCount());
        }
    }

    @Test
    public void heardTalkBurstIsStoredAsAnAudioMessage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A first service is started only to write the setting; sync stores it so the engine built
        // by inCallWithBob's service starts with recording on.
        PttpSettings settings = startService().getSettingsOrNull();
        settings.setBool(114, true); // the Calls settings' voice-recording switch, applied as the engine starts
        settings.sync();
        PTTService service = inCallWithBob();

        Peer.talk("sip:bob@ptt", "sip:bob@ptt", (short) 1, (short) 2);
        // Talk and stop are queued before one idle, so the burst is complete when the looper runs.
        Peer.stopTalking("sip:bob@ptt");
        shadowOf(Looper.getMainLooper()).idle();

        PttpMessageList conversation = service.getInstantMessaging().getUserMessages("sip:bob@ptt");
        assertEquals(1, conversation.size());
        // The stored burst must be marked incoming, since Bob and not the local user spoke.
        assertTrue(conversation.get(0).isIncoming());
    }

    @Test
    public void incomingTextReachesTheConversationListAndANotification() {
        PTTService service = loggedIn();

        Peer.sendText("sip:bob@ptt", "Bob", null, "hello");
        shadowOf(Looper.getMainLooper()).idle();

        PttpIm im = service.getInstantMessaging();
        // The list is built straight from the pointer PttpIm_getLastMessages returns, with the
        // Java wrapper created over it in SWIG's usual way.
        PttpMessageList last = new PttpMessageList(PttpModuleJNI.PttpIm_getLastMessages(im.swigCPtr, im), true);
        assertEquals(1, last.size());
        assertEquals("sip:bob@ptt", last.get(0).getSender().getUri());
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a notification without text into "null", so it cannot match
            // "hello".
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(shown.contains("hello"));
    }

    /** Keeps each engine and screen wake lock the service makes. */
    public static class RecordingService extends PTTService {
        final List<pttp> engines = new ArrayList<>();
        final List<PowerManager.WakeLock> screenLocks = new ArrayList<>();

        @Override
        public pttp getPttp() {
            pttp engine = super.getPttp();
            if (!engines.contains(engine)) engines.add(engine);
            if (screenWakeLock != null && !screenLocks.contains(screenWakeLock)) screenLocks.add(screenWakeLock);
            return engine;
        }
    }

    @Test
    public void engineRebuiltForPreferenceCredentialsShutsTheOldOneDownAndKeepsOneScreenLock() {
        // The first service exists to turn the wake-up-screen switch on and sync it before the
        // recorded service starts.
        PttpSettings settings = startService().getSettingsOrNull();
        settings.setBool(40, true); // the Behaviour settings' wake-up-screen switch
        settings.sync();
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        preferences.commitPreferences();
        // Created after the credentials are committed, so this service's engine is rebuilt for
        // them while it starts.
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Two engines mean the service made one, then a second for the preference credentials.
        assertEquals(2, service.engines.size());
        // The first screen lock must be released once the engine is replaced, leaving only the
        // current one held.
        assertFalse(service.screenLocks.get(0).isHeld());
        assertTrue(service.screenWakeLock.isHeld());
        // The replaced engine's executor must be shut down, not left running beside the new one.
        assertTrue(service.engines.get(0).executor.isShutdown());
        assertTrue(service.isLoggedIn());
    }

    @Test
    public void everyEngineNativeHasAStandIn() throws Exception {
        // Compared with an empty ArrayList so a failure names every engine native that has no
        // shadow.
        assertEquals(new ArrayList<String>(), EngineShadowProvider.unshadowedNatives());
    }
}
