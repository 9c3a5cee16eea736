package app.attachment;

import app.audio.PttPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * "Agree" of the privacy policy dialog: closes it, stores the acceptance, so the dialog is not
 * shown again, and goes on with the permission check.
 */
public final class PolicyDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final PermissionsHelper helper;
    public final PermissionCheck permissionCheck;

    public PolicyDialogCallback(PermissionsHelper helper, PermissionCheck permissionCheck) {
        this.helper = helper;
        this.permissionCheck = permissionCheck;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The dialog is built with autoDismiss(false): it is closed here.
        dialog.dismiss();
        helper.dialogShowing = false;
        PttPreferences preferences = helper.getPermissionStore();
        preferences.editor.putInt("PrivacyPolicy", 1);
        preferences.commitPreferences();
        permissionCheck.check();
    }
}
