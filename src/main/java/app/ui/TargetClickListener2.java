package app.ui;

import android.view.View;

/**
 * Every click is forwarded to the target as action index 0, whichever view was clicked.
 */
public final class TargetClickListener2 implements View.OnClickListener {
    public final DevicesSettingsFragment target;

    public TargetClickListener2(DevicesSettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.onActionClicked(0);
    }
}
