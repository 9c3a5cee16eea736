package app.ui;

import android.view.View;

/**
 * Every click clears the wired-headset button: key code 0 is stored and shown.
 */
public final class TargetClickListener2 implements View.OnClickListener {
    public final DevicesSettingsFragment target;

    public TargetClickListener2(DevicesSettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.showWhfButton(0);
    }
}
