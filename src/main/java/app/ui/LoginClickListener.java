/*
 * Forwards any click to the owning LoginFragment's saveCredentialsAndConnect.
 */
package app.ui;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment owner;

    public LoginClickListener(LoginFragment loginFragment) {
        this.owner = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.saveCredentialsAndConnect();
    }
}
