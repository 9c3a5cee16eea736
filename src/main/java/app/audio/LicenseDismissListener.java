/*
 * Button callback for a MaterialDialog that finishes the LicenseInvalid activity whatever action
 * was pressed, closing that screen once the dialog is answered.
 */
package app.audio;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.LicenseInvalid;

public final class LicenseDismissListener implements MaterialDialog.SingleButtonCallback {

    public final LicenseInvalid activity;


    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.activity.finish();
    }

    public LicenseDismissListener(LicenseInvalid activity) {
        super();
        this.activity = activity;
    }
}
