/*
 * Marks the PTTActivity's dialogAccepted flag when a button of a platform dialog is clicked; which
 * button it was is ignored, so every button counts.
 */
package app.audio;

import android.content.DialogInterface;

import com.dornefen.ptt.PTTActivity;

public final class ActivityDismissListener implements DialogInterface.OnClickListener {
    public final PTTActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogAccepted = true;
    }

    public ActivityDismissListener(PTTActivity activity) {
        super();
        this.activity = activity;
    }


}
