/*
 * Checks the ProviderCode activity: setting it up shows its dialog, and both OK and cancel start
 * PTTActivity with a provider-code extra and finish the activity. OK passes the code for the
 * spinner's selection, and cancel passes the empty code. The activity and its dialog are driven
 * directly, and the next started activity is read from the activity's shadow.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.goptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The provider-code dialog relaunches PTTActivity with the code: the chosen one on OK, the default
 * (empty) one when the dialog is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCodeTest {

    @Test
    public void okRelaunchesWithTheChosenProviderCode() {
        // setup() runs the lifecycle up to resume, which is where the dialog appears.
        ProviderCode activity = Robolectric.buildActivity(ProviderCode.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.getCustomView().findViewById(R.id.provider_code_spinner)).setSelection(2);
        // Clicking OK handles the choice at once, so no looper idle is needed before the intent is
        // read.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PTTActivity.class.getName(), next.getComponent().getClassName());
        // Spinner position 2 maps to the code "goptt".
        assertEquals("goptt", next.getStringExtra("com.dornefen.ptt.provider.code.extra.CODE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelRelaunchesWithTheDefaultCode() {
        ProviderCode activity = Robolectric.buildActivity(ProviderCode.class).setup().get();
        // Dialog.cancel delivers its cancel callback through a handler message, hence the idle
        // before reading the started activity.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PTTActivity.class.getName(), next.getComponent().getClassName());
        // Cancel sends an empty string, not a missing extra.
        assertEquals("", next.getStringExtra("com.dornefen.ptt.provider.code.extra.CODE"));
        assertTrue(activity.isFinishing());
    }
}
