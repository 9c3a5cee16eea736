package app.ui;

import android.view.View;

/**
 * Every click is forwarded to the target as option index 0, whichever view was clicked.
 */
public final class TargetClickListener implements View.OnClickListener {
    public final DevicesSettingsFragment target;

    public TargetClickListener(DevicesSettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.onOptionClicked(0);
    }
}
