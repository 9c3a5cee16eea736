/*
 * Click handler that ends the confirmation activity with RESULT_OK, the counterpart of
 * ConfirmSendCancelListener.
 */
package app.audio;

import android.app.Activity;
import android.view.View;

import com.dornefen.ptt.ConfirmMediaMessageSendActivity;

/**
 * Listener that finishes the confirmation activity with RESULT_OK.
 */
public final class ConfirmSendOkListener implements View.OnClickListener {
    public final ConfirmMediaMessageSendActivity activity;

    public ConfirmSendOkListener(ConfirmMediaMessageSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Set before finish so the caller receives RESULT_OK instead of the default result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
