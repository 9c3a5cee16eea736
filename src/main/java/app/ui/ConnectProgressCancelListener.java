package app.ui;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * Forwards a dialog cancel to the LoginFragment of its ConnectProgressDialog host
 */
public final class ConnectProgressCancelListener implements DialogInterface.OnCancelListener {
    public final LoginFragment.ConnectProgressDialog host;

    public ConnectProgressCancelListener(LoginFragment.ConnectProgressDialog host) {
        this.host = host;
    }

    /**
     * Ignores which dialog was cancelled; any cancel ends the connection attempt through the
     * host's dialogs.
     */
    @Override
    public final void onCancel(@Nullable DialogInterface dialog) {
        host.loginFragment.cancelConnection();
    }
}
