/*
 * Drives TrackPlayer.startPlayback against Robolectric's ShadowMediaPlayer: an unreadable source
 * gives null, and later starts put earlier players in END, the state MediaPlayer enters on
 * release.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackPlayerTest {

    @Test
    public void aFileThatCannotBeReadGivesNoPlayer() {
        String path = "/sdcard/missing.amr";
        // Registering the exception makes setting this path as the data source throw, as a missing
        // file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));

        assertNull(new TrackPlayer().startPlayback(path));
    }

    @Test
    public void aNewTrackReleasesThePausedAndTheFinishedOne() {
        String path = "/sdcard/received.amr";
        // MediaInfo(1000, 0) gives the shadow a one-second track with no preparation delay, so it
        // can play to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TrackPlayer trackPlayer = new TrackPlayer();

        MediaPlayer paused = trackPlayer.startPlayback(path);
        paused.pause();
        MediaPlayer finished = trackPlayer.startPlayback(path);
        // Two seconds of main-looper time run past the one-second track, so the second player has
        // finished before the third start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        trackPlayer.startPlayback(path);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
    }
}
