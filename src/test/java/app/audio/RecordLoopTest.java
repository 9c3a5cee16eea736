/*
 * Runs one RecordLoop pass on a Recorder whose queue still holds a leftover chunk, then checks
 * that the microphone records and that the queue is empty.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordLoopTest {

    @Test
    public void startOfTalkBurstStartsTheMicrophoneWithoutTheLastBurstsChunks() {
        PttAudio.Recorder recorder = new PttAudio.Recorder();
        assertTrue(recorder.createRecorder(true));
        // A chunk read when the previous burst stopped, never fetched by the engine.
        recorder.sampleQueue.offer(new short[480]);

        // run is called directly on the test thread and returns before the assertions read the
        // recorder.
        new RecordLoop(recorder).run();

        assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder.audioRecord.getRecordingState());
        assertTrue(recorder.sampleQueue.isEmpty());
    }
}
