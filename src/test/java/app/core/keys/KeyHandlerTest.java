/*
 * Registers the test itself on the default EventBus to collect PttButton down and up events in
 * posting order, then feeds KeyEvents to a KeyHandler bound to F1 and checks which it consumes and
 * what it posts.
 */
package app.core.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.audio.PttButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyHandlerTest {
    /**
     * Filled by the two subscribers on the posting thread, the bus's default mode, so the order is
     * the posting order.
     */
    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onDown(PttButton.DownEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onUp(PttButton.UpEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistered after each test because the default bus outlives the test instance.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aPressOfItsKeyPostsOneDownAndOneUp() {
        KeyHandler handler = new KeyHandler(KeyEvent.KEYCODE_F1);

        // The second down has repeat count 1, the auto-repeat of a held key; it is consumed but
        // posts nothing, so one press gives exactly one DownEvent and one UpEvent.
        assertTrue(handler.consume(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0)));
        assertTrue(handler.consume(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 1)));
        assertTrue(handler.consume(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1, 0)));

        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof PttButton.DownEvent);
        assertTrue(events.get(1) instanceof PttButton.UpEvent);
    }

    @Test
    public void otherKeysAreLeftAlone() {
        // A key other than F1 is not consumed and posts nothing.
        assertFalse(new KeyHandler(KeyEvent.KEYCODE_F1).consume(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(events.isEmpty());
    }
}
