/*
 * Checks ScreenSizeHelper under Robolectric's screen-size qualifiers. getScreenSize must run first
 * with the application, because isLargeScreen takes no context and reports what that call found:
 * large counts as large, normal does not.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenSizeHelperTest {
    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenCountsAsLarge() {
        ScreenSizeHelper.getScreenSize(RuntimeEnvironment.getApplication());
        assertTrue(ScreenSizeHelper.isLargeScreen());
    }

    @Test
    @Config(qualifiers = "normal")
    public void aPhoneScreenDoesNotCountAsLarge() {
        ScreenSizeHelper.getScreenSize(RuntimeEnvironment.getApplication());
        assertFalse(ScreenSizeHelper.isLargeScreen());
    }
}
