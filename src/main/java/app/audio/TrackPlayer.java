package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import app.attachment.AppLog;

import java.io.IOException;

public class TrackPlayer {

    public int streamType = AudioManager.STREAM_MUSIC;
    public MediaPlayer player;


    public static TrackPlayer instance;

    /**
     * Created lazily on first call and kept for the process lifetime.
     */
    public static TrackPlayer getInstance() {
        if (instance == null) {
            instance = new TrackPlayer();
        }
        return instance;
    }


    public MediaPlayer startPlayback(String path)
    {
        AppLog.debug("TrackControl","initMediaPlayer: "+path);
        // Any current player is stopped first.
        stopPlayback();
        player = new MediaPlayer();
        try {
            // API 21 and above set the stream through AudioAttributes; older versions use the
            // stream type directly.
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
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppLog.debug("TrackControl","play ()");
        // start() runs even if a call in the try block threw.
        player.start();
        return player;
    }

    public void stopPlayback()
    {
        // Only a player that is currently playing is stopped, released and cleared. A paused or
        // finished player is left as is.
        if(player!=null) {
            if (player.isPlaying()) {
                AppLog.debug("TrackControl", "stop ()");
                player.stop();
                player.release();
                player = null;
            }
        }
    }
}
