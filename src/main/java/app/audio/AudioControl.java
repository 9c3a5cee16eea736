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

import kotlin.jvm.internal.Intrinsics;

/**
 * Contains the logic to control and manage the audio in a call. It provides methods for playing received audio,
 * playing sounds, adjusting gain, managing playback state, and handling audio modes. It also provides
 * information about the audio state, such as whether audio is currently being played.
 */
public final class AudioControl {
    public final Context appContext;
    public final RecordedAudioPlayer recordedAudioPlayer;
    public final PttPreferences preferences;
    public int streamType;
    public final PttAudio playback;

    public MediaPlayer audioPlayer;
    public boolean modeActive;
    public pttp pttpHandle;
    public final AudioFocus audioFocus = new AudioFocus();

    public AudioControl(Context appContext, RecordedAudioPlayer recordedAudioPlayer) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(recordedAudioPlayer, "recordedAudioPlayer");

        this.appContext = appContext;
        this.recordedAudioPlayer = recordedAudioPlayer;
        PttPreferences prefs  = PttPreferences.getInstance(appContext);
        Intrinsics.checkNotNullExpressionValue(prefs, "Preferences.getInstance(appContext)");
        this.preferences = prefs;
        // Playback starts on the music stream, matching the initial stream type below.
        this.playback = new PttAudio(appContext, AudioManager.STREAM_MUSIC);
        // This field holds a stream type, not a level. setVolume compares it with
        // playback.streamType and passes it to TrackPlayer.
        this.streamType = AudioManager.STREAM_MUSIC;
    }

    public final PttAudio getAudioPlayer() {
        return playback;
    }

    public final int getVolume() {
        return streamType;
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
        String callId = new PttpCall(PttpModuleJNI.pttp_get_call_being_played(NativeHandle.getCPtr(this.pttpHandle.handle)), true).getId();
        // A null or empty id means no call is being played.
        return callId != null && callId.length() > 0;
    }

    public final boolean isPlaying() {
        // Any audio mode other than NORMAL counts as playing, and that blocks playAudioForCall.
        return modeActive || audioPlayer != null && audioPlayer.isPlaying();
    }

    public final boolean isTalking() {
        return  this.pttpHandle != null && PttpModuleJNI.pttp_active_call_is_talking(NativeHandle.getCPtr(this.pttpHandle.handle));
    }

    public final synchronized void destroy() {
        // Errors are logged at info level and not rethrown. If one step throws, the steps after it
        // are skipped.
        try {
            recordedAudioPlayer.stopPlayback();
            playback.stop();
            playback.close();
        } catch (Exception e) {
            AppLog.log(Log.INFO, "PttAudioControl", "onDestroy:e:", e);
        }
    }

    public final synchronized void stopPlayback() {
        recordedAudioPlayer.stopPlayback();
        playback.stop();
    }

    public final synchronized void stopRecording() {
        recordedAudioPlayer.stopPlayback();
    }

    public final synchronized void playAudioForCall(PttpCall call) {
        Intrinsics.checkNotNullParameter(call, "call");

        // Received audio starts only when nothing plays, nobody talks and no call is being played.
        // Otherwise the request is dropped.
        if (!isPlaying() && !isTalking() && !isCallBeingPlayed()) recordedAudioPlayer.playReceivedAudio(call);
    }

    public final synchronized void playSound(FloorEvent sound) {
        Intrinsics.checkNotNullParameter(sound, "sound");
        playback.playFloorEvent(sound);
    }

    public final synchronized void setSpeakerOn(boolean speakerOn) {
        playback.restart(speakerOn);
    }

    /**
     * A Bluetooth headset came (true) or went (false): the audio path restarts for it, as
     * setSpeakerOn does.
     */
    public final synchronized void setHeadsetConnected(boolean connected) {
        setSpeakerOn(connected);
    }

    public final void setAudioEnabled(boolean enabled) {
        playback.recorder.setEnhancements(enabled);
    }

    public final void setGainLimit(int amp) {
        // Gain levels are capped at 20
        this.playback.recorder.amplifier.gainDb = Math.min(amp, 20);
    }

    public final void setAudioMode(AudioMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");

        // This switches on the ordinal, so the cases follow the declaration order of AudioMode.
        // Ordinal 1 throws before any state changes. Ordinals above 2 leave muting as it is but
        // still update modeActive.
        switch (mode.ordinal()) {
            case 0:
                playback.player.silent = false;
                playback.muted = false;
                break;
            case 1:
                throw new UnsupportedOperationException("Audio mode not supported");
            case 2:
                playback.player.silent = true;
                playback.muted = true;
                break;
        }
        modeActive = mode != AudioMode.NORMAL;

        if (modeActive) {
            recordedAudioPlayer.stopPlayback();
        }
    }

    /**
     * Sets the platform audio mode (AudioManager.MODE_*) for a headset link, as opposed to the
     * muting audio modes of setAudioMode.
     */
    public final void setAudioManagerMode(int mode) {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mode);
    }

    public final void setPttp(pttp pttp) {
        Intrinsics.checkNotNullParameter(pttp, "pttp");
        this.pttpHandle = pttp;
    }

    public final void setVolume(int streamType) {
        this.streamType = streamType;
        // Output is reconfigured only when the stream type actually changes. TrackPlayer always
        // gets the new type.
        if (streamType != playback.streamType) {
            playback.streamType = streamType;
            playback.player.setStreamType(streamType);
            playback.preparePlayers();
        }
        TrackPlayer.getInstance().streamType = streamType;
    }

    public final void setRecordGain(int gain) {
        PttAudio.Player output = this.playback.player;
        // This write holds the output's lock, while setGainLimit writes the capture gain without
        // one.
        synchronized (output) {
            output.amplifier.gainDb = Math.min(gain, 20);
        }
    }

    public final synchronized boolean startAudio() {
        boolean audioStarted;
        // Only the caller that moves the state from STOPPED to STARTED prepares and starts audio.
        // Later calls report success at once.
        if (!playback.state.compareAndSet(PttAudio.ServiceState.STOPPED, PttAudio.ServiceState.STARTED)) {
            AppLog.logInfo("PTTAudio", "Already started");
            audioStarted = true;
        } else {
            playback.preparePlayers();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            playback.player.createTrack();
            playback.unmuteMicrophone();
            audioStarted = playback.recorder.createRecorder(false);
        }
        // If capture fails to start, a restart with the current speaker setting is tried. After a
        // successful start, restart is never called.
        return audioStarted || playback.restart(PttAudio.headsetConnected);
    }

    /**
     * Takes transient audio focus on the current stream before a floor tone or received audio
     * plays, so other apps pause or duck meanwhile.
     */
    public final class AudioFocus {
        public final void acquire() {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public final int getStreamType() {
        return getVolume();
    }

    public final synchronized void stop() {
        stopPlayback();
    }

    public final synchronized void release() {
        destroy();
    }

    /**
     * Unmutes the microphone before a talk request.
     */
    public final void prepareTalk() {
        playback.unmuteMicrophone();
    }

    public final void setMicrophoneGain(int gain) {
        setGainLimit(gain);
    }

    /**
     * The output (speaker) gain, which setRecordGain writes.
     */
    public final void setSpeakerGain(int gain) {
        setRecordGain(gain);
    }

    public final boolean initMicrophone() {
        return startAudio();
    }

    public final void setEchoCancellation(boolean enabled) {
        setAudioEnabled(enabled);
    }
}
