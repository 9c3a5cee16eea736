/*
 * Button callback for a MaterialDialog that logs the logout choice and asks the PTTActivity's
 * pttService to disconnect; the activity stays open and the pressed action is not checked.
 */
package app.audio;

import app.attachment.AppLog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;

public final class LogoutDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final PTTActivity activity;

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        AppLog.info("PttActivity", "User pressed logout button");
        activity.pttService.disconnect();
    }

    public LogoutDialogCallback(PTTActivity activity) {
        super();
        this.activity = activity;
    }
}
