/*
 * Uses the RunningService rule to put a logged-in service into calls, after building a PTTActivity
 * whose binding to PTTService is declared unbindable, then adds call list or call detail fragments
 * to that activity. The tests cover the search filter after a refresh broadcast, call events that
 * arrive before a fragment has views, the adapter leaving the EventBus when the activity is
 * destroyed, and saving state while details are not yet shown. Android's Filter works off the main
 * thread, so counts after a query are polled through running.await rather than read at once.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.CallsChangedEvent;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.RunningService;
import com.goptt.ptt.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The call list and a call's details, in a PTTActivity built before the logged-in service (its
 * licence check waits), with private calls to Bob and Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class CallListFragmentTest {
    @Rule
    public final RunningService running = new RunningService();
    /**
     * Kept so a test can drive the activity's lifecycle down to destroy.
     */
    private ActivityController<PTTActivity> host;
    private PTTActivity activity;

    private void inCalls() {
        // Declared before the activity is built, so the activity's bind attempt cannot reach the
        // service.
        shadowOf(running.app).declareComponentUnbindable(new ComponentName(running.app, PTTService.class));
        host = Robolectric.buildActivity(PTTActivity.class).create().start().resume().visible();
        activity = host.get();
        // The calls exist only after the activity has been built.
        running.inCallWith("sip:bob@ptt", "sip:carol@ptt");
    }

    /**
     * Adds a fresh list through the activity and idles, so it is created and its views exist
     * before the caller reads them.
     */
    private CallListFragment shown() {
        CallListFragment calls = new CallListFragment();
        activity.addFragment(calls);
        running.idle();
        return calls;
    }

    @Test
    public void callsHiddenByASearchComeBackWhenTheSearchIsShortenedOrClearedAfterARefresh() throws Exception {
        inCalls();
        CallListFragment calls = shown();
        // Both calls are listed before any search.
        assertEquals(2, calls.callList.getAdapter().getCount());
        calls.searchView.setQuery("bob", false);
        assertTrue(running.await(() -> calls.adapter.getCount() == 1));

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_UI")); // the calls refresh
        running.idle();
        // Clearing the query after the refresh must bring both calls back.
        calls.searchView.setQuery("", false);
        assertTrue(running.await(() -> calls.adapter.getCount() == 2));

        calls.searchView.setQuery("carol", false);
        assertTrue(running.await(() -> calls.adapter.getCount() == 1));
        // A null constraint must give the full list even while the search box still holds text.
        calls.adapter.getFilter().filter(null); // no filter
        assertTrue(running.await(() -> calls.adapter.getCount() == 2));
    }

    @Test
    public void theListTakesCallEventsBeforeItsRowsExistAndLetsGoOfTheBusWhenClosed() {
        inCalls();
        // Held at CREATED, the fragment gets onEvent without any view, and is removed again; the
        // test passes only if none of this throws.
        CallListFragment waiting = new CallListFragment(); // created, its view not yet
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, waiting)
                .setMaxLifecycle(waiting, Lifecycle.State.CREATED).commitNow();
        waiting.onEvent(new CallsChangedEvent()); // as the bus delivers it
        activity.getSupportFragmentManager().beginTransaction().remove(waiting).commitNow();

        CallListFragment calls = shown();
        // The adapter is kept before destroy, to check afterwards that it no longer is an EventBus
        // subscriber.
        CallListAdapter adapter = calls.adapter;
        host.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }

    @Test
    public void aCallsDetailsNotYetShownKeepTheirStateWhenTheScreenIsSaved() {
        inCalls();
        CallDetailFragment details = new CallDetailFragment();
        // Held at CREATED, the details fragment has no view when the activity saves its state; the
        // test passes if saving does not throw.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, details)
                .setMaxLifecycle(details, Lifecycle.State.CREATED).commitNow();
        host.saveInstanceState(new Bundle());
    }
}
