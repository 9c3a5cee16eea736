package app.audio;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * "Yes" on the battery-optimisation prompt: opens the vendor screen where the app can be exempted.
 */
public final class BatteryOptimizationClick implements MaterialDialog.SingleButtonCallback {
    public final Activity activity;
    public final Intent intent;

    public BatteryOptimizationClick(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.activity.startActivity(this.intent);
    }
}
