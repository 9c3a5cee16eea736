/*
 * start reads the configured PTT key and only for volume up or volume down opens a media session
 * whose volume is handled remotely. That way those key presses arrive at the provider as relative
 * adjustments. The provider turns them into press and release calls on the callback, and stop
 * releases the session and resets the mode.
 */
package app.attachment;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.VolumeProviderCompat;

import app.audio.PttPreferences;
import app.ble.ClickEventHandler;

import com.dornefen.ptt.PTTService;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns volume key presses received through a remote-controlled media session into PTT press and release.
 */
public final class BackgroundMediaButtonHandler {

    public final ClickEventHandler.ClickEventListener callback;
    public PttPreferences preferences;
    public MediaSessionCompat mediaSession;
    /**
     * True between a reported press and the following release.
     */
    public boolean playing;
    /**
     * 1 for volume up, 2 for volume down, 3 when neither is mapped and no session runs.
     */
    public int keyMode;
    public final String tag;

    public BackgroundMediaButtonHandler(ClickEventHandler.ClickEventListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        tag = "BackgroundMediaButton";
        keyMode = 3;
    }

    public final void start(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        preferences = PttPreferences.getInstance(context);
        int keyCode = preferences != null ? preferences.getPttButtonKeyCode() : -1;
        int mode = 3;
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mode = 2;
            }
        } else {
            mode = 1;
        }
        keyMode = mode;

        // Mode 3 means the key is not a volume key, so no session is created.
        if (!(keyMode != 3)) {
            return;
        }

        mediaSession = new MediaSessionCompat(context, tag);

        // The session reports itself as playing.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0f).build());


        // Relative control delivers each adjustment as a direction rather than an absolute level;
        // 100 and 50 are the reported maximum and current volume.
        VolumeProviderCompat eventVolumeProvider = new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 50) {
            @Override
            public void onAdjustVolume(int direction) {
                // Direction 0 always counts as release. A nonzero direction is ignored unless it
                // matches the mapped key: 1 (raise) for volume up, -1 (lower) for volume down.
                if ((direction != 0 && (keyMode == 1 ? 1 : -1) != direction))
                    return;
                // Only changes of state notify, so repeated raise events while the key is held
                // give one press.
                boolean wasPlaying = playing;
                playing = (direction != 0);
                if (wasPlaying != playing) {
                    if (playing) {
                        ((PTTService) callback).onPttPressed();
                    }else{
                        ((PTTService) callback).onPttReleased();
                    }
                }
            }
        };
        if (mediaSession != null) {
            // Remote playback routes volume key adjustments to the provider instead of changing a
            // stream volume.
            mediaSession.setPlaybackToRemote(eventVolumeProvider);
        }

        if (mediaSession != null) {
            mediaSession.setActive(true);
        }
    }


    public final void stop() {
        // Back to mode 3 and not playing, so a later start begins fresh.
        keyMode = 3;
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        playing = false;
    }
}
