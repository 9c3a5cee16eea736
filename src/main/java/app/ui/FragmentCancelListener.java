/*
 * Cancel listener for LoginFragment's connect progress dialog. When the dialog is cancelled, it
 * calls cancelConnection on the login fragment that owns the dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class FragmentCancelListener implements DialogInterface.OnCancelListener {
    public final LoginFragment.ConnectProgressDialog owner;

    public FragmentCancelListener(LoginFragment.ConnectProgressDialog connectProgressDialog) {
        this.owner = connectProgressDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.owner.loginFragment.cancelConnection();
    }
}
