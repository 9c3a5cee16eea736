package app.ui;

import android.view.View;

/**
 * Every click clears the wired-headset button: key code 0 is stored and shown.
 */
public final class HeadsetButtonClearListener implements View.OnClickListener {
    public final DevicesSettingsFragment target;

    public HeadsetButtonClearListener(DevicesSettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.showWhfButton(0);
    }
}
