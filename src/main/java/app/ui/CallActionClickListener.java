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
        callAdapter.getClass();

        String callId = pttpCall.getId();
        RecordedAudioPlayer audioRecord2 = callAdapter.store.recordedAudioPlayer;
        // This is a call id only while state is 2. Otherwise Integer 0 never equals the String id,
        // so the play branch runs.
        Object tempId = audioRecord2.state == 2 ? audioRecord2.currentCallId : Integer.valueOf(0);

        // Clicking the call that is currently playing stops it
        if (callId.equals(tempId)) {
            AudioControl audioControl = callAdapter.store;
            audioControl.getClass();
            RecordedAudioPlayer recorder = audioControl.recordedAudioPlayer;
            recorder.getClass();
            String id = pttpCall.getId();
            recorder.stopUnheardFor(id);
            RecordedAudioPlayer recorder2 = audioControl.recordedAudioPlayer;
            recorder2.getClass();
            id = pttpCall.getId();

            recorder2.stopPlaybackFor(id);
        }

        else {
            AudioControl audioControl = callAdapter.store;

            // The checks and the start run under one lock on audioControl, so no other code
            // locking it runs in between.
            synchronized (audioControl) {
                if (!audioControl.isPlaying() && !audioControl.isTalking() && !audioControl.isCallBeingPlayed()) {
                    RecordedAudioPlayer recorder3 = audioControl.recordedAudioPlayer;
                    recorder3.getClass();
                    String id = pttpCall.getId();

                    // The last unheard message is played only when stopUnheardFor returns false.
                    if (!recorder3.stopUnheardFor(id)) {
                        audioControl.recordedAudioPlayer.playLastUnheard(pttpCall);
                    }
                }
            }
        }
    }
}
