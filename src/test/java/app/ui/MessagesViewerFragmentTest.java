/*
 * shown builds a PTTActivity whose binding is refused and starts the service through the
 * RunningService rule. It then sets the content server and image attachments, provisions Bob, and
 * adds a MessagesViewerFragment for him. withBob reads the conversation the service stores, which
 * is independent of what the adapter shows. The tests drive the fragment through its views,
 * through onActivityResult with the request codes the activity receives, and through saved state.
 * Media go out on another thread, so the media tests wait for the stored conversation to grow.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornefen.ptt.ConfirmMediaMessageSendActivity;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.RunningService;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessageList;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.PttpMessage;
import com.goptt.ptt.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Peer;

/**
 * The conversation with Bob, opened as a contact's "Messages" opens it, in a PTTActivity built
 * before the service (its licence check waits); Peer plays Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesViewerFragmentTest {
    @Rule
    public final RunningService running = new RunningService();
    /**
     * Field initialisers run in order, so running already exists when app is read from it.
     */
    private final Application app = running.app;
    private PTTActivity activity;
    private PTTService service;

    private MessagesViewerFragment shown() {
        // A fresh process: no local receivers left by an earlier test's screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class)); // the licence check waits
        // The activity is built before the service starts, so its licence check waits.
        activity = Robolectric.buildActivity(PTTActivity.class).setup().get();
        service = running.start();
        // Settings are written before the fragment exists, so it sees them when it is created.
        service.getSettingsOrNull().setString(30, "http://content.ptt"); // the content server
        service.getSettingsOrNull().setBool(80, true); // image attachments
        Peer.provision("sip:bob@ptt", "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.pttService = service; // as the refused binding would have given it
        // findUser only finds Bob because he was provisioned above.
        MessagesViewerFragment viewer = MessagesViewerFragment.newForContact(service.findUser("sip:bob@ptt"));
        activity.addFragment(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private PttpMessageList withBob() {
        return service.getInstantMessaging().getUserMessages("sip:bob@ptt");
    }

    @Test
    public void aSentTextAndTheReplyShowAtOnce() {
        MessagesViewerFragment viewer = shown();
        viewer.sendText.setText("hi Bob");
        viewer.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Peer.sendText("sip:bob@ptt", "Bob", null, "hi Alice");
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows: the text sent from the field and the reply Peer delivered after it.
        assertEquals(2, viewer.adapter.getCount());
        // The reply arrived last, so it is at index 1. The message is wrapped as a text message by
        // its native pointer to read its text.
        assertEquals("hi Alice", new PttpTextMessage(PttpMessage.getCPtr(viewer.adapter.getMessage(1)), false).text());
    }

    /** What the gallery gives back (6) is shown on the confirm screen (7); only its Send sends it. */
    @Test
    public void aPickedImageIsSentOnlyWhenTheConfirmScreenSaysSend() throws Exception {
        shown();
        File picked = new File(app.getCacheDir(), "beach.jpg");
        Files.write(picked.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        ShadowActivity host = shadowOf(activity);

        // The same pick runs twice, first answered with Cancel and then with Send. The 0 asserted
        // on the second pass shows the cancelled pick sent nothing.
        for (int button : new int[] {R.id.cancelMediaMessageButton, R.id.sendMediaMessageButton}) {
            activity.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult confirm = host.getNextStartedActivityForResult();
            assertEquals(7, confirm.requestCode);
            assertEquals(ConfirmMediaMessageSendActivity.class.getName(), confirm.intent.getComponent().getClassName());
            assertEquals(Uri.fromFile(picked).toString(), confirm.intent.getStringExtra("uri"));
            assertEquals(0, withBob().size());

            Activity screen = Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm.intent).setup().get();
            screen.findViewById(button).performClick();
            // This routes the confirm screen's result code and data back to the activity as the
            // result for request 7.
            host.receiveResult(confirm.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }

        // The wait polls every 100 ms for at most 100 rounds, about 10 seconds, and stops as soon
        // as a message is stored.
        for (int i = 0; i < 100 && withBob().size() == 0; i++) {
            Thread.sleep(100); // the send thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One message: only the Send pass produced one.
        assertEquals(1, withBob().size());
        assertEquals(5, withBob().get(0).getType());
        assertTrue(withBob().get(0).isOutgoing());
        assertFalse(withBob().get(0).isFailed());
    }

    /** A picked video goes out as a video, and a tap on it hands the viewer a readable content URI. */
    @Test
    public void aPickedVideoIsSentAsAVideoAndOpensInAViewer() throws Exception {
        MessagesViewerFragment viewer = shown();
        File picked = new File(app.getCacheDir(), "clip.mp4");
        Files.write(picked.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // A null dialog with the Video id selects the video kind before the pick, which the mime
        // type asserted below depends on.
        viewer.attachmentHelper.onClick(null, R.id.attach_video); // the kind dialog's Video
        activity.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm.intent).setup().get();
        screen.findViewById(R.id.sendMediaMessageButton).performClick();
        shadowOf(activity).receiveResult(confirm.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(running.await(() -> withBob().size() == 1));
        // Wrapping by native pointer gives access to the media message's mime type.
        PttpMediaMessage sent = new PttpMediaMessage(PttpMessage.getCPtr(withBob().get(0)), false);
        assertEquals("video/mp4", sent.getMimeType());

        View row = viewer.adapter.getView(0, null, viewer.messagesList);
        row.findViewById(R.id.image).performClick();
        // The picked file: URI is not passed on. The viewer gets a content URI instead, with a
        // read grant.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("video/mp4", view.getType());
        // The read grant is one bit in the flags, tested by masking.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A screen rebuilt from its saved state, as after a rotation: the conversation and the chosen attachment kind stay. */
    @Test
    public void theConversationSurvivesARebuildFromItsSavedState() {
        MessagesViewerFragment viewer = shown();
        viewer.attachmentHelper.onClick(null, R.id.attach_video);
        // rebuilt is not made by newForContact, so the URI and attachment kind it shows can only
        // come from the state saved from viewer.
        MessagesViewerFragment rebuilt = new MessagesViewerFragment();
        // The initial state has to be set before the fragment is added, or it is ignored.
        rebuilt.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(viewer));
        activity.addFragment(rebuilt);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("sip:bob@ptt", rebuilt.remoteUri);
        assertEquals("video/*", rebuilt.attachmentHelper.mimeType);
    }
}
