/*
 * Stops any running alert: it cancels the vibration held in the static vibrator field, then tears
 * down the shared audio player and restores the volume stream recorded in the PTT audio component.
 */
package app.notification;

import android.media.MediaPlayer;
import android.os.Vibrator;

import app.audio.PttAudio;
import app.audio.AudioControl;
import app.di.component.AppGraph;

import com.dornefen.ptt.DornefenPushToTalk;

@SuppressWarnings("deprecation")
public class AlertStopper {

    public static Vibrator vibrator;

    public static AlertStopper instance;

    public void stopAlerts () {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        PttAudio audio = ((AppGraph) DornefenPushToTalk.getAppComponent()).getPttAudio();
        AudioControl control = ((AppGraph) DornefenPushToTalk.getAppComponent()).getAudioControl();
        // Holds the PttAudio monitor while the shared player is stopped, released and cleared, so
        // other code locking the same object never sees a released player still stored in the
        // field.
        synchronized (audio) {
            MediaPlayer player = control.audioPlayer;
            if (player != null) {
                player.stop();
            }
            player = control.audioPlayer;
            if (player != null) {
                player.release();
            }
            control.audioPlayer = null;

            // Restore the stream type saved in the audio component
            int streamType = audio.streamType;
            if (streamType != control.streamType) {
                control.setVolume(streamType);
            }
        }
    }
}
