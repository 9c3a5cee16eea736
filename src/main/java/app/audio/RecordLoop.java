package app.audio;

import android.media.AudioRecord;

import app.attachment.AppLog;

/**
 * Starts the microphone for one talk burst. pttp posts it to the recorder's handler when the
 * engine sends the record start command. From then on the recorder's position notifications read
 * and queue the samples, until Recorder.stopLoop() stops the device.
 */
public class RecordLoop implements Runnable {
    private static final String LOG_TAG = "PTTAudio.Recording";

    public final PttAudio.Recorder recorder;

    public RecordLoop(PttAudio.Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        AppLog.logDebug(LOG_TAG, "startRecorderLoop: Starting");

        AudioRecord audioRecord = recorder.audioRecord;
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            AppLog.logError(LOG_TAG, "startRecorderLoop: "
                    + "Recording device hasn't been initialized");
            return;
        }

        // The chunks read when the previous burst stopped were never fetched. They are dropped so
        // they do not open this burst.
        recorder.sampleQueue.clear();

        // Before KitKat the reads are paced from the time of this start.
        recorder.recordedMillis = 0;
        recorder.lastPeriodMillis = System.currentTimeMillis();

        audioRecord.startRecording();

        AppLog.logInfo(LOG_TAG, "startRecorderLoop: Recording started");
    }
}
