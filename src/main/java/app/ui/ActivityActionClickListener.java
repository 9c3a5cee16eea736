package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final ReconnectDialogs host;

    @Override
    public final void onClick(View view) {
        PartnerFragment fragment = new PartnerFragment();
        PTTActivity activity = (PTTActivity) this.host.i();
        if (activity != null) {
            activity.showFragment(fragment);
        }
    }

    public ActivityActionClickListener(ReconnectDialogs host) {
        this.host = host;
    }
}
