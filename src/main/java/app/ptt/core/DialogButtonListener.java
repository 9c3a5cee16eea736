/*
 * Holds a MaterialDialog and one of its buttons. The colour is resolved through that dialog's
 * context, and the DialogInterface passed to onShow is not used.
 */
package app.ptt.core;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.goptt.ptt.R;

/**
 * Gives the dialog's button the action colour each time the dialog is shown.
 */
public final class DialogButtonListener implements DialogInterface.OnShowListener {
    public final MaterialDialog dialog;
    public final MDButton button;

    public DialogButtonListener(MaterialDialog dialog, MDButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The colour is set again on every show, so a background changed elsewhere between shows
        // is overwritten.
        this.button.setBackgroundColor(this.dialog.getContext().getResources().getColor(R.color.action_button));
    }
}
