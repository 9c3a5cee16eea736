/*
 * Button callback for a MaterialDialog that logs the user's exit choice and finishes the
 * PTTActivity; the dialog and the pressed action are not inspected.
 */
package app.audio;

import app.attachment.AppLog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;

public final class ExitDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final PTTActivity activity;

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        AppLog.info("PttActivity", "User pressed exit button");
        activity.finish();
    }

    public ExitDialogCallback(PTTActivity activity) {
        super();
        this.activity = activity;
    }
}
