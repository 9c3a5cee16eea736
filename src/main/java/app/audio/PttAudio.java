/*
 * Runs push-to-talk audio on Android: a Player streams queued AudioInput sources to an AudioTrack,
 * a Recorder reads the microphone in fixed chunks into a bounded queue, and short MediaPlayer
 * sounds mark floor events. Both devices are driven by their position callbacks. Each playback
 * period tops the track's buffer back up to its target fill, and each record period queues one
 * chunk. Playing a floor event sound adds the event to the Recorder's set, and the Recorder drops
 * recorded chunks until the sound's completion listener removes the event. A HeadsetMonitor
 * receiver calls restart() on plug changes while the outer state is STARTED, and restart() resets
 * the track, re-prepares the sounds and recreates the recorder. Player changes requested during
 * playback are queued as tasks and run once the track stops.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import app.util.TextHelper;
import app.attachment.AppLog;
import app.ptt.stream.AudioInput;

import com.goptt.ptt.R;

import java.io.Closeable;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class PttAudio implements AudioController, Closeable {

    private static final String TAG = "PTTAudio";

    /**
     * Playback target fill: 300 ms at 8000 Hz is 2400 samples, raised to the device minimum when
     * that is larger.
     */
    private static final int DESIRED_BUFFER_LATENCY_MS = 300;
    /**
     * Recorder buffer target: 240 ms at 8000 Hz is 1920 samples, likewise raised to the device
     * minimum.
     */
    private static final int DESIRED_RECORD_LATENCY_MS = 240;

    /**
     * Every size below is derived from this rate as samples = SAMPLE_RATE * ms / 1000.
     */
    private static int SAMPLE_RATE = 8000;
    /**
     * Playback position callback period, 800 frames at 8000 Hz. Ten of these periods (1000 ms) is
     * the limit for the stuck-track check in play(), and one period is the limit for the duration
     * warning in the playback callback.
     */
    private static final int NOTIFICATION_PERIOD_MS = 100;
    /**
     * One record chunk: 480 samples at 8000 Hz, read on each record callback.
     */
    private static final int RECORD_PERIOD_MS = 60;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Turns the byte counts from getMinBufferSize() into sample counts, and sample counts into the
     * byte sizes the AudioTrack and AudioRecord constructors take, for 16-bit mono PCM.
     */
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int PLAYBACK_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;

    /**
     * Written by the HeadsetMonitor receiver on each plug or unplug broadcast; static, so all
     * instances see one value.
     */
    public static boolean headsetConnected = false;

    public Recorder recorder;
    public Player player;

    public Context context;
    public int streamType;
    /**
     * When set, playFloorEvent() neither plays a sound nor suppresses recording.
     */
    public boolean muted = false;

    /**
     * One prepared sound per FloorEvent. Each is null before preparePlayers(), after
     * releasePlayers(), or when preparing it failed.
     */
    public MediaPlayer grantedPlayer = null;
    public MediaPlayer releasePlayer = null;
    public MediaPlayer takenPlayer = null;
    public MediaPlayer revokePlayer = null;

    public final HeadsetMonitor headsetMonitor;

    /**
     * Only while STARTED do headset changes call restart() and does close() release the track and
     * recorder. stop() moves it to STOPPED once.
     */
    public final AtomicReference<ServiceState> state =
            new AtomicReference<>(ServiceState.STOPPED);

    /**
     * The connection state becomes useEnhancements for restart(). A connected headset therefore
     * recreates the recorder without noise suppression and echo cancellation effects, and an
     * unplugged one recreates it with them.
     */
    public HeadsetMonitor.Callback callback = new HeadsetMonitor.Callback() {
        @Override
        public void onHeadsetChanged(boolean connected) {
            if (state.get() == ServiceState.STARTED) {
                restart(connected);
            }
        }
    };

    // Constructor
    public PttAudio(Context context, int streamType) {
        // HeadsetMonitor registers its receiver here, so close() is needed to unregister it.
        // Player and Recorder each create a Handler with the no-argument constructor, which binds
        // to this thread's Looper, so the constructing thread must have one.
        this.context = context;
        this.streamType = streamType;

        headsetMonitor = new HeadsetMonitor(context, callback);

        player = new Player(streamType);
        recorder = new Recorder();
    }

    /**
     * Stops and releases each sound, then nulls the field so playFloorEvent() logs instead of
     * using a released player. A stopped sound never completes, so its floor event is dropped
     * here, or recording would stay suppressed.
     */
    public final void releasePlayers() {
        if (grantedPlayer != null) {
            grantedPlayer.stop();
            grantedPlayer.release();
            grantedPlayer = null;
        }

        if (releasePlayer != null) {
            releasePlayer.stop();
            releasePlayer.release();
            releasePlayer = null;
        }

        if (takenPlayer != null) {
            takenPlayer.stop();
            takenPlayer.release();
            takenPlayer = null;
        }

        if (revokePlayer != null) {
            revokePlayer.stop();
            revokePlayer.release();
            revokePlayer = null;
        }

        recorder.floorEvents.clear();
    }

    /**
     * Reads the system microphone mute and clears it only when it is set. restart() calls this
     * before recreating the recorder.
     */
    public final void unmuteMicrophone() {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        AppLog.logDebug(TAG, "isMicrophoneMute? " + audioManager.isMicrophoneMute());

        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
    }

    @Override
    public void close() {
        // The track and recorder are released only while the service is started. The floor event
        // sounds are always released and the headset receiver is always unregistered.
        if (state.get() == ServiceState.STARTED) {
            player.releaseTrack();
            recorder.releaseRecorder();
        }

        releasePlayers();
        headsetMonitor.close();
    }

    /**
     * After the sound starts, the event is added to the recorder's set. The completion listener
     * from preparePlayers() removes it when the sound ends, or releasePlayers() clears the set.
     * Chunks recorded in the meantime are discarded instead of queued.
     */
    public void playFloorEvent(FloorEvent event) {
        if (muted) return;

        AppLog.logDebug(TAG, "Playing sound for floor event " + event);

        switch (event) {
            case GRANTED:
                if (grantedPlayer != null) {
                    grantedPlayer.start();
                } else {
                    AppLog.logError(TAG, "MediaPlayer for floor event " + event + "not prepared");
                }

                break;

            case RELEASE:
                if (releasePlayer != null) {
                    releasePlayer.start();
                } else {
                    AppLog.logError(TAG, "MediaPlayer for floor event " + event + "not prepared");
                }

                break;

            case TAKEN:
                if (takenPlayer != null) {
                    takenPlayer.start();
                } else {
                    AppLog.logError(TAG, "MediaPlayer for floor event " + event + "not prepared");
                }

                break;

            case REVOKE:
                if (revokePlayer != null) {
                    revokePlayer.start();
                } else {
                    AppLog.logError(TAG, "MediaPlayer for floor event " + event + "not prepared");
                }

                break;
        }

        // suppress recorded samples while the floor event sound plays
        recorder.addFloorEvent(event);
    }

    /**
     * Releasing first lets this run repeatedly, as restart() does, with no earlier MediaPlayer
     * left unreleased and no stale event left in the recorder's set.
     */
    public final void preparePlayers() {
        releasePlayers();

        grantedPlayer = createPlayer(R.raw.s_granted);
        releasePlayer = createPlayer(R.raw.s_release);
        takenPlayer = createPlayer(R.raw.s_taken);
        revokePlayer = createPlayer(R.raw.s_revoke);

        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                FloorEvent floorEvent;

                // One listener serves all four sounds, so the finished sound is identified by
                // which field currently holds that player.
                if (mediaPlayer == grantedPlayer) {
                    floorEvent = FloorEvent.GRANTED;
                } else if (mediaPlayer == releasePlayer) {
                    floorEvent = FloorEvent.RELEASE;
                } else if (mediaPlayer == takenPlayer) {
                    floorEvent = FloorEvent.TAKEN;
                } else if (mediaPlayer == revokePlayer) {
                    floorEvent = FloorEvent.REVOKE;
                } else {
                    AppLog.logError(TAG, "Completion of audio on unknown media player");
                    return;
                }

                // Clears queued samples. recorderPeriod() queues chunks again once no other event
                // remains in the set.
                recorder.resetFloorEvent(floorEvent);
            }
        };

        // A sound that could not be prepared stays null, and playFloorEvent() logs it.
        if (grantedPlayer != null) {
            grantedPlayer.setOnCompletionListener(completionListener);
        }
        if (releasePlayer != null) {
            releasePlayer.setOnCompletionListener(completionListener);
        }
        if (takenPlayer != null) {
            takenPlayer.setOnCompletionListener(completionListener);
        }
        if (revokePlayer != null) {
            revokePlayer.setOnCompletionListener(completionListener);
        }
    }

    /**
     * Returns a prepared MediaPlayer for a raw resource. On any failure the player is released and
     * null is returned, so callers only need a null check.
     */
    public final MediaPlayer createPlayer(int resourceId) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            Resources resources = context.getResources();
            AssetFileDescriptor fileDescriptor = resources.openRawResourceFd(resourceId);

            if (fileDescriptor == null) {
                mediaPlayer.release();
                return null;
            }

            // MediaPlayer keeps its own reference to the descriptor, so it can be closed right
            // after setDataSource(), also when that throws.
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }

            // AudioAttributes replaced stream types from Lollipop on. setLegacyStreamType() maps
            // the same streamType into attributes, so both branches target the same stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setLegacyStreamType(streamType)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);

            } else {
                mediaPlayer.setAudioStreamType(streamType);
            }

            // Both channels play at 70 percent of the stream volume.
            mediaPlayer.setVolume(0.7F, 0.7F);
            // prepare() is synchronous, so playFloorEvent() can start the player right away.
            mediaPlayer.prepare();
        } catch (Exception e) {
            TextHelper.appendAndLog(e, TextHelper.newBuilder("Unable to prepare MediaPlayer for FloorEvent! "), TAG);
            mediaPlayer.release();

            return null;
        }

        return mediaPlayer;
    }

    /**
     * The return value reports only whether a new AudioRecord was created; the sounds and the
     * player reset are handled either way. player.reset() runs at once only while the Player is
     * IDLE and is otherwise queued until playback stops.
     */
    public boolean restart(boolean useEnhancements) {
        // Briefly switch to MODE_IN_CALL and back to the previous mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setMode(currentMode);

        unmuteMicrophone();

        // to get process priority up
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Restart player
        player.reset();
        preparePlayers();

        // Restart Recorder
        recorder.releaseRecorder();
        // releaseRecorder() has just nulled audioRecord, so a failed construction in
        // createRecorder() leaves it null.
        if (recorder.createRecorder(useEnhancements)) {
            AppLog.logDebug(TAG, "PTTAudio restarted");
            return true;
        }

        AppLog.logDebug(TAG, "PTTAudio not restarted");

        return false;
    }

    /**
     * Thanks to the compareAndSet, a second call, or a call while not STARTED, only logs.
     */
    public void stop() {
        if (!state.compareAndSet(ServiceState.STARTED, ServiceState.STOPPED)) {
            AppLog.logInfo(TAG, "Already stopped");
            return;
        }

        recorder.releaseRecorder();
        player.releaseTrack();
        releasePlayers();
    }

    public enum ServiceState {
        STOPPED,
        STARTED,
    }

    public enum FloorEvent {
        GRANTED,
        RELEASE,
        TAKEN,
        REVOKE,
    }

    public enum AudioMode {
        NORMAL, DISCREET, IN_CALL
    }

    /**
     * Streams queued AudioInput sources through one AudioTrack that is kept filled by the periodic
     * position callback. Methods that touch the track synchronize on the Player, the same lock the
     * callback takes. While state is PLAYING, releaseTrack(), createTrack(), reset() and
     * setStreamType() are queued in pendingTasks instead of running. The callback stops the track
     * once a task is waiting and posts pendingTasksCallback to run the queued tasks.
     */
    public static class Player {
        private static final String LOG_TAG = "PTTAudio.Playback";

        public enum PlayerState {
            IDLE,
            PLAYING,
        }

        public int streamType;

        /**
         * Sources in play order. Each period reads from the head input, which is removed after two
         * periods in a row yield no samples.
         */
        public final Queue<AudioInput> inputs = new LinkedList<>();
        /**
         * Deferred track operations. While any is waiting, the callback stops reading new input.
         */
        public final Queue<Runnable> pendingTasks = new LinkedList<>();

        /**
         * gainDb starts at 0, so amplify() returns its input unchanged until the gain is changed.
         */
        public SoundAmplifier amplifier = new SoundAmplifier();

        public AudioTrack track;

        /**
         * True after a period in which the head input gave no samples and silence was written; a
         * second such period ends that input.
         */
        public boolean wasSilent;
        /**
         * When true, samples are still read, so the input keeps advancing, but silence is written
         * in their place.
         */
        public boolean silent;

        // Total amount of audio samples written to the playback buffer
        public int trackWritten = 0;

        /* An indication of the position (in frames) in the buffer,
         * as seen at the last periodic notification */
        public int headPosition = 0;

        /* Keeps track of the trackWritten value at the last periodic
         * notification. */
        public int lastTrackWritten = 0;

        /**
         * Head position seen at the previous play() call. Together with lastPlayStartMillis it
         * detects a track that reports PLAYING but has not moved for over a second since it was
         * started.
         */
        public int lastHeadPosition;
        public long lastPlayStartMillis;

        /**
         * Target number of unplayed samples between the head and trackWritten; frames equal
         * samples because output is mono.
         */
        public int bufferSize;

        /**
         * PLAYING from startPlayback() until stopPlayback() or pendingTasksCallback. It decides
         * whether a track operation runs now or is deferred.
         */
        public final AtomicReference<PlayerState> state = new AtomicReference<>(PlayerState.IDLE);
        /**
         * Bound to the Looper of the thread that constructs the Player; pendingTasksCallback runs
         * there.
         */
        public final Handler handler = new Handler();

        public final Runnable pendingTasksCallback = new Runnable() {
            @Override
            public void run() {
                // The callback stops the track with track.stop() directly, leaving state PLAYING,
                // so the state returns to IDLE here. This has to happen before the tasks run;
                // otherwise each task would find PLAYING and add itself back to pendingTasks.
                if (state.compareAndSet(PlayerState.PLAYING, PlayerState.IDLE) == false) {
                    AppLog.logWarn(LOG_TAG, "PendingTasksCallback: Not in PLAYING state! " +
                            "mState=" + state.toString());
                }

                // Tasks run in queue order. A task that calls play() can start the track again
                // because state is already IDLE.
                for (Runnable task = pendingTasks.poll(); task != null; task = pendingTasks.poll()) {
                    task.run();
                }
            }
        };

        public Player(int streamType) {
            // Example: 8000 * 300 / 1000 = 2400 samples. getMinBufferSize() reports bytes, hence
            // the division by BYTES_PER_SAMPLE, and the larger of the two values is kept. The
            // local variable shadows the field until the assignment below.
            int bufferSize = SAMPLE_RATE * DESIRED_BUFFER_LATENCY_MS / 1000;
            int minimumBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    PLAYBACK_CHANNEL_CONFIG,
                    AUDIO_FORMAT) / BYTES_PER_SAMPLE;

            this.bufferSize = Math.max(bufferSize, minimumBufferSize);
            this.streamType = streamType;

            AppLog.logDebug(LOG_TAG, "Desired play buffer: " + bufferSize + " samples");
            AppLog.logDebug(LOG_TAG, "Minimum play buffer: " + minimumBufferSize + " samples");
            AppLog.logDebug(LOG_TAG, "Set play buffer size to " + this.bufferSize + " samples");
        }

        public final AudioTrack.OnPlaybackPositionUpdateListener positionListener =
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        AppLog.logDebug(LOG_TAG, "onMarkerReached");
                    }

                    /**
                     * Keeps the playback buffer of the AudioTrack filled with samples
                     * from the current input, or with silence when there are none.
                     */
                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                        // Locks the Player, the same monitor as play() and the synchronized track
                        // methods, so the queue and counters cannot change mid-period.
                        synchronized (PttAudio.Player.this) {
                            // A fresh array is zeroed, so positions past the samples actually read
                            // stay silent when the full needed count is written.
                            short[] samplesIn = new short[bufferSize];
                            short[] samplesOut = null;

                            int head;
                            int read = 0;
                            int written = 0;
                            int needed = 0;

                            long startTimestamp = System.nanoTime();

                            if (PttAudio.Player.this.track == null) {
                                AppLog.logWarn(LOG_TAG, "Playback device hasn't been initialized");
                                return;
                            }

                            if (PttAudio.Player.this.track.getPlayState() !=
                                    AudioTrack.PLAYSTATE_PLAYING) {
                                AppLog.logWarn(LOG_TAG, "Period: Not in PLAYING state!");
                                return;
                            }

                            // head is taken in frames (get frames, not bytes)
                            try {
                                // Counts frames since the track started. With mono output a frame
                                // is one sample, so the value compares directly with trackWritten.
                                head = track.getPlaybackHeadPosition();
                            } catch (IllegalStateException e) {
                                AppLog.logWarn(LOG_TAG, "Period: Track in illegal state, abort");
                                return;
                            }

                            // Write not needed
                            needed = PttAudio.Player.this.samplesNeeded(head);
                            // Zero or less means at least bufferSize unplayed samples are already
                            // buffered; only headPosition is updated.
                            if (needed <= 0) {
                                AppLog.logInfo(LOG_TAG, "Period: Write not needed");
                                headPosition = head;
                                return;
                            } else if (needed > bufferSize) {
                                AppLog.logError(LOG_TAG, "Period: samples needed (" + needed
                                        + ") is greater than play buffer size (" + bufferSize + ")");
                                // needed exceeds bufferSize only when the head has passed
                                // trackWritten. The cap exists because samplesIn holds just
                                // bufferSize samples.
                                needed = bufferSize;
                            }

                            AudioInput input = inputs.peek();

                            // Returns without writing. The track is not stopped here and
                            // headPosition is not updated.
                            if (input == null) {
                                // No more input
                                return;
                            }

                            Runnable pendingTask = pendingTasks.peek();

                            // With a task waiting, nothing is read, so read stays 0, and after two
                            // such periods the track is stopped so the task can run.
                            if (pendingTask != null) {
                                AppLog.logDebug(LOG_TAG,
                                        "Period: Found pending tasks, stopped reading samples");
                            } else {
                                AppLog.logDebug(LOG_TAG, "Period: reading from input: " + input);

                                // Asks for at most needed samples. A result of 0 means end of
                                // input or nothing ready and a negative result is an error; the
                                // branches below handle each.
                                read = input.read(samplesIn, needed);

                                AppLog.logDebug(LOG_TAG,
                                        "Period: read " + read + "samples from input: " + input);
                            }

                            // Runs over the whole bufferSize array even when nothing was read;
                            // only the first needed samples are written.
                            samplesOut = amplifier.amplify(samplesIn);

                            /* Reading zero samples from input could be EOF or no frames available
                             * for playback */
                            if (read == 0) {
                                AppLog.logDebug(LOG_TAG, "Period: Nothing to write");

                                // second period in a row with nothing to write
                                if (wasSilent) {
                                    // Uses track.stop() rather than stopPlayback(), so state stays
                                    // PLAYING until the posted callback resets it and runs the
                                    // tasks on the handler's thread.
                                    if (pendingTask != null) {
                                        PttAudio.Player.this.track.stop();
                                        handler.post(pendingTasksCallback);

                                        AppLog.logDebug(LOG_TAG, "Period: Interrupting playback" +
                                                " due to pending task");
                                    } else {
                                        // Drops the finished input. When another input follows,
                                        // one period of silence is written as a gap; when none is
                                        // left, playback stops and state becomes IDLE.
                                        inputs.remove();
                                        AppLog.logDebug(LOG_TAG, "Period: Removed input: " + input);

                                        if (!inputs.isEmpty()) {
                                            AppLog.logDebug(LOG_TAG, "Period: Next input: "
                                                    + inputs.peek());

                                            written += addSilence(needed);

                                            AppLog.logDebug(LOG_TAG, "Period: Added " + written
                                                    + " silence samples");
                                        } else {
                                            stopPlayback();

                                            AppLog.logDebug(LOG_TAG, "Period: mTrackOut.stop()");
                                        }
                                    }

                                    // Reset so the next input gets its own two empty periods
                                    // before it is dropped.
                                    wasSilent = false;
                                } else {
                                    // add silence and write it to the device
                                    written += addSilence(needed);
                                    // Marks this period so that one more empty period ends the
                                    // input.
                                    wasSilent = true;

                                    AppLog.logDebug(LOG_TAG, "Period: Added " + written
                                            + " silence samples");
                                }
                            } else if (read > 0) {
                                if (!silent) {
                                    // Writes needed samples even when fewer were read. Example:
                                    // needed 800 and read 500 writes 800, of which the last 300
                                    // are zeros, and the log below reports them as silence.
                                    written = playAddSamples(samplesOut, needed);
                                } else {
                                    written = addSilence(needed);
                                }

                                wasSilent = false;
                                if (written > read) {
                                    AppLog.logDebug(LOG_TAG, "Period: Added " + (written - read)
                                            + " silence samples");
                                }
                            } else {
                                /* read() returned an error value (<0), write silence
                                 * instead of the samples */
                                written += addSilence(needed);
                                // An error clears the run of empty periods instead of counting
                                // toward ending the input.
                                wasSilent = false;

                                AppLog.logDebug(LOG_TAG, "Period: Added " + written
                                        + " silence samples");
                            }


                            AppLog.logDebug(LOG_TAG, "Period: Read: " + read
                                    + " Written: " + written
                                    + " HeadDiff: " + (head - headPosition)
                                    + " (" + head + " - " + headPosition + ")"
                                    + " TrackOutWrittenDiff: " + (trackWritten
                                    - lastTrackWritten) + " (" + trackWritten + " - "
                                    + lastTrackWritten + ")");

                            // The early returns for no input and for an unavailable track or head
                            // leave these values unchanged.
                            headPosition = head;
                            lastTrackWritten = trackWritten;

                            // Nothing was written in this period: either the pending-task stop,
                            // the end of the last input, or a silence write that returned 0. The
                            // input notified is the one peeked at the start of the period, even if
                            // it was just removed.
                            if (read == 0 && written == 0) {
                                input.onPlaybackStopped();
                            }

                            long intervalNanos = System.nanoTime() - startTimestamp;

                            // Warns when the callback ran longer than one 100 ms notification
                            // period.
                            if (intervalNanos > NOTIFICATION_PERIOD_MS * 1000L * 1000L) {
                                long elapsedMillis = intervalNanos / (1000 * 1000);
                                AppLog.logWarn(LOG_TAG, "onPeriodicNotification() took too long!"
                                        + " elapsed=" + elapsedMillis + "ms"
                                        + ", notify-period=" + NOTIFICATION_PERIOD_MS + "ms");
                            }
                        }
                    }
                };

        /**
         * Each task class wraps a track operation so it can wait in pendingTasks during playback.
         * It calls back into the synchronized method, which does the work only once state is IDLE.
         */
        public class CreateTrackTask implements Runnable {
            @Override
            public void run() {
                PttAudio.Player.this.createTrack();
            }
        }

        public CreateTrackTask createTask = new CreateTrackTask();

        public class ReleaseTrackTask implements Runnable {
            @Override
            public void run() {
                PttAudio.Player.this.releaseTrack();
            }
        }

        public ReleaseTrackTask releaseTask = new ReleaseTrackTask();

        public class ResetTask implements Runnable {
            @Override
            public void run() {
                PttAudio.Player.this.reset();
            }
        }

        /**
         * createTask, releaseTask and resetTask are single shared instances, so every deferral
         * queues the same object again. SetStreamTypeTask is created per call because it carries
         * its own stream type.
         */
        public ResetTask resetTask = new ResetTask();

        public class SetStreamTypeTask implements Runnable {
            /**
             * Captured when the task is queued, so several deferred changes apply one after
             * another in order.
             */
            public int streamType;

            public SetStreamTypeTask(int streamType) {
                this.streamType = streamType;
            }

            @Override
            public void run() {
                PttAudio.Player.this.setStreamType(this.streamType);
            }
        }

        /**
         * Queues the input unless it is already queued, then starts the track if it is not
         * playing. Before starting, the buffer is topped up with silence so playback begins from a
         * full buffer.
         */
        public synchronized void play(AudioInput input) {
            // Mutual exclusion with onPeriodicNotification
            AppLog.logDebug(LOG_TAG, "play: Starting playback");

            if (track == null) {
                AppLog.logDebug(LOG_TAG, "play: mTrackOut is null");
                return;
            }

            if (!inputs.contains(input)) {
                inputs.add(input);
                AppLog.logDebug(LOG_TAG, "play: Queued input for playback: " + input);
            }

            // Example: the track reports PLAYING, the head equals the value from the previous
            // call, and 1500 ms have passed since the last start, which exceeds 1000 ms. The track
            // is then stopped and the start path below runs.
            boolean stuck = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                    && track.getPlaybackHeadPosition() == lastHeadPosition
                    && System.currentTimeMillis() - lastPlayStartMillis > NOTIFICATION_PERIOD_MS * 10;
            lastHeadPosition = track.getPlaybackHeadPosition();

            if (stuck) {
                AppLog.logDebug(LOG_TAG, "play: AudioTrack stuck, trying to restart it");
                stopPlayback();
            }

            int silenceAdded = 0;

            // Not in the playing state
            int trackState = track.getPlayState();

            if (trackState != AudioTrack.PLAYSTATE_PLAYING) {
                int head = track.getPlaybackHeadPosition();

                // A zero head after a nonzero saved position means the track's counter restarted.
                // The written counters restart too, so samplesNeeded() measures from the same
                // origin.
                if (head == 0 && headPosition != 0) {
                    // head position was reset
                    trackWritten = 0;
                    headPosition = 0;
                    lastTrackWritten = 0;
                }

                // Example on a fresh track: head 0, trackWritten 0 and bufferSize 2400 give 2400,
                // so 2400 silent samples are written before play().
                int necessarySize = samplesNeeded(head);

                if (necessarySize > bufferSize) {
                    AppLog.logError(LOG_TAG, "play: samples needed (" + necessarySize
                            + ") is greater than play buffer size (" + bufferSize + ")");
                } else {
                    silenceAdded = addSilence(necessarySize);
                    AppLog.logDebug(LOG_TAG, "play: Added " + silenceAdded + " silence samples");
                }

                if (silenceAdded > 0) {
                    // When head is 0 and fewer samples than needed were accepted, trackWritten is
                    // set to bufferSize, so the next samplesNeeded() sees a full buffer and
                    // returns 0.
                    if (head == 0 && silenceAdded < necessarySize) {
                        AppLog.logWarn(LOG_TAG, "play: Partial write detected."
                                + " Adjusting mTrackOutWritten from " + trackWritten + " to "
                                + bufferSize);
                        trackWritten = bufferSize;
                    }
                    AppLog.logDebug(LOG_TAG, "play: mTrackOut.play()");
                    startPlayback();
                } else {
                    // The buffer is already full, so playback starts without writing.
                    if (necessarySize == 0) {
                        AppLog.logDebug(LOG_TAG, "play: mTrackOut.play()");
                        startPlayback();
                    } else {
                        AppLog.logDebug(LOG_TAG, "play: No samples added, cannot play");
                        // Reached when needed was negative or above bufferSize, or when the write
                        // returned 0 or less. The input stays queued.
                        input.onPlaybackFailed();
                    }
                }
            } else {
                AppLog.logDebug(LOG_TAG, "play: Already playing");
            }
        }

        /**
         * Adds whatever write() returns to trackWritten, which samplesNeeded() compares with the
         * head position.
         */
        public final int playAddSamples(short[] samples, int length) {
            AppLog.logDebug(LOG_TAG, "playAddSamples: Calling mTrackOut.write");

            int ret = track.write(samples, 0, length);

            AppLog.logDebug(LOG_TAG, "playAddSamples: mTrackOut.write result: " + ret);

            trackWritten += ret;

            AppLog.logDebug(LOG_TAG, "playAddSamples: mTrackOutWritten: " + trackWritten);
            return ret;
        }

        /**
         * Example: bufferSize 2400, trackWritten 3000 and head 1400 give pending 1600, so 800
         * samples are needed to bring the buffer back to 2400 ahead of the head.
         */
        public final int samplesNeeded(int head) {
            int pending = trackWritten - head;
            int necessary = (bufferSize - pending);

            AppLog.logDebug(LOG_TAG, "playCalcNeeded: head: " + head
                    + " pending: " + pending
                    + " needed: " + necessary);

            return necessary;
        }

        /**
         * A zero or negative length writes nothing and returns 0, which callers treat as no
         * progress.
         */
        public final int addSilence(int length) {
            if (length > 0) {
                AppLog.logDebug(LOG_TAG, "playAddSilence: " + length + " samples");

                short[] silence = new short[length];
                return playAddSamples(silence, length);
            } else {
                AppLog.logWarn(LOG_TAG, "playAddSilence: length should be above 0."
                        + " provided length: " + length);
                return 0;
            }
        }

        public synchronized void setStreamType(int streamType) {
            if (state.get() == PlayerState.IDLE) {
                // releaseTrack() clears inputs, so they are copied first and re-queued on the new
                // track, and play() then restarts the head input.
                LinkedList<AudioInput> oldInputs = new LinkedList<>();
                oldInputs.addAll(inputs);

                releaseTrack();

                this.streamType = streamType;

                createTrack();

                inputs.addAll(oldInputs);

                AudioInput input = inputs.peek();

                if (input != null) {
                    play(input);
                }
            } else {
                // Each deferral queues a new task, so successive stream type changes apply in
                // order.
                pendingTasks.add(new SetStreamTypeTask(streamType));
            }
        }

        public synchronized void reset() {
            if (state.get() == PlayerState.IDLE) {
                // Same rebuild as setStreamType(), keeping the current stream type.
                LinkedList<AudioInput> oldInputs = new LinkedList<>();
                oldInputs.addAll(inputs);

                releaseTrack();
                createTrack();

                inputs.addAll(oldInputs);

                AudioInput input = inputs.peek();

                if (input != null) {
                    play(input);
                }
            } else {
                pendingTasks.add(resetTask);
            }
        }

        public synchronized void createTrack() {
            if (state.get() == PlayerState.IDLE) {
                // AudioTrack takes its buffer size in bytes, so 2400 samples become 4800 bytes.
                int trackSize = bufferSize * BYTES_PER_SAMPLE;

                AppLog.logInfo(LOG_TAG, "Creating AudioTrack: " + "streamType=" + streamType);

                track = new AudioTrack(streamType, SAMPLE_RATE,
                        PLAYBACK_CHANNEL_CONFIG,
                        AUDIO_FORMAT,
                        trackSize,
                        AudioTrack.MODE_STREAM);

                // 8000 * 100 / 1000 = 800 frames, so the callback fires after every 100 ms of
                // playback.
                track.setPositionNotificationPeriod(SAMPLE_RATE * NOTIFICATION_PERIOD_MS / 1000);
                track.setPlaybackPositionUpdateListener(positionListener);
            } else {
                pendingTasks.add(createTask);
            }
        }

        public synchronized void releaseTrack() {
            if (state.get() == PlayerState.IDLE) {
                // Only an initialized track is stopped, detached from the listener and released.
                // The field is nulled either way, so play() and the callback see no track.
                if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
                    if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        stopPlayback();
                    }

                    track.setPlaybackPositionUpdateListener(null);
                    track.release();
                    AppLog.logDebug(LOG_TAG, "released AudioTrack");
                }

                track = null;

                /* While we're here, clear the buffer data */
                inputs.clear();
            } else {
                pendingTasks.add(releaseTask);
            }
        }

        /**
         * Needs a non-null track. The timestamp is the reference point for the stuck check in
         * play().
         */
        public final void startPlayback() {
            track.play();
            lastPlayStartMillis = System.currentTimeMillis();

            if (state.compareAndSet(PlayerState.IDLE, PlayerState.PLAYING) == false) {
                AppLog.logWarn(LOG_TAG, "startPlayback: Not in IDLE state! mState="
                        + state.toString());
            }
        }

        /**
         * Returning to IDLE lets deferred track operations run directly again. The warning means
         * the state was already IDLE.
         */
        public final void stopPlayback() {
            track.stop();

            if (state.compareAndSet(PlayerState.PLAYING, PlayerState.IDLE) == false) {
                AppLog.logWarn(LOG_TAG, "stopPlayback: Not in PLAYING state! mState="
                        + state.toString());
            }
        }
    }

    /**
     * Scales 16-bit samples by a gain in decibels and clamps the results to the short range. Calls
     * are serialized by locking the instance.
     */
    public static class SoundAmplifier {
        /**
         * Gain in decibels; 0 skips scaling entirely.
         */
        public int gainDb;

        public SoundAmplifier() {
            gainDb = 0;
        }

        public short[] amplify(short[] samples) {
            synchronized (this) {
                short max = Short.MAX_VALUE;
                short min = Short.MIN_VALUE;
                short[] amplifiedShort;
                AppLog.logDebug("PTTAudio.SoundAmplifier", "Amplifying " + samples.length
                        + " samples");
                double gain;

                // At 0 dB no copy is made, and the caller gets back its own array.
                if (gainDb == 0) {
                    return samples;
                }

                // Example: gainDb 6 gives 10^(6/20) ≈ 1.995, so a sample of 20000 becomes about
                // 39905 and is clamped to 32767. gainDb -6 gives about 0.501.
                gain = Math.pow(10.0D, (double) gainDb / 20.0D);
                amplifiedShort = new short[samples.length];

                for (int i = 0; i < samples.length; i++) {
                    double amplified = samples[i] * gain;

                    if ((amplified < (double) max) && (amplified > (double) min)) {
                        // The int cast truncates toward zero, so 100.9 becomes 100 and -100.9
                        // becomes -100.
                        amplifiedShort[i] = (short) ((int) amplified);
                    } else {
                        if (amplified > (double) max) {
                            amplifiedShort[i] = max;
                        } else if (amplified < (double) min) {
                            amplifiedShort[i] = min;
                        }
                    }
                }

                AppLog.logDebug("PTTAudio.SoundAmplifier", "Amplified " + amplifiedShort.length
                        + " samples");
                return amplifiedShort;
            }
        }
    }

    /**
     * Reads the microphone in 480-sample chunks on each position callback and offers them,
     * amplified, to sampleQueue. Chunks are discarded while any event is in floorEvents.
     * createRecorder() builds the AudioRecord and its effects, and releaseRecorder() releases them
     * together.
     */
    public static class Recorder implements Closeable {
        private static final String LOG_TAG = "PTTAudio.Recording";
        public AudioRecord audioRecord = null;

        public int bufferSize;
        public int audioSource = MediaRecorder.AudioSource.MIC;
        public SoundAmplifier amplifier = new SoundAmplifier();
        public NoiseSuppressor noiseSuppressor;
        public AcousticEchoCanceler echoCanceler;
        /**
         * setEnhancements() applies this to the effects. It starts true, so any effects that get
         * created are switched on.
         */
        public boolean enhancementsEnabled = true;
        // Used to pace the reads on devices older than KitKat
        public long recordedMillis;
        /**
         * Wall-clock time of the previous record callback; before KitKat it is used with
         * recordedMillis to measure how much audio has built up.
         */
        public long lastPeriodMillis;

        /**
         * Synchronized because playFloorEvent() and the completion listeners change it while
         * recorderPeriod() reads it.
         */
        public final Set<FloorEvent> floorEvents = Collections.synchronizedSet(new HashSet<>());

        public Recorder() {
            // 8000 * 240 / 1000 = 1920 samples, or the device minimum converted from bytes when
            // that is larger.
            int bufferSize = SAMPLE_RATE * DESIRED_RECORD_LATENCY_MS / 1000;
            int minimumBufferSize = AudioRecord
                    .getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AUDIO_FORMAT)
                    / BYTES_PER_SAMPLE;

            this.bufferSize = Math.max(bufferSize, minimumBufferSize);

            AppLog.logDebug(LOG_TAG, "Desired play buffer: " + bufferSize + " samples");
            AppLog.logDebug(LOG_TAG, "Minimum play buffer: " + minimumBufferSize + " samples");
            AppLog.logDebug(LOG_TAG, "Set record buffer size to " + this.bufferSize + " samples");
        }

        public enum RecorderState {
            IDLE,
            RECORDING,
        }

        /**
         * Bound to the constructing thread's Looper. It runs the delayed reads before KitKat and
         * the posted stop.
         */
        public final Handler handler = new Handler();
        /**
         * Holds at most 10 chunks of up to 480 samples each, about 600 ms of audio.
         */
        public final BlockingQueue<short[]> sampleQueue = new ArrayBlockingQueue<>(10);
        /**
         * Cleared together with the queue on each floor event change.
         */
        public final ShortBuffer buffer = ShortBuffer.allocate(4000);

        public final AtomicReference<RecorderState> state = new AtomicReference<>(RecorderState.IDLE);

        public final AudioRecord.OnRecordPositionUpdateListener positionListener =
                new AudioRecord.OnRecordPositionUpdateListener() {

                    @Override
                    public void onMarkerReached(AudioRecord recorder) {
                        AppLog.logDebug(LOG_TAG, "onMarkerReached");
                    }

                    /**
                     * Reads the recorded samples once per period. Before KitKat the
                     * read is delayed until a full period of audio is available.
                     */
                    @Override
                    public void onPeriodicNotification(AudioRecord recorder) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            long currentMillis = System.currentTimeMillis();
                            // Example: callbacks 50 ms apart with recordedMillis at 0 give 50, so
                            // the read is delayed by 10 ms and recordedMillis drops to -10 after
                            // the subtraction below. The read's own duration is subtracted in
                            // recorderPeriod().
                            recordedMillis += currentMillis - lastPeriodMillis;
                            lastPeriodMillis = currentMillis;
                            AppLog.logDebug(LOG_TAG, "onPeriodicNotification:"
                                    + " mRecordAvailableMillis = " + recordedMillis);

                            long delay = RECORD_PERIOD_MS - recordedMillis;
                            // A negative delay means more than one chunk of audio has built up, so
                            // the read happens at once.
                            if (delay < 0) {
                                recorderPeriod();
                            } else {
                                handler.postDelayed(loopTask, delay);
                            }

                            recordedMillis -= RECORD_PERIOD_MS;
                        } else {
                            recorderPeriod();
                        }
                    }
                };

        public class RecorderLoopTask implements Runnable {
            @Override
            public void run() {
                Recorder.this.recorderPeriod();
            }
        }

        public RecorderLoopTask loopTask = new RecorderLoopTask();

        /**
         * Reads one 60 ms chunk. When the read succeeds and no floor event is active, a trimmed,
         * amplified copy is queued.
         */
        public final void recorderPeriod() {
            AppLog.logDebug(LOG_TAG, "recorderPeriod: Period");

            if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                AppLog.logError(LOG_TAG, "recorderPeriod: "
                        + "Recording device hasn't been initialized");
                return;
            }

            int read;

            // 8000 * 60 / 1000 = 480 samples.
            short[] samples = new short[SAMPLE_RATE * RECORD_PERIOD_MS / 1000];
            long timestamp = System.currentTimeMillis();

            // This read() waits for data, so its duration is measured and taken off the pre-KitKat
            // pacing total.
            read = audioRecord.read(samples, 0, samples.length);

            long recordElapsedTime = System.currentTimeMillis() - timestamp;

            AppLog.logDebug(LOG_TAG, "recorderPeriod: Read " + read
                    + " samples in " + recordElapsedTime
                    + " miliseconds");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                recordedMillis -= recordElapsedTime;
            }

            if (read == 0) {
                AppLog.logDebug(LOG_TAG, "recorderPeriod: Got zero samples from recorder");
                return;
            }

            if (read < 0) {
                String errorMessage = "";

                switch (read) {
                    case AudioRecord.ERROR:
                        errorMessage = "ERROR";
                        break;

                    case AudioRecord.ERROR_INVALID_OPERATION:
                        errorMessage = "ERROR_INVALID_OPERATION";
                        break;

                    case AudioRecord.ERROR_BAD_VALUE:
                        errorMessage = "ERROR_BAD_VALUE";
                        break;

                    default:
                        errorMessage = "(unknown error)";
                        break;
                }

                AppLog.logError(LOG_TAG, "recorderPeriod: Got " + errorMessage + " from recorder");

                return;
            }

            // While a floor event sound plays, the chunk is still read from the device but then
            // discarded instead of queued.
            if (!floorEvents.isEmpty()) {
                return;
            }

            // Trims to the count actually read, for example 300 of 480.
            short[] processedSamples = new short[read];
            System.arraycopy(samples, 0, processedSamples, 0, processedSamples.length);

            processedSamples = amplifier.amplify(processedSamples);

            // offer() does not block the callback. When all 10 slots are full, this chunk is lost.
            if (!sampleQueue.offer(processedSamples)) {
                AppLog.logError(LOG_TAG, "recorderPeriod: Queue overflow! Samples dropped!");
            }
        }

        /**
         * Only a RECORDING recorder is stopped. The actual stop is posted to the handler and runs
         * on its thread after the current code returns.
         */
        public final void stopLoop() {
            if (this.state.compareAndSet(RecorderState.RECORDING, RecorderState.IDLE) == false) {
                AppLog.logInfo(LOG_TAG, "stopLoop: Not in RECORDING state! "
                        + "mState=" + this.state.toString());
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    PttAudio.Recorder.this.stopRecorderLoop();
                }
            });
        }

        private void stopRecorderLoop() {
            AppLog.logDebug(LOG_TAG, "stopRecorderLoop: Stopping");

            // When releaseRecorder() has already nulled audioRecord before the posted stop runs,
            // only this error is logged.
            if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                AppLog.logError(LOG_TAG, "stopRecorderLoop: Track already released");
                return;
            }

            // Retrieve data still in the pipe
            recorderPeriod();
            audioRecord.stop();

            AppLog.logInfo(LOG_TAG, "stopRecorderLoop: Recording stopped");
        }

        /**
         * Stores the flag even when no effects exist, and createRecorder() applies it to effects
         * it creates later.
         */
        public void setEnhancements(boolean enhancements) {
            enhancementsEnabled = enhancements;

            // Either create() call can return null on a device without that effect; neither effect
            // is toggled unless both exist.
            if (noiseSuppressor != null && echoCanceler != null) {
                final String logTag = "PTTAudio.Recording";

                AppLog.logDebug(logTag, "AcousticEchoCanceler supported: "
                        + AcousticEchoCanceler.isAvailable()
                        + " enabled: " + echoCanceler.getEnabled());

                AppLog.logDebug(logTag, "NoiseSuppressor supported: "
                        + NoiseSuppressor.isAvailable()
                        + " enabled: " + noiseSuppressor.getEnabled());

                noiseSuppressor.setEnabled(enhancementsEnabled);
                echoCanceler.setEnabled(enhancementsEnabled);

                AppLog.logDebug(logTag, "NoiseSuppressor is now " + (noiseSuppressor.getEnabled()
                        ? "enabled" : "disabled"));
                AppLog.logDebug(logTag, "AcousticEchoCancelerEnabled is now "
                        + (echoCanceler.getEnabled() ? "enabled" : "disabled"));
            }
        }

        /**
         * Both adding and removing an event clear the queue and buffer, so chunks queued just
         * before a sound starts or ends are dropped.
         */
        void addFloorEvent(FloorEvent floorEvent) {
            resetBuffer();
            floorEvents.add(floorEvent);
        }

        void resetFloorEvent(FloorEvent floorEvent) {
            resetBuffer();
            floorEvents.remove(floorEvent);
        }

        private void resetBuffer() {
            sampleQueue.clear();
            buffer.clear();
        }

        /**
         * Returns true when the new AudioRecord is not in the uninitialized state. Recording is
         * not started here.
         */
        public boolean createRecorder(boolean useEnhancements) {
            AppLog.logInfo(LOG_TAG, "createRecorder: Creating AudioRecord instance using source: "
                    + audioSource);

            boolean audioRecordInitialized = false;
            // Buffer size in bytes: 1920 samples become 3840 bytes.
            int trackSize = bufferSize * BYTES_PER_SAMPLE;

            // Get microphone device
            try {
                // Invalid parameters throw IllegalArgumentException. The field then keeps its
                // previous value, which is null after releaseRecorder().
                audioRecord = new AudioRecord(audioSource, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AUDIO_FORMAT,
                        trackSize);
            } catch (IllegalArgumentException e) {
                AppLog.logError(LOG_TAG, "Recorder NOT initialized! " + e.getMessage());
            }

            if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                // Evaluated left to right: 8000 / 1000 = 8, times 60 = 480 frames, so there is one
                // chunk per callback.
                audioRecord.setPositionNotificationPeriod(SAMPLE_RATE / 1000
                        * RECORD_PERIOD_MS);
                audioRecord.setRecordPositionUpdateListener(positionListener);

                // Effects are created only from Jelly Bean on and only when useEnhancements is
                // false. Both attach to this recorder's audio session.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !useEnhancements) {
                    AppLog.logDebug(LOG_TAG, "createRecorder: "
                            + "Creating NoiseSuppressor instance");

                    noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());

                    AppLog.logDebug(LOG_TAG, "createRecorder: "
                            + "Creating AcousticEchoCanceler instance");

                    echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                    setEnhancements(enhancementsEnabled);
                }

                audioRecordInitialized = true;
            }

            return audioRecordInitialized;
        }

        @Override
        public void close() {
            releaseRecorder();
        }

        /**
         * Each step checks for a missing recorder or effect, so this can run when nothing was
         * created. stopLoop() only posts its stop, but the release here happens at once.
         */
        public void releaseRecorder() {
            stopLoop();
            AppLog.logInfo(LOG_TAG, "releaseRecorder: "
                    + "Stop and release AudioRecord instance");

            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }

                audioRecord.setRecordPositionUpdateListener(null);
                audioRecord.release();

                AppLog.logDebug(LOG_TAG, "mTrackIn released");
            }

            audioRecord = null;

            // The effects belong to the released session. createRecorder() makes new ones.
            if (noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }

            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
        }
    }

    /**
     * Registers a receiver at construction and reports headset plug and unplug broadcasts through
     * Callback until close() unregisters it.
     */
    public static class HeadsetMonitor implements Closeable {

        public interface Callback {
            void onHeadsetChanged(boolean connected);
        }

        public final Context context;
        public final Callback callback;

        public final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.logInfo(TAG, "headset event");

                // ACTION_HEADSET_PLUG is sticky, so registering delivers the last known state at
                // once. That replay is ignored so it cannot trigger a restart.
                if (isInitialStickyBroadcast()) {
                    return;
                }

                int headsetState = -1;

                // Both extras use 1 for connected and 0 for disconnected. Any other value,
                // including -1 for a missing extra, changes nothing.
                if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                    headsetState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    headsetState = intent.getIntExtra("state", -1);
                }

                if (headsetState == 1) {
                    AppLog.logInfo(TAG, "headset connected");
                    headsetConnected = true;

                    callback.onHeadsetChanged(true);
                } else if (headsetState == 0) {
                    AppLog.logInfo(TAG, "headset disconnected");
                    headsetConnected = false;

                    callback.onHeadsetChanged(false);
                }
            }
        };

        public HeadsetMonitor(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;

            // This filter adds only the plug action.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(receiver, filter);
        }

        @Override
        public void close() {
            // unregisterReceiver() throws IllegalArgumentException for a receiver that is not
            // registered, so close() must run only once.
            context.unregisterReceiver(receiver);
        }
    }
}
