/*
 * Opens the partner screen from the login screen. Each click builds a new PartnerFragment and
 * shows it in the host's activity, if there is one.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;

public final class PartnerClickListener implements View.OnClickListener {
    public final LoginFragment host;

    @Override
    public final void onClick(View view) {
        PartnerFragment fragment = new PartnerFragment();
        PTTActivity activity = (PTTActivity) this.host.getActivity();
        if (activity != null) {
            activity.showFragment(fragment);
        }
    }

    public PartnerClickListener(LoginFragment host) {
        this.host = host;
    }
}
