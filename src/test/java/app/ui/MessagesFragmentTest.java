/*
 * A PTTActivity is built while binding to PTTService is refused, the RunningService rule starts
 * the service, and Peer delivers one text from each of two provisioned users. A MessagesFragment
 * is then shown and its adapter is driven directly: one click reads Carol's conversation, and
 * Bob's row is handed back as the convertView for Carol's. position turns a sender URI into the
 * adapter index of that sender's row.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.RunningService;
import com.goptt.ptt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Peer;

/** The conversations list, in a PTTActivity built before the service (its licence check waits). */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {
    @Rule
    public final RunningService running = new RunningService();

    /** A row that showed Bob's unread count, reused for Carol's conversation once read, shows no count. */
    @Test
    public void aReusedRowShowsNoStaleUnreadCount() {
        // Clearing the singleton drops local receivers registered by screens from earlier tests in
        // the same JVM.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(running.app).declareComponentUnbindable(new ComponentName(running.app, PTTService.class));
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).setup().get();
        PTTService service = running.start();
        Peer.provision("sip:bob@ptt", "Bob", false);
        Peer.provision("sip:carol@ptt", "Carol", false);
        Peer.sendText("sip:carol@ptt", "Carol", null, "see you");
        Peer.sendText("sip:bob@ptt", "Bob", null, "news");
        // The incoming texts reach the service before the fragment reads its list.
        running.idle();
        activity.pttService = service;
        MessagesFragment messages = new MessagesFragment();
        activity.addFragment(messages);
        running.idle();
        // The parent only supplies layout parameters to the inflated rows and is never attached.
        FrameLayout list = new FrameLayout(activity);

        messages.adapter.getView(position(messages, "sip:carol@ptt"), null, list).performClick(); // opens and reads Carol's
        running.idle();
        // A null convertView inflates a fresh row, so Bob's unread count shows as it stands after
        // Carol's conversation was read.
        View row = messages.adapter.getView(position(messages, "sip:bob@ptt"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_unread_messages).getVisibility());
        // Passing Bob's row back makes the adapter reuse it, so any count it left visible would
        // still show unless getView hides it.
        row = messages.adapter.getView(position(messages, "sip:carol@ptt"), row, list);
        assertEquals(View.GONE, row.findViewById(R.id.text_unread_messages).getVisibility());
    }

    private static int position(MessagesFragment messages, String uri) {
        for (int i = 0; i < messages.adapter.getCount(); i++)
            if (((PttpMessage) messages.adapter.getItem(i)).getSender().getUri().equals(uri)) return i;
        // A missing conversation fails with its URI as the message. A linear scan returns the
        // first row from that sender.
        throw new AssertionError(uri);
    }
}
