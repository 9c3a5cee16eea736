/*
 * formatTime takes milliseconds and drops the remainder: 65400 gives 65 s, "01:05"; 3725000 gives
 * 3725 s, "62:05", with minutes not folded into hours.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceHelperTest {
    @Test
    public void formatTimeGivesMinutesAndSeconds() {
        assertEquals("01:05", ResourceHelper.formatTime(65400));
        assertEquals("62:05", ResourceHelper.formatTime(3725000));
    }
}
