/*
 * Saves the contact on the given fragment when a dialog button is pressed, whatever the dialog or
 * button.
 */
package app.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogButtonCallback implements MaterialDialog.SingleButtonCallback {

    public final ContactFragment fragment;

    public DialogButtonCallback(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        fragment.saveContact();
    }
}
