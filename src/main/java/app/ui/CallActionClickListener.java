/*
 * Click handler for one row of the call list that toggles playback of recorded audio for that
 * row's call. It compares the row's call id with the player's current call id, which counts only
 * while the player's state is 2. A match stops that call's audio; otherwise new playback starts
 * only when the shared audio control is idle.
 */
package app.ui;

import android.view.View;

import app.audio.AudioControl;
import app.audio.RecordedAudioPlayer;

import com.dornefen.ptt.PttpCall;

public final class CallActionClickListener implements View.OnClickListener {
	public final CallListAdapter adapter;
	public final PttpCall call;

	public CallActionClickListener(CallListAdapter adapter, PttpCall call) {
		super();
		this.adapter = adapter;
		this.call = call;
	}

	@Override
	public final void onClick(View v) {
        CallListAdapter callAdapter = this.adapter;
        PttpCall pttpCall = this.call;

        String callId = pttpCall.getId();
        RecordedAudioPlayer player = callAdapter.store.recordedAudioPlayer;
        // In any state other than 2 the value is Integer 0, which never equals a String id, so a
        // match can only happen during state 2.
        Object tempId = player.state == 2 ? player.currentCallId : Integer.valueOf(0);

        // Clicking the call that is currently playing stops it
        if (callId.equals(tempId)) {
            AudioControl audioControl = callAdapter.store;
            RecordedAudioPlayer recorder = audioControl.recordedAudioPlayer;
            String id = pttpCall.getId();
            recorder.stopUnheardFor(id);
            // The id is read again here; the same value is passed to stopPlaybackFor after the
            // unheard audio has been stopped.
            id = pttpCall.getId();

            audioControl.recordedAudioPlayer.stopPlaybackFor(id);
        }

        else {
            AudioControl audioControl = callAdapter.store;

            // Locking the audio control makes the three idle checks and the start of playback one
            // step.
            synchronized (audioControl) {
                if (!audioControl.isPlaying() && !audioControl.isTalking() && !audioControl.isCallBeingPlayed()) {
                    RecordedAudioPlayer recorder = audioControl.recordedAudioPlayer;
                    String id = pttpCall.getId();

                    // The last unheard recording is played only when stopUnheardFor returns false
                    // for this id.
                    if (!recorder.stopUnheardFor(id)) {
                        audioControl.recordedAudioPlayer.playLastUnheard(pttpCall);
                    }
                }
            }
        }
    }
}
