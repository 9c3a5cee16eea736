package app.ptt.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dornefen.ptt.PTTActivity;

/**
 * "Yes" on the location-mode prompt: opens the system location settings, where a mode that
 * includes GPS can be chosen.
 */
public final class LocationAskPositiveListener implements DialogInterface.OnClickListener {
    public final PTTActivity activity;

    public LocationAskPositiveListener(PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
