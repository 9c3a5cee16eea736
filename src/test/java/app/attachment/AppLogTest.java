/*
 * Robolectric tests of AppLog's level filter. Each test sets a minimum level and a sink lambda
 * that records whatever reaches it, logs one line, and checks what arrived.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private final List<String> received = new ArrayList<>();

    @After
    public void tearDown() {
        // The sink and the level are static, so both are reset after every test; otherwise one
        // test's INFO level and recording sink would carry into the next.
        AppLog.sink = null;
        AppLog.logLevel = Log.VERBOSE;
    }

    @Test
    public void linesBelowTheLevelAreDropped() {
        AppLog.logLevel = Log.INFO;
        AppLog.sink = (priority, tag, text) -> received.add(text);

        // DEBUG ranks below INFO, so the sink must never be called.
        AppLog.logDebug("Tag", "not wanted");

        assertTrue(received.isEmpty());
    }

    @Test
    public void linesAtOrAboveTheLevelReachTheSink() {
        AppLog.logLevel = Log.INFO;
        AppLog.sink = (priority, tag, text) -> received.add(priority + " " + tag + " " + text);

        LogFile.logInfo("Tag", "wanted");

        assertEquals(1, received.size());
        // The sink joins priority, tag and text with spaces; Log.INFO is 4, so the expected line
        // is "4 Tag wanted".
        assertEquals(Log.INFO + " Tag wanted", received.get(0));
    }
}
