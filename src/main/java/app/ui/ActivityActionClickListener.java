package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final LoginFragment host;

    @Override
    public final void onClick(View view) {
        PartnerFragment fragment = new PartnerFragment();
        PTTActivity activity = (PTTActivity) this.host.getActivity();
        if (activity != null) {
            activity.showFragment(fragment);
        }
    }

    public ActivityActionClickListener(LoginFragment host) {
        this.host = host;
    }
}
