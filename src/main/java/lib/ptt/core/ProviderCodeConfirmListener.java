/*
 * Handles the positive button of the provider-code dialog. It keeps the activity and the two code
 * views it was built with, and on a click hands them to the activity's saveProviderCode.
 */
package lib.ptt.core;

import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.ProviderCode;

/**
 * OK on the provider-code dialog: saves the chosen or typed code.
 */
public final class ProviderCodeConfirmListener implements MaterialDialog.SingleButtonCallback {
    /**
     * Set once at construction; on the click, saveProviderCode gets these views as they are at
     * that moment.
     */
    public final ProviderCode activity;
    public final EditText codeEdit;
    public final Spinner codeSpinner;

    public ProviderCodeConfirmListener(ProviderCode activity, EditText codeEdit, Spinner codeSpinner) {
        this.activity = activity;
        this.codeEdit = codeEdit;
        this.codeSpinner = codeSpinner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        // Passes false as the last argument, where ProviderCodeDialogListener's cancel path passes
        // true. Which DialogAction fired is not checked.
        this.activity.saveProviderCode(this.codeEdit, this.codeSpinner, false);
    }
}
