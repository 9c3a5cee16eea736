/*
 * Tests BtClassicManager directly, with dynamic proxies as its two listeners: the connection
 * listener's proxy records the name of each method called, and the click listener's proxy ignores
 * every call. Blocking steps, the handshake and the read loop, run on daemon threads through
 * endsWithin, so a step that hangs fails its assertion after the wait instead of stalling the
 * suite. Each test ends with disconnect(false).
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classic accessory link: handshake, command read loop and teardown. */
@RunWith(RobolectricTestRunner.class)
public class BtClassicManagerTest {
    /**
     * Synchronized because the proxy can be called from the worker threads the tests start while
     * the test thread reads the list.
     */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final BtClassicManager classic = new BtClassicManager(
            (ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ConnectionListener.class},
                    (proxy, method, args) -> {
                        // Only the method name is kept; the arguments are dropped.
                        reports.add(method.getName());
                        return null;
                    }),
            (ClickEventHandler.ClickEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ClickEventHandler.ClickEventListener.class}, (proxy, method, args) -> null));

    @After
    public void tearDown() {
        classic.disconnect(false);
    }

    /** Runs the step on its own thread and tells whether it ended within the wait. */
    private static boolean endsWithin(long millis, Runnable step) throws InterruptedException {
        // join waits at most millis; a thread still alive then counts as not ended, and as a
        // daemon it cannot keep the JVM running. With 10000 the step has ten seconds.
        Thread thread = new Thread(step);
        thread.setDaemon(true);
        thread.start();
        thread.join(millis);
        return !thread.isAlive();
    }

    @Test
    public void aDeviceThatDoesNotAnswerTheHandshakeIsGivenUpOn() throws Exception {
        // The latch keeps the stream's read blocked until the finally block releases it; an
        // interrupt is turned into InterruptedIOException, the way blocking I/O reports
        // interruption.
        CountDownLatch answer = new CountDownLatch(1);
        InputStream silent = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return -1;
            }
        };
        try {
            // The handshake must give up on its own within ten seconds; a RuntimeException from it
            // is expected and swallowed so that the thread simply ends.
            assertTrue(endsWithin(10000, () -> {
                try {
                    classic.handshake(silent, new ByteArrayOutputStream());
                } catch (RuntimeException timedOut) {
                    // the connection's run reports it lost
                }
            }));
        } finally {
            // Released whatever the outcome, so a read still waiting on the worker thread returns
            // -1 and that thread ends.
            answer.countDown();
        }
    }

    @Test
    public void theReadLoopEndsWhenTheDeviceClosesTheStream() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:03");
        shadowOf(device).setName("PTT button");
        // The device is connected first; readLoop then gets a stream holding a few command bytes
        // followed by end of stream.
        classic.connect(device);
        List<Throwable> ended = Collections.synchronizedList(new ArrayList<>());
        assertTrue(endsWithin(10000, () -> {
            try {
                classic.readLoop(new ByteArrayInputStream(new byte[] {'+', 'P', 'T', 'T', '=', 'P'}), device);
            } catch (IOException closed) {
                ended.add(closed);
            }
        }));
        // Exactly one IOException is caught, so end of stream is reported by throwing rather than
        // by a normal return.
        assertEquals(1, ended.size()); // the connection's run reports it lost
    }

    @Test
    public void aDisconnectEndsInDisconnectedAndReportsIt() {
        // Set by hand so disconnect starts from a connected state without any real socket.
        classic.connectionState = BluetoothProfile.STATE_CONNECTED;
        classic.disconnect(true);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, classic.connectionState);
        // The listener hears exactly one call, onDisconnected, and nothing else.
        assertEquals(Collections.singletonList("onDisconnected"), reports);
    }
}
