/*
 * Runs one VideoTranscoder job from an input path to an output path on its own thread, and returns
 * the outcome in the first slot of a caller-supplied boolean array. run reads the rotation,
 * configures the transcoder, then pumps every stage in a fixed order until the end-of-stream flags
 * are set. Any exception marks the transcoder as errored. The transcoder is always released, and
 * an errored run deletes the output file.
 */
package app.audio;

import app.attachment.AppLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class VideoTranscodeThread extends Thread {
    public final String inputPath;
    public final String outputPath;
    public final boolean[] success;
    public final VideoTranscoder transcoder;

    public VideoTranscodeThread(VideoTranscoder videoTranscoder, boolean[] success, String inputPath, String outputPath) {
        this.transcoder = videoTranscoder;
        this.success = success;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        VideoTranscoder videoTranscoder = this.transcoder;
        String input = this.inputPath;
        String output = this.outputPath;
        try {
            videoTranscoder.readRotation(input);
            videoTranscoder.configure(input, output);
            // pump until every stage has reached end of stream
            do {
                int feedInput = videoTranscoder.feedInput();
                videoTranscoder.drainVideoDecoder(feedInput);
                videoTranscoder.drainAudioDecoder(feedInput);
                videoTranscoder.renderVideoFrame();
                videoTranscoder.feedAudioEncoder();
                videoTranscoder.drainVideoEncoder();
                videoTranscoder.drainAudioEncoder();
            } while (!videoTranscoder.extractorEos || !videoTranscoder.videoEncoderInputEos
                    || (videoTranscoder.audioDecoder != null && !videoTranscoder.audioEncoderInputEos)
                    || !videoTranscoder.videoEncoderEos
                    || (videoTranscoder.audioEncoder != null && !videoTranscoder.audioEncoderEos));
        } catch (Exception e) {
            AppLog.logError("PttVideoTranscoder", "Transcoding failed : " + e.getMessage());
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            AppLog.logError("PttVideoTranscoder", "Stack trace : " + stringWriter.toString());
            videoTranscoder.errored = true;
        } finally {
            videoTranscoder.release();
            if (videoTranscoder.errored) {
                // The output file is deleted whenever errored is set, so a partial output is not
                // left behind.
                new File(output).delete();
            }
        }
        // Set after release, so success[0] is true only when the run ends without the errored
        // flag.
        this.success[0] = !videoTranscoder.errored;
    }
}
