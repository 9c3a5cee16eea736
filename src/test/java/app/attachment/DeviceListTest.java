/*
 * Checks the DeviceList.pttKeyCodes lookup from model string to PTT key code. An unlisted model
 * gives null, not a default code.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeviceListTest {
    @Test
    public void aListedModelHasItsPttKeyCode() {
        assertEquals(Integer.valueOf(1015), DeviceList.pttKeyCodes.get("SM-G715FN"));
    }

    @Test
    public void anUnlistedModelHasNone() {
        assertNull(DeviceList.pttKeyCodes.get("Pixel 7"));
    }
}
