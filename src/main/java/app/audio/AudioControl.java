package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import app.attachment.AppLog;
import app.audio.PttAudio.AudioMode;
import app.audio.PttAudio.FloorEvent;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import j.o.b.e_2;

/**
 * Contains the logic to control and manage the audio in a call. It provides methods for playing received audio,
 * playing sounds, adjusting gain, managing playback state, and handling audio modes. It also provides
 * information about the audio state, such as whether audio is currently being played.
 */
public final class AudioControl {
    public final Context appContext;
    public final AudioRecord2 audioRecord;
    public final PttPreferences preferences;
    public int volume;
    public final PttAudio playback;

    public MediaPlayer audioPlayer;
    public boolean modeActive;
    public pttp pttpHandle;

    public AudioControl(Context appContext, AudioRecord2 audioRecord) {
        e_2.e(appContext, "appContext");
        e_2.e(audioRecord, "audioRecord");

        this.appContext = appContext;
        this.audioRecord = audioRecord;
        PttPreferences prefs  = PttPreferences.getInstance(appContext);
        e_2.d(prefs, "Preferences.getInstance(appContext)");
        this.preferences = prefs;
        // Playback starts on the music stream, matching the initial volume below.
        this.playback = new PttAudio(appContext, AudioManager.STREAM_MUSIC);
        // This field holds a stream type, not a level. setVolume compares it with
        // playback.streamType and passes it to TrackPlayer.
        this.volume = AudioManager.STREAM_MUSIC;
    }

    public final PttAudio getAudioPlayer() {
        return playback;
    }

    public final int getVolume() {
        return volume;
    }

    /**
     * Checks if a call is currently being played.
     *
     * @return `true` if the call being played has a non-empty id, otherwise `false`.
     */
    public final boolean isCallBeingPlayed() {
        if (this.pttpHandle == null) {
            return false;
        }
        String callId = new PttpCall(PttpModuleJNI.pttp_get_call_being_played(PttpHandle.getCPtr(this.pttpHandle.handle)), true).getId();
        // A null or empty id means no call is being played.
        return callId != null && callId.length() > 0;
    }

    public final boolean isPlaying() {
        // Any audio mode other than NORMAL counts as playing, and that blocks playAudioForCall.
        return modeActive || audioPlayer != null && audioPlayer.isPlaying();
    }

    public final boolean isTalking() {
        return  this.pttpHandle != null && PttpModuleJNI.pttp_active_call_is_talking(PttpHandle.getCPtr(this.pttpHandle.handle));
    }

    public final synchronized void destroy() {
        // Errors are logged at info level and not rethrown. If one step throws, the steps after it
        // are skipped.
        try {
            audioRecord.stopPlayback();
            playback.stop();
            playback.close();
        } catch (Exception e) {
            AppLog.log(Log.INFO, "PttAudioControl", "onDestroy:e:", e);
        }
    }

    public final synchronized void stopPlayback() {
        audioRecord.stopPlayback();
        playback.stop();
    }

    public final synchronized void stopRecording() {
        audioRecord.stopPlayback();
    }

    public final synchronized void playAudioForCall(PttpCall call) {
        e_2.e(call, "call");

        // Received audio starts only when nothing plays, nobody talks and no call is being played.
        // Otherwise the request is dropped.
        if (!isPlaying() && !isTalking() && !isCallBeingPlayed()) audioRecord.playReceivedAudio(call);
    }

    public final synchronized void playSound(FloorEvent sound) {
        e_2.e(sound, "sound");
        playback.playFloorEvent(sound);
    }

    public final synchronized void setSpeakerOn(boolean speakerOn) {
        playback.restart(speakerOn);
    }

    public final void setAudioEnabled(boolean enabled) {
        playback.capture.setEnabled(enabled);
    }

    public final void setGainLimit(int amp) {
        // Gain levels are capped at 20
        this.playback.capture.gain.level = Math.min(amp, 20);
    }

    public final void setAudioMode(AudioMode mode) {
        e_2.e(mode, "mode");

        // This switches on the ordinal, so the cases follow the declaration order of AudioMode.
        // Ordinal 1 throws before any state changes. Ordinals above 2 leave muting as it is but
        // still update modeActive.
        switch (mode.ordinal()) {
            case 0:
                playback.output.muted = false;
                playback.muted = false;
                break;
            case 1:
                throw new UnsupportedOperationException("Audio mode not supported");
            case 2:
                playback.output.muted = true;
                playback.muted = true;
                break;
        }
        modeActive = mode != AudioMode.NORMAL;

        if (modeActive) {
            audioRecord.stopPlayback();
        }
    }

    public final void setPttp(pttp pttp) {
        e_2.e(pttp, "pttp");
        this.pttpHandle = pttp;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
        // Output is reconfigured only when the stream type actually changes. TrackPlayer always
        // gets the new type.
        if (volume != playback.streamType) {
            playback.streamType = volume;
            playback.output.setStreamType(volume);
            playback.configureAudio();
        }
        TrackPlayer.getInstance().streamType = volume;
    }

    public final void setRecordGain(int gain) {
        PttAudio.AudioOutput output = this.playback.output;
        // This write holds the output's lock, while setGainLimit writes the capture gain without
        // one.
        synchronized (output) {
            output.gain.level = Math.min(gain, 20);
        }
    }

    public final synchronized boolean startAudio() {
        boolean audioStarted;
        // Only the caller that moves the state from STOPPED to STARTED prepares and starts audio.
        // Later calls report success at once.
        if (!playback.state.compareAndSet(PttAudio.State.STOPPED, PttAudio.State.STARTED)) {
            AppLog.logInfo("PTTAudio", "Already started");
            audioStarted = true;
        } else {
            playback.prepare();
            // -19 is the urgent audio thread priority
            android.os.Process.setThreadPriority(-19);
            playback.output.start();
            playback.configureAudio();
            audioStarted = playback.capture.start(false);
        }
        // If capture fails to start, a restart with the current speaker setting is tried. After a
        // successful start, restart is never called.
        return audioStarted || playback.restart(PttAudio.speakerOn);
    }
}
