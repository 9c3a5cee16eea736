/*
 * Applies the audio settings volume slider to the activity's volume-control stream: it reads the
 * slider value as a percentage, turns it into a stream index and sets it with the system volume UI
 * shown and a feedback sound played.
 */
package app.ui;

import android.media.AudioManager;
import android.view.View;

import app.attachment.ViewListener;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.SliderSetting;
import kotlin.jvm.internal.Intrinsics;

public final class VolumeChangeListener implements ViewListener {
    public final PTTActivity activity;

    public VolumeChangeListener(PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        SliderSetting setting = (SliderSetting)view;
        double value = (double)setting.getValue();
        PTTActivity pttActivity = this.activity;
        Intrinsics.checkNotNullExpressionValue(pttActivity, "pttActivity");
        double maxVolume = (double)pttActivity.audioManager.getStreamMaxVolume(pttActivity.getVolumeControlStream());
        double percent = 100;
        // Truncates toward zero: slider 50 with a stream maximum of 15 gives 7.5, set as 7; slider
        // 5 gives 0.75, which becomes 0 and is then raised to 1 below.
        int volume = (int)(value * maxVolume / percent);
        // a non-zero slider value never mutes the stream
        if (volume == 0 && setting.getValue() > 0) {
            volume = 1;
        }

        pttActivity = this.activity;
        Intrinsics.checkNotNullExpressionValue(pttActivity, "pttActivity");
        pttActivity.audioManager.setStreamVolume(pttActivity.getVolumeControlStream(), volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }
}
