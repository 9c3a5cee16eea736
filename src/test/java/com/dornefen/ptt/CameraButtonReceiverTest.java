/*
 * Sends the camera button broadcast ordered, with the app in the background, and expects the
 * receiver to start PTTActivity. Idling delivers the broadcast before the started activity is
 * read.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraButtonReceiverTest {
    @Rule
    public final RunningService ptt = new RunningService();

    @Test
    public void cameraKeyBringsTheAppToTheFront() {
        ptt.inBackground();

        ptt.app.sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
        ptt.idle();

        assertEquals(PTTActivity.class.getName(), shadowOf(ptt.app).getNextStartedActivity().getComponent().getClassName());
    }
}
