/*
 * Plays one audio file at a time through a shared, lazily created TrackPlayer: starting a track
 * stops and releases the previous player, prepares a new one synchronously and starts it, and
 * returns null if the file cannot be prepared.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import app.attachment.AppLog;

import java.io.IOException;

public class TrackPlayer {

    /**
     * Applied to every new player, as the legacy stream type inside AudioAttributes from API 21 on
     * and as the plain stream type below that.
     */
    public int streamType = AudioManager.STREAM_MUSIC;
    public MediaPlayer player;


    public static TrackPlayer instance;

    public static TrackPlayer getInstance() {
        if (instance == null) {
            instance = new TrackPlayer();
        }
        return instance;
    }


    /**
     * Blocks the calling thread while prepare reads the file. On success the returned player is
     * also kept in player, so a later start or stopPlayback releases it.
     */
    public MediaPlayer startPlayback(String path)
    {
        AppLog.debug("TrackControl","initMediaPlayer: "+path);
        stopPlayback();
        player = new MediaPlayer();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            }
            else

            {
                player.setAudioStreamType(streamType);
            }

            player.setDataSource(path);
            player.prepare();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // A file that cannot be read gives no player; callers check for null.
            e.printStackTrace();
            player.release();
            player = null;
            return null;
        }
        AppLog.debug("TrackControl","play ()");
        player.start();
        return player;
    }

    public void stopPlayback()
    {
        // A playing player is stopped first. Any player, also a paused or finished one, is then
        // released and cleared.
        if(player!=null) {
            if (player.isPlaying()) {
                AppLog.debug("TrackControl", "stop ()");
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
