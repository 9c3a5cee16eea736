package app.audio;

import android.media.MediaPlayer;

import app.attachment.AppLog;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * Controls the playback of audio recordings. It provides methods for playing received audio,
 * playing unheard messages, and managing the playback state. It also handles the completion of
 * playback and stopping playback for a given call ID.
 */
public final class RecordedAudioPlayer {
    private static final int IDLE = 1;
    private static final int UNHEARD = 2;
    private static final int REC = 3;
    private static final int PLAYER = 4;

    public int state = IDLE;
    public String currentCallId = "";
    public Function0<Unit> onComplete;

    /**
     * Plays the last received audio for a given call.
     *
     * If the call's last received audio file exists, it starts playback via [TrackPlayer] and sets state to [REC].
     * When playback finishes, it stops playback for that call and removes the audio from the unheard ones.
     *
     * @param call The PTTP call containing the last received audio to play.
     */
    public synchronized void playReceivedAudio(final PttpCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        String audioPath;

        // An empty path means there is no received audio. It is handled like a missing file.
        audioPath = PttUtils.getNativeString(new NativeProxy(PttpModuleJNI.PttpCall_getLastReceivedAudio(call.swigCPtr, call)));
        Intrinsics.checkNotNullExpressionValue(audioPath, "audioPath");

        if (audioPath.length() > 0) {

            if (!new File(audioPath).exists()) {
                AppLog.logInfo("PttAudioRecord", "Audio file doesn't exists");
                String callId = call.getId();
                Intrinsics.checkNotNullExpressionValue(callId, "call.id");
                // This stops only this call's REC playback. Any other playback keeps running.
                stopPlaybackFor(callId);

                return;
            }

            // This must come before currentCallId and state are set, because stopPlayback resets
            // both.
            stopPlayback();
            String callId = call.getId();

            Intrinsics.checkNotNullExpressionValue(callId, "call.id");
            currentCallId = callId;
            state = REC;
            MediaPlayer player = TrackPlayer.getInstance().startPlayback(audioPath);

            if (player != null) {

                // At completion the call id is read again. The unheard entry is removed even if
                // another playback has taken over meanwhile.
                player.setOnCompletionListener((MediaPlayer mp) -> {
                    String finishedCallId = call.getId();
                    Intrinsics.checkNotNullExpressionValue(finishedCallId, "call.id");
                    stopPlaybackFor(finishedCallId);
                    PttpModuleJNI.PttpCall_removeUnheardAudio(call.swigCPtr, call, audioPath);
                });
            }

        } else {
            AppLog.logInfo("PttAudioRecord", "Audio doesn't exists");
            String callId = call.getId();
            Intrinsics.checkNotNullExpressionValue(callId, "call.id");
            stopPlaybackFor(callId);
        }
    }

    /**
     * Plays an audio file from the given path and executes a callback after playback completes.
     *
     * @param audioPath The file path of the audio file to be played.
     * @param onComplete A function to be executed after playback finishes, may be null.
     * @return The MediaPlayer instance, or null if playback could not be started.
     */
    public synchronized MediaPlayer playAudioFile(final String audioPath, final Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(audioPath, "audioPath");
        stopPlayback();
        // The callback is stored after stopPlayback. Otherwise an old PLAYER playback being
        // stopped would run and clear the new callback.
        this.onComplete = onComplete;
        currentCallId = "";
        state = PLAYER;
        MediaPlayer player = TrackPlayer.getInstance().startPlayback(audioPath);

        if (player != null) {

            // onPlaybackComplete acts only while state is still PLAYER, so the callback is skipped
            // once another playback has replaced this one.
            player.setOnCompletionListener((MediaPlayer mp) -> onPlaybackComplete());
        }

        // When the player is null, the callback never runs and state stays PLAYER until the next
        // stop.
        return player;
    }

    /**
     * Plays the last unheard audio message for a given PTTP call.
     *
     * If unheard messages exist and the audio file is found, starts the playback
     * and registers a completion callback that removes it from the unheard messages.
     * Otherwise, stops the unheard playback matching the call ID.
     *
     * @param call The PttpCall object containing the call ID and unheard audios.
     */
    public synchronized void playLastUnheard(final PttpCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        List<NativeProxy> list = call.getListOfUnheardAudios();
        Intrinsics.checkNotNullExpressionValue(list, "call.listOfUnheardAudios");

        if (!list.isEmpty()) {
            final String audioPath;
            // Plays the final entry of the unheard list.
            audioPath =  PttUtils.getNativeString(call.getListOfUnheardAudios().get(call.getListOfUnheardAudios().size() - 1));

            if (!new File(audioPath).exists()) {
                AppLog.logInfo("PttAudioRecord", "Audio file doesn't exists");
                String callId = call.getId();
                Intrinsics.checkNotNullExpressionValue(callId, "call.id");
                stopUnheardFor(callId);

            } else {
                stopPlayback();
                String callId = call.getId();
                Intrinsics.checkNotNullExpressionValue(callId, "call.id");
                currentCallId = callId;
                state = UNHEARD;

                MediaPlayer player = TrackPlayer.getInstance().startPlayback(audioPath);

                if (player != null) {

                        // The entry is removed only after it has played to the end. A stopped
                        // playback leaves it unheard.
                        player.setOnCompletionListener((MediaPlayer mp) -> {
                            String finishedCallId = call.getId();
                            Intrinsics.checkNotNullExpressionValue(finishedCallId, "call.id");
                            stopUnheardFor(finishedCallId);
                            PttpModuleJNI.PttpCall_removeUnheardAudio(call.swigCPtr, call, audioPath);
                    });
                }
            }
        } else {
            AppLog.logInfo("PttAudioRecord", "Audio doesn't exists");
            String callId = call.getId();

            Intrinsics.checkNotNullExpressionValue(callId, "call.id");
            stopUnheardFor(callId);
        }
    }

    /**
     * Stops the audio playback if the current call id matches the given one and the state is [REC].
     *
     * If there is a match and state is REC, the track player is stopped, the current call id is reset to an empty string,
     * the state is reset to [IDLE], and a [CallsChangedEvent] is posted.
     *
     * @param callId The id of the call to check for stopping playback.
     */
    public synchronized void stopPlaybackFor(String callId) {
        // Nothing happens, and no event is posted, unless this call owns a REC playback.
        if (Intrinsics.areEqual(currentCallId, callId) && state == REC) {
            TrackPlayer.getInstance().stopPlayback();
            currentCallId = "";
            state = IDLE;
            EventBus.getDefault().post(new CallsChangedEvent());
        }
    }

    /**
     * Handles the completion of audio playback.
     *
     * If the current audio state is [PLAYER], it stops any active playback, invokes the completion callback if provided,
     * and clears the callback reference.
     */
    public synchronized void onPlaybackComplete() {
        // State drops to IDLE before the callback runs, so a re-entrant onPlaybackComplete from
        // inside the callback does nothing.
        if (state == PLAYER) {
            state = IDLE;
            TrackPlayer.getInstance().stopPlayback();
            Function0<Unit> function = onComplete;
            if (function != null) {
                function.invoke();
            }

            onComplete = null;
        }
    }

    /**
     * Stops all active playbacks and resets state to IDLE.
     *
     * Calls onPlaybackComplete, stopUnheardFor, and stopPlaybackFor to ensure all playbacks are stopped,
     * stops currently playing sound, resets current call id to empty, and posts a CallsChangedEvent.
     */
    public void stopPlayback() {
        // The pending file callback runs first, while currentCallId is still set. The two
        // call-specific stops then match only the playback currently owned by that call.
        onPlaybackComplete();
        stopUnheardFor(currentCallId);
        stopPlaybackFor(currentCallId);
        // TrackPlayer is always stopped and the event is always posted, even when already idle.
        TrackPlayer.getInstance().stopPlayback();
        currentCallId = "";
        state = IDLE;
        EventBus.getDefault().post(new CallsChangedEvent());
    }

    public void stop() {
        stopPlayback();
    }

    /**
     * Stops the playback of an unheard audio for a specific call.
     *
     * If the current playback matches the given call ID and is in an unheard state, this method stops the track player,
     * resets the current call id and state, and posts a CallsChangedEvent.
     *
     * @param callId The ID of the call for which playback should be stopped.
     * @return True if playback was successfully stopped, false otherwise.
     */
    public synchronized boolean stopUnheardFor(String callId) {
        // Returns true only when an unheard playback of this call was actually stopped.
        if (Intrinsics.areEqual(currentCallId, callId) && state == UNHEARD) {
            TrackPlayer.getInstance().stopPlayback();
            currentCallId = "";
            state = IDLE;
            EventBus.getDefault().post(new CallsChangedEvent());
            return true;
        } else {
            return false;
        }
    }
}
