/*
 * Tests PttAudio on Robolectric's MediaPlayer shadow, whose media-info provider decides whether
 * the floor sounds can be prepared. One test gives no media info so preparing fails; the other
 * gives 500 ms sounds and calls restart while one is playing.
 */
package app.audio;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PttAudioTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restartGoesOnWhenTheFloorSoundsCannotBePrepared() {
        // A provider returning null leaves the shadow with no media info, so the floor sounds
        // cannot be prepared; restart must still report true.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        PttAudio audio = new PttAudio(context, AudioManager.STREAM_MUSIC);

        assertTrue(audio.restart(false));
        audio.close();
    }

    @Test
    public void recordingResumesWhenTheHeadsetChangesDuringAFloorSound() {
        // MediaInfo(500, 0) is a 500 ms sound with no preparation delay; the looper is never
        // advanced, so the GRANTED sound is still playing when restart runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PttAudio audio = new PttAudio(context, AudioManager.STREAM_MUSIC);
        audio.preparePlayers();
        audio.playFloorEvent(PttAudio.FloorEvent.GRANTED);

        // Restarts mid-sound; the recorder's floorEvents must be empty afterwards, so no floor
        // event is left pending from the interrupted sound.
        audio.restart(true);

        assertTrue(audio.recorder.floorEvents.isEmpty());
        audio.close();
    }
}
