package app.ptt.stream;

/**
 * A source of received audio that PttAudio's player plays, e.g. an engine audio port.
 */
public interface AudioInput {
    /**
     * Fills buffer with up to frameCount samples and returns how many were read.
     */
    int read(short[] buffer, int frameCount);

    /**
     * Playback of this input ran dry and has stopped.
     */
    void notifyNotPlaying();

    /**
     * Playback of this input could not start, so the input is reset.
     */
    void resetAudio();

    default void onPlaybackStopped() {
        notifyNotPlaying();
    }

    default void onPlaybackFailed() {
        resetAudio();
    }
}
