package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence check: a licence that is not found sends the user to the provider-code screen. */
@RunWith(RobolectricTestRunner.class)
public class PTTBaseActivityTest {

    @Test
    public void licenceNotFoundOpensProviderCodeAndFinishes() {
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        Robolectric.buildService(PTTService.class).create();
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderCode.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
