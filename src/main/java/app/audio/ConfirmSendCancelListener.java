/*
 * Click handler that ends the confirmation activity with RESULT_CANCELED, which the activity that
 * started it receives as its result.
 */
package app.audio;

import android.app.Activity;
import android.view.View;

import com.dornefen.ptt.ConfirmMediaMessageSendActivity;

/**
 * Listener that finishes the confirmation activity with RESULT_CANCELED.
 */
public final class ConfirmSendCancelListener implements View.OnClickListener {
    public final ConfirmMediaMessageSendActivity activity;

    public ConfirmSendCancelListener(ConfirmMediaMessageSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The result is set before finish so it is delivered with the closing activity.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
