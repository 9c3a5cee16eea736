package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.start.StartSession;

/**
 * The start: with every licence refused, the first screen is ProviderCode with its provider dialog,
 * after the Application and PTTService were created with the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheProviderCodeDialog() throws Exception {
        StartSession.Screen screen = StartSession.launch();

        assertTrue(screen.activity instanceof ProviderCode);
        assertNotNull(screen.dialog);
        assertEquals(Arrays.asList("Choose a provider", "OK"), screen.texts);
        PTTService service = DornefenPushToTalk.instance.getPttService();
        assertSame(PTTService.getService(), service);
        assertNotNull(service.pttpInstance);
        assertTrue(service.pttpInstance.getSettings().getString(10).startsWith("Android-goptt Android/"));
    }
}
