package app.ui;

import android.view.View;

/**
 * Every click clears the PTT button: key code 0 is stored and shown.
 */
public final class PttButtonClearListener implements View.OnClickListener {
    public final DevicesSettingsFragment target;

    public PttButtonClearListener(DevicesSettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.showPttButton(0);
    }
}
