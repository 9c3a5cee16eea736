/*
 * Re-encodes a media file into an MP4. The first video track is decoded onto a SurfaceTexture and
 * drawn with OpenGL ES into the input surface of an H.264 encoder. The first audio track, if any,
 * is decoded to byte buffers and re-encoded as AAC. One MediaExtractor feeds both decoders through
 * feedInput; the drain methods pull codec output; feedAudioEncoder and renderVideoFrame move
 * decoded data into the encoders; and the encoder drains pass compressed samples to a MediaMuxer.
 * These steps share public fields (held output indices, end-of-stream flags and format-changed
 * flags) that decide what each step does on its next call, and encoded samples that arrive before
 * the muxer can start are held in pendingSamples.
 */
package app.audio;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.attachment.AppLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(18)
public class VideoTranscoder {
    /**
     * Extractor index of the selected audio track, or -1000 when the source has none; set only by
     * configureCodecs.
     */
    public int audioTrackIndex;
    public MediaCodec audioDecoder;
    public ByteBuffer[] audioDecoderInputBuffers;
    public MediaCodec.BufferInfo audioDecoderBufferInfo;
    /**
     * Index of a decoded audio buffer that feedAudioEncoder is still copying into the encoder, or
     * negative when none is held; drainAudioDecoder dequeues nothing new while it is non-negative.
     */
    public int audioDecoderOutputIndex;
    public ByteBuffer[] audioDecoderOutputBuffers;
    /**
     * Set at the audio decoder's first INFO_OUTPUT_FORMAT_CHANGED; a second such event throws in
     * drainAudioDecoder.
     */
    public boolean audioDecoderFormatChanged;
    public boolean audioEncoderEos;
    public boolean audioEncoderFormatChanged;
    /**
     * Set once feedAudioEncoder has handled the decoder's end-of-stream flag, even when no encoder
     * input buffer was free to carry the marker.
     */
    public boolean audioEncoderInputEos;
    public ByteBuffer[] audioEncoderInputBuffers;
    public MediaCodec.BufferInfo audioEncoderBufferInfo;
    public ByteBuffer[] audioEncoderOutputBuffers;
    public MediaCodec audioEncoder;
    public EglWindow encoderWindow;
    public SurfaceTextureHolder decoderSurface;
    /**
     * Set by release() when any stop or release call throws; release keeps going, so this flag is
     * the only trace of such a failure.
     */
    public boolean errored;
    public MediaExtractor extractor;
    /**
     * Set by signalEndOfStream; from then on feedInput returns -1000 without touching the
     * extractor, and the decoder drains run whatever status they are given.
     */
    public boolean extractorEos;
    /**
     * Encoded samples copied while the muxer is not yet started, in the order the two encoder
     * drains produced them; written and cleared by flushPendingSamples.
     */
    public ArrayList<BufferedSample> pendingSamples;
    /**
     * Muxer track indices from addTrack; -1000 until the matching encoder reports its output
     * format.
     */
    public int muxerAudioTrack;
    public MediaMuxer muxer;
    /**
     * True once every track the output will carry has been added and muxer.start() has run; until
     * then encoded samples are buffered instead of written.
     */
    public boolean muxerStarted;
    public int muxerVideoTrack;
    /**
     * Rotation in degrees from readRotation, passed to the muxer as its orientation hint; 0 when
     * unknown.
     */
    public int rotation;
    public MediaCodec videoDecoder;
    public ByteBuffer[] videoDecoderInputBuffers;
    public MediaCodec.BufferInfo videoDecoderBufferInfo;
    /**
     * Index of a decoded video buffer waiting for renderVideoFrame, or negative; while it is
     * non-negative drainVideoDecoder returns at once, so frames are rendered one at a time in
     * output order.
     */
    public int videoDecoderOutputIndex;
    public ByteBuffer[] videoDecoderOutputBuffers;
    public boolean videoDecoderFormatChanged;
    /**
     * Set when drainVideoEncoder meets the encoder's first end-of-stream buffer.
     */
    public boolean videoEncoderEos;
    public boolean videoEncoderFormatChanged;
    /**
     * Set by renderVideoFrame once signalEndOfInputStream has been sent to the surface-input
     * encoder.
     */
    public boolean videoEncoderInputEos;
    public ByteBuffer[] videoEncoderInputBuffers;
    public MediaCodec.BufferInfo videoEncoderBufferInfo;
    public ByteBuffer[] videoEncoderOutputBuffers;

    public MediaCodec videoEncoder;

    public int videoTrackIndex;

    // Copy of an encoded sample, kept until the muxer has been started.
    public static class BufferedSample {
        /**
         * Own copy of the codec's BufferInfo: the shared info object is refilled by the next
         * dequeueOutputBuffer call, so a reference would not keep these values.
         */
        public MediaCodec.BufferInfo info;
        public ByteBuffer buffer;
        public int track;

        /**
         * Copies the bytes between inputBuffer's position and limit into a new heap buffer of the
         * same capacity, since the codec's output buffer is handed back by releaseOutputBuffer
         * right after this.
         */
        public BufferedSample(int track, ByteBuffer inputBuffer, MediaCodec.BufferInfo outputBufferInfo) {
            this.track = track;
            this.buffer = ByteBuffer.allocate(inputBuffer.capacity());
            this.buffer.put(inputBuffer);
            this.info = new MediaCodec.BufferInfo();
            this.info.set(outputBufferInfo.offset, outputBufferInfo.size, outputBufferInfo.presentationTimeUs, outputBufferInfo.flags);
        }
    }

    public VideoTranscoder() {
        this.rotation = 0;
        this.extractor = null;
        this.videoDecoder = null;
        this.audioDecoder = null;
        this.videoDecoderFormatChanged = false;
        this.audioDecoderFormatChanged = false;
        // -1000 rather than -1 marks "no track": feedInput compares these with
        // getSampleTrackIndex(), which returns -1 once samples run out, and -1 would then match a
        // missing audio track.
        this.videoTrackIndex = -1000;
        this.audioTrackIndex = -1000;
        this.videoDecoderInputBuffers = null;
        this.videoDecoderOutputBuffers = null;
        this.audioDecoderInputBuffers = null;
        this.audioDecoderOutputBuffers = null;
        this.videoDecoderBufferInfo = null;
        this.audioDecoderBufferInfo = null;
        // -1 means no decoded buffer is held; the MediaCodec INFO_ codes are negative as well, so
        // any stored status below 0 reads the same way.
        this.videoDecoderOutputIndex = -1;
        this.audioDecoderOutputIndex = -1;
        this.muxer = null;
        this.muxerStarted = false;
        this.muxerVideoTrack = -1000;
        this.muxerAudioTrack = -1000;
        this.videoEncoderFormatChanged = false;
        this.audioEncoderFormatChanged = false;
        this.videoEncoder = null;
        this.audioEncoder = null;
        this.videoEncoderInputBuffers = null;
        this.audioEncoderInputBuffers = null;
        this.videoEncoderOutputBuffers = null;
        this.audioEncoderOutputBuffers = null;
        this.videoEncoderBufferInfo = null;
        this.audioEncoderBufferInfo = null;
        this.videoEncoderInputEos = false;
        this.audioEncoderInputEos = false;
        this.extractorEos = false;
        this.videoEncoderEos = false;
        this.audioEncoderEos = false;
        this.encoderWindow = null;
        this.decoderSurface = null;
        this.pendingSamples = new ArrayList<>();
        this.errored = false;
    }

    /**
     * A missing or non-numeric rotation falls back to 0 rather than failing.
     */
    public final void readRotation(String sourcePath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            retriever.getFrameAtTime();
            // The rotation key yields a decimal string such as "90", which parses to 90; text such
            // as "abc" falls back to 0.
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationString == null) {
                AppLog.logWarn("PttVideoTranscoder", "Could not determine rotation of video. Assuming 0.");
                rotation = 0;
            } else {
                try {
                    rotation = Integer.parseInt(rotationString);
                } catch (NumberFormatException ignore) {
                    AppLog.logWarn("PttVideoTranscoder", "Could not parse rotation of video: \"" + rotationString + "\". Assuming 0.");
                    rotation = 0;
                }
            }
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or a metadata
            // call throws.
            retriever.release();
        }
    }

    public final void release() {
        // Each stop and release call has its own try block, so one that throws is logged and marks
        // errored without skipping the remaining objects.
        try {
            if (videoDecoder != null) {
                videoDecoder.stop();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to decoderVideo.stop() : ");
            errored = true;
        }
        try {
            if (videoDecoder != null) {
                videoDecoder.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to decoderVideo.release() : ");
            errored = true;
        }
        try {
            if (audioDecoder != null) {
                audioDecoder.stop();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to decoderAudio.stop() : ");
            errored = true;
        }
        try {
            if (audioDecoder != null) {
                audioDecoder.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to decoderAudio.release() : ");
            errored = true;
        }
        // The extractor is freed after both decoders and before the encoders and muxer.
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to extractor.release() : ");
            errored = true;
        }
        try {
            if (videoEncoder != null) {
                videoEncoder.stop();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to encoderVideo.stop() : ");
            errored = true;
        }
        try {
            if (videoEncoder != null) {
                videoEncoder.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to encoderVideo.release() : ");
            errored = true;
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.stop();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to encoderAudio.stop() : ");
            errored = true;
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to encoderAudio.release() : ");
            errored = true;
        }
        // The muxer goes last, after both encoders have stopped producing output; stop() on a
        // muxer that never started fails, which is caught here and leaves errored true.
        try {
            if (muxer != null) {
                muxer.stop();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to muxer.stop() : ");
            errored = true;
        }
        try {
            if (muxer != null) {
                muxer.release();
            }
        } catch (Exception e) {
            AppLog.logException("PttVideoTranscoder", e, "Transcoding failed to muxer.release() : ");
            errored = true;
        }
    }

    /**
     * Same as configureCodecs; readRotation has to run first for the rotation to reach the muxer.
     */
    public final void configure(String sourcePath, String destinationPath) throws IOException {
        configureCodecs(sourcePath, destinationPath);
    }

    /**
     * Sets things up in a fixed order: the extractor and track choice, the muxer, the video
     * encoder with its EGL window, the video decoder, then the audio decoder when there is audio.
     * The audio encoder is built later by drainAudioDecoder. Any failure throws part-way and
     * leaves the objects created so far in their fields for release().
     */
    public final void configureCodecs(String sourcePath, String destinationPath) throws IOException {
        MediaFormat trackFormat;
        String mime;
        this.extractor = new MediaExtractor();
        this.extractor.setDataSource(sourcePath);
        // Only the first video and the first audio track are selected; later ones are logged and
        // left unselected, so the extractor never returns their samples.
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            mime = this.extractor.getTrackFormat(i).getString("mime");
            if (mime.startsWith("video") || mime.startsWith("x-video")) {
                if (this.videoTrackIndex < 0) {
                    this.extractor.selectTrack(i);
                    this.videoTrackIndex = i;
                } else {
                    AppLog.logInfo("PttVideoTranscoder", "Ignoring video track " + i + ". File has more than one video track");
                }
            } else if (mime.startsWith("audio")) {
                if (this.audioTrackIndex < 0) {
                    this.extractor.selectTrack(i);
                    this.audioTrackIndex = i;
                } else {
                    AppLog.logInfo("PttVideoTranscoder", "Ignoring audio track " + i + ". File has more than one audio track");
                }
            }
        }
        // The muxer is made before the video-track check, so a file with no video still leaves a
        // muxer for release() to stop.
        this.muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // setOrientationHint has to come before muxer.start(), which happens only later in an
        // encoder drain.
        this.muxer.setOrientationHint(rotation);
        if (this.videoTrackIndex < 0) {
            throw new IOException("There is no video track");
        }
        // The first non-Google encoder listing video/avc is configured and the method returns; if
        // the codec list runs out first, the exception after the loop is thrown.
        int codecCount = MediaCodecList.getCodecCount();
        for (int codecIndex = 0; codecIndex < codecCount; codecIndex++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String codecName = codecInfo.getName();
            // Google's software encoders are skipped.
            if (codecName.contains("google")) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if ("video/avc".equals(type)) {
                    this.videoEncoder = MediaCodec.createByCodecName(codecName);
                    trackFormat = this.extractor.getTrackFormat(this.videoTrackIndex);
                    // Width and height must both be present and positive to size the encoder
                    // format.
                    if (!trackFormat.containsKey("width") || !trackFormat.containsKey("height")) {
                        throw new RuntimeException("Cannot determine size of video stream");
                    }
                    int width = trackFormat.getInteger("width");
                    int height = trackFormat.getInteger("height");
                    if (width <= 0 || height <= 0) {
                        throw new RuntimeException("Video stream has negative size");
                    }
                    MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
                    // The encoder takes its frames from the input surface made below and not from
                    // byte buffers.
                    videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    // About 0.8 bit per pixel per second: 1280x720 gives 921600 * 800000 / 1000000
                    // = 737280 bit/s. The long literal keeps 921600 * 800000, which exceeds the
                    // int range, from overflowing.
                    videoFormat.setInteger("bitrate", (int) (width * height * 800000L / 1000000L));
                    // MediaFormat stores frame-rate as either a float or an integer, and getFloat
                    // throws ClassCastException for an integer entry, so the integer read is the
                    // fallback.
                    float frameRate;
                    try {
                        frameRate = trackFormat.getFloat("frame-rate");
                    } catch (ClassCastException ignored) {
                        frameRate = trackFormat.getInteger("frame-rate");
                    }
                    videoFormat.setFloat("frame-rate", frameRate);
                    // The interval is in seconds, so a key frame is requested every 10 seconds of
                    // video.
                    videoFormat.setInteger("i-frame-interval", 10);
                    this.videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // createInputSurface is only valid between configure and start, which is why
                    // the window is built before videoEncoder.start().
                    this.encoderWindow = new EglWindow(this.videoEncoder.createInputSurface());
                    // The encoder window's context becomes current on this thread; the GL calls in
                    // renderVideoFrame draw into the encoder surface only while they run on the
                    // same thread.
                    if (!EGL14.eglMakeCurrent(this.encoderWindow.display, this.encoderWindow.surface, this.encoderWindow.surface, this.encoderWindow.context)) {
                        throw new RuntimeException("eglMakeCurrent failed");
                    }
                    this.videoEncoder.start();
                    // These buffer arrays are fetched once here and refreshed only when a drain
                    // sees INFO_OUTPUT_BUFFERS_CHANGED.
                    this.videoEncoderInputBuffers = videoEncoder.getInputBuffers();
                    if (videoEncoderInputBuffers == null) {
                        throw new RuntimeException("Could not get encoder video input buffers");
                    }
                    this.videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
                    if (videoEncoderOutputBuffers == null) {
                        throw new RuntimeException("Could not get encoder video output buffers");
                    }
                    this.videoEncoderBufferInfo = new MediaCodec.BufferInfo();
                    if (this.videoTrackIndex < 0) {
                        throw new IOException("There is no video track");
                    }
                    trackFormat = this.extractor.getTrackFormat(this.videoTrackIndex);
                    // The decoder is picked by the source track's mime type, so any format the
                    // device can decode is accepted.
                    this.videoDecoder = MediaCodec.createDecoderByType(trackFormat.getString("mime"));
                    // The decoder outputs into this holder's surface, and renderVideoFrame waits
                    // on the same holder for each frame to arrive.
                    this.decoderSurface = new SurfaceTextureHolder();
                    // Frames are decoded in their stored orientation. The rotation is written
                    // once, as the muxer's orientation hint, so readRotation must run before
                    // configureCodecs for it to take effect.
                    trackFormat.setInteger("rotation-degrees", 0);
                    this.videoDecoder.configure(trackFormat, decoderSurface.surface, null, 0);
                    this.videoDecoder.start();
                    this.videoDecoderInputBuffers = videoDecoder.getInputBuffers();
                    if (videoDecoderInputBuffers == null) {
                        throw new RuntimeException("Could not get decoder video input buffers");
                    }
                    this.videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
                    if (videoDecoderOutputBuffers == null) {
                        throw new RuntimeException("Could not get decoder video output buffers");
                    }
                    this.videoDecoderBufferInfo = new MediaCodec.BufferInfo();
                    if (this.audioTrackIndex >= 0) {
                        trackFormat = this.extractor.getTrackFormat(this.audioTrackIndex);
                        this.audioDecoder = MediaCodec.createDecoderByType(trackFormat.getString("mime"));
                        // No surface here: decoded audio stays in byte buffers that
                        // feedAudioEncoder copies from.
                        this.audioDecoder.configure(trackFormat, null, null, 0);
                        this.audioDecoder.start();
                        this.audioDecoderInputBuffers = audioDecoder.getInputBuffers();
                        this.audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
                        this.audioDecoderBufferInfo = new MediaCodec.BufferInfo();
                        // The encoder's BufferInfo is made now although the encoder itself is
                        // created only in drainAudioDecoder.
                        this.audioEncoderBufferInfo = new MediaCodec.BufferInfo();
                    }
                    return;
                }
            }
        }
        // Reached only when no codec passed the filters above.
        throw new RuntimeException("Cannot find encoder for video");
    }

    /**
     * Moves one sample from the extractor into the matching decoder and returns that sample's
     * track index. This is the value the decoder drains take as extractorStatus. After end of
     * input it returns -1000.
     */
    public final int feedInput() {
        if (extractorEos) {
            return -1000;
        }
        // -1 here means the extractor has no more samples; it matches neither track, which leads
        // to the end-of-stream call below.
        int track = this.extractor.getSampleTrackIndex();
        if (track == this.videoTrackIndex) {
            // Waits up to 10 ms (MediaCodec timeouts are in microseconds). If no input buffer is
            // free, the extractor is not advanced, so the same sample is read again on the next
            // call.
            int bufferIndex = this.videoDecoder.dequeueInputBuffer(10000L);
            if (bufferIndex >= 0) {
                ByteBuffer sampleBuffer = this.videoDecoderInputBuffers[bufferIndex];
                int size = this.extractor.readSampleData(sampleBuffer, 0);
                // A negative size means no sample data was left for this track; the buffer already
                // dequeued is passed on so that it carries the end-of-stream marker.
                if (size >= 0) {
                    ((Buffer) sampleBuffer).clear();
                    long pts = this.extractor.getSampleTime();
                    this.videoDecoder.queueInputBuffer(bufferIndex, 0, size, pts, 0);
                    this.extractor.advance();
                } else {
                    // The video buffer already dequeued is reused for the marker, and -1 makes
                    // signalEndOfStream dequeue an audio buffer itself.
                    signalEndOfStream(bufferIndex, -1);
                }
            }
            return track;
        }
        if (track == this.audioTrackIndex) {
            int bufferIndex = this.audioDecoder.dequeueInputBuffer(10000L);
            if (bufferIndex >= 0) {
                ByteBuffer sampleBuffer = this.audioDecoderInputBuffers[bufferIndex];
                int size = this.extractor.readSampleData(sampleBuffer, 0);
                if (size >= 0) {
                    long pts = this.extractor.getSampleTime();
                    this.audioDecoder.queueInputBuffer(bufferIndex, 0, size, pts, 0);
                    this.extractor.advance();
                } else {
                    signalEndOfStream(-1, bufferIndex);
                }
            }
            return track;
        }
        // Reached when the sample belongs to neither selected track, which is the -1 returned
        // after the last sample; both decoders get an end-of-stream marker.
        signalEndOfStream(-1, -1);
        return track;
    }

    /**
     * Queues an empty buffer flagged BUFFER_FLAG_END_OF_STREAM into each decoder, dequeuing one
     * where the caller passed a negative index. extractorEos is set even if a dequeue timed out
     * and no marker went in, so feedInput never calls this again.
     */
    public final void signalEndOfStream(int videoBufferIndex, int audioBufferIndex) {
        if (videoBufferIndex < 0) {
            videoBufferIndex = this.videoDecoder.dequeueInputBuffer(10000L);
        }
        if (videoBufferIndex >= 0) {
            this.videoDecoder.queueInputBuffer(videoBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        if (this.audioDecoder != null) {
            if (audioBufferIndex < 0) {
                audioBufferIndex = this.audioDecoder.dequeueInputBuffer(10000L);
            }
            if (audioBufferIndex >= 0) {
                this.audioDecoder.queueInputBuffer(audioBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        this.extractorEos = true;
    }

    /**
     * Copies the held decoded audio buffer into encoder input buffers, splitting it when an
     * encoder buffer is smaller. It returns early if no encoder buffer frees up within 10 ms. The
     * decoder buffer's position marks how far the copy got, so the next call picks up from there.
     */
    public final void feedAudioEncoder() {
        if (audioDecoder != null && audioDecoderOutputIndex >= 0) {
            // The same ByteBuffer object is used on every call while the index is held, so its
            // position carries the progress between calls.
            ByteBuffer dataBuffer = audioDecoderOutputBuffers[audioDecoderOutputIndex];
            do {
                int index = audioEncoder.dequeueInputBuffer(10000L);
                if (index < 0) {
                    return;
                }
                ByteBuffer encoderBuffer = audioEncoderInputBuffers[index];
                int decoderBufferCapacity = dataBuffer.remaining();
                // Example: 8192 bytes left and 4096 free in the encoder buffer. The first pass
                // fills and queues 4096 bytes, and the second pass queues the last 4096 bytes and
                // releases the decoder buffer.
                if (decoderBufferCapacity > encoderBuffer.remaining()) {
                    int encoderBufferCapacity = encoderBuffer.remaining();
                    byte[] bytes = new byte[encoderBufferCapacity];
                    dataBuffer.get(bytes);
                    encoderBuffer.put(bytes);
                    // Each chunk of a split buffer is queued with the decoder buffer's own
                    // timestamp.
                    audioEncoder.queueInputBuffer(index, 0, encoderBufferCapacity, audioDecoderBufferInfo.presentationTimeUs, 0);
                } else {
                    encoderBuffer.put(dataBuffer);
                    audioEncoder.queueInputBuffer(index,
                            0, decoderBufferCapacity, audioDecoderBufferInfo.presentationTimeUs, 0);
                    // The decoder buffer goes back only after its last bytes are queued; clearing
                    // the index lets drainAudioDecoder fetch the next one.
                    audioDecoder.releaseOutputBuffer(audioDecoderOutputIndex, false);
                    audioDecoderOutputIndex = -1;
                }
            } while (dataBuffer.remaining() > 0);
            // Checked after the copy loop, so the final decoded data is queued before the encoder
            // is told that input has ended.
            if ((audioDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                int index = audioEncoder.dequeueInputBuffer(10000L);
                if (index >= 0) {
                    audioEncoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    AppLog.logError("PttVideoTranscoder", "Failed to signal end of audio to encoder");
                }
                audioEncoderInputEos = true;
            }
        }
    }

    /**
     * Stores the video decoder's next status in videoDecoderOutputIndex, for renderVideoFrame to
     * use. It does nothing while a frame is still held. It also does nothing when the last fed
     * sample was not video and input has not ended.
     */
    public final void drainVideoDecoder(int extractorStatus) {
        if (videoDecoderOutputIndex >= 0) {
            return;
        }
        if (extractorStatus != videoTrackIndex && !extractorEos) {
            return;
        }
        // Buffer-array changes and the single allowed format change are absorbed here, so the
        // stored value is either a buffer index or a negative code such as INFO_TRY_AGAIN_LATER.
        while (true) {
            int status = videoDecoder.dequeueOutputBuffer(videoDecoderBufferInfo, 10000L);
            this.videoDecoderOutputIndex = status;
            if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                this.videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
                continue;
            }
            if (status != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return;
            }
            if (videoDecoderFormatChanged) {
                throw new RuntimeException("Decoder video format changed twice");
            }
            this.videoDecoderFormatChanged = true;
        }
    }

    /**
     * Pulls every encoded video buffer available until the encoder reports INFO_TRY_AGAIN_LATER.
     * The encoder's first format change adds the muxer track. Before the muxer starts, output is
     * copied to pendingSamples; after that it is written directly.
     */
    public final void drainVideoEncoder() {
        if (videoEncoder != null) {
            boolean statusFound = false;
            while (!statusFound) {
                int status = videoEncoder.dequeueOutputBuffer(this.videoEncoderBufferInfo, 10000L);
                if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    this.videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (!videoEncoderFormatChanged) {
                        // MediaMuxer tracks can only be added before start(), so each encoder adds
                        // its own track at its first format change.
                        this.muxerVideoTrack = muxer.addTrack(videoEncoder.getOutputFormat());
                        this.videoEncoderFormatChanged = true;
                        // With no audio decoder there is no audio track to wait for; otherwise the
                        // muxer starts only once the audio track has been added too.
                        if ((audioDecoder == null || audioEncoderFormatChanged) && !muxerStarted) {
                            this.muxer.start();
                            this.muxerStarted = true;
                        }
                    } else {
                        throw new RuntimeException("Encoder video format changed twice");
                    }
                } else if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    statusFound = true;
                } else if (!muxerStarted) {
                    BufferedSample sample = new BufferedSample(muxerVideoTrack, videoEncoderOutputBuffers[status], videoEncoderBufferInfo);
                    this.pendingSamples.add(sample);
                    videoEncoder.releaseOutputBuffer(status, false);
                } else {
                    // Earlier buffered samples are written first, so they reach the muxer ahead of
                    // this one.
                    flushPendingSamples();
                    // The first buffer flagged end-of-stream only sets videoEncoderEos and is not
                    // written; any other buffer goes to the muxer.
                    if (!videoEncoderEos && (videoEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        this.videoEncoderEos = true;
                    } else {
                        muxer.writeSampleData(muxerVideoTrack, videoEncoderOutputBuffers[status], videoEncoderBufferInfo);
                    }
                    videoEncoder.releaseOutputBuffer(status, false);
                }
            }
        }
    }

    /**
     * Mirrors drainVideoEncoder for audio, except the end-of-stream buffer is also written. The
     * muxer starts here when the video track was added first.
     */
    public final void drainAudioEncoder() {
        if (audioEncoder != null) {
            boolean status = false;
            while (!status) {
                int outStatus = audioEncoder.dequeueOutputBuffer(audioEncoderBufferInfo, 10000L);
                if (outStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    this.audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
                } else if (outStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (!audioEncoderFormatChanged) {
                        this.muxerAudioTrack = muxer.addTrack(audioEncoder.getOutputFormat());
                        this.audioEncoderFormatChanged = true;
                        if (videoEncoderFormatChanged && !muxerStarted) {
                            this.muxer.start();
                            this.muxerStarted = true;
                        }
                    } else {
                        throw new RuntimeException("Encoder audio format changed twice");
                    }
                } else if (outStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    status = true;
                } else if (!muxerStarted) {
                    BufferedSample sample = new BufferedSample(muxerAudioTrack, audioEncoderOutputBuffers[outStatus], audioEncoderBufferInfo);
                    this.pendingSamples.add(sample);
                    audioEncoder.releaseOutputBuffer(outStatus, false);
                } else {
                    flushPendingSamples();
                    // Written before the flag check, so the end-of-stream buffer's data reaches
                    // the muxer too.
                    muxer.writeSampleData(muxerAudioTrack, audioEncoderOutputBuffers[outStatus], audioEncoderBufferInfo);
                    if (!audioEncoderEos && (audioEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        this.audioEncoderEos = true;
                    }
                    audioEncoder.releaseOutputBuffer(outStatus, false);
                }
            }
        }
    }

    /**
     * Like drainVideoDecoder, it stores the next status in audioDecoderOutputIndex for
     * feedAudioEncoder. The first format change also creates and starts the AAC encoder, then goes
     * back to dequeuing.
     */
    public final void drainAudioDecoder(int extractorStatus) throws IOException {
        if (audioDecoder == null) {
            return;
        }
        if (audioDecoderOutputIndex >= 0) {
            return;
        }
        // Runs only after an audio sample was fed or after input has ended.
        if (extractorStatus != audioTrackIndex && !extractorEos) {
            return;
        }
        decodeLoop:
        while (true) {
            int status = audioDecoder.dequeueOutputBuffer(audioDecoderBufferInfo, 10000L);
            this.audioDecoderOutputIndex = status;
            if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                this.audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
                continue;
            }
            if (status != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return;
            }
            if (audioDecoderFormatChanged) {
                throw new RuntimeException("Decoder audio format changed twice");
            }
            this.audioDecoderFormatChanged = true;
            if (audioDecoder == null) {
                continue;
            }
            // The audio encoder is created once the decoder reports its output format.
            MediaFormat decoderOutputFormat = audioDecoder.getOutputFormat();
            // Here Google codecs are not filtered out; the first encoder listing audio/mp4a-latm
            // is used.
            int encoderCount = MediaCodecList.getCodecCount();
            for (int codecIndex = 0; codecIndex < encoderCount; codecIndex++) {
                MediaCodecInfo encoderInfo = MediaCodecList.getCodecInfoAt(codecIndex);
                if (encoderInfo.isEncoder()) {
                    String encoderName = encoderInfo.getName();
                    String[] types = encoderInfo.getSupportedTypes();
                    for (String type : types) {
                        if ("audio/mp4a-latm".equals(type)) {
                            this.audioEncoder = MediaCodec.createByCodecName(encoderName);
                            // Sample rate and channel count come from the decoder's output format,
                            // so decoded samples go to the encoder unchanged: 44100 Hz stereo
                            // decoded means 44100 Hz stereo encoded.
                            int sampleRate = decoderOutputFormat.getInteger("sample-rate");
                            int channelCount = decoderOutputFormat.getInteger("channel-count");
                            MediaFormat encoderMediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
                            encoderMediaFormat.setString("mime", "audio/mp4a-latm");
                            encoderMediaFormat.setInteger("bitrate", 32768);
                            encoderMediaFormat.setInteger("channel-count", channelCount);
                            encoderMediaFormat.setInteger("sample-rate", sampleRate);
                            // HE-AAC, at a fixed 32768 bit/s.
                            encoderMediaFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectHE);
                            audioEncoder.configure(encoderMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                            audioEncoder.start();
                            this.audioEncoderInputBuffers = audioEncoder.getInputBuffers();
                            if (audioEncoderInputBuffers == null) {
                                throw new RuntimeException("Could not get encoder audio input buffers");
                            }
                            this.audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
                            // With the encoder running, dequeuing resumes and the next status is
                            // stored as usual.
                            continue decodeLoop;
                        }
                    }
                }
            }
            // Reached when no encoder lists audio/mp4a-latm.
            throw new RuntimeException("Cannot find encoder for audio");
        }
    }

    /**
     * Sends the held decoded frame to the decoder's surface, waits for it to reach the
     * SurfaceTexture, and draws it into the encoder's input surface with the source timestamp. It
     * then passes the decoder's end-of-stream on to the encoder.
     */
    public final void renderVideoFrame() {
        if (this.videoDecoderOutputIndex >= 0) {
            // An empty buffer, as end-of-stream buffers often are, is released without rendering,
            // and no frame is waited for.
            boolean doRender = this.videoDecoderBufferInfo.size != 0;
            this.videoDecoder.releaseOutputBuffer(this.videoDecoderOutputIndex, doRender);
            this.videoDecoderOutputIndex = -1;
            if (doRender) {
                SurfaceTextureHolder holder = this.decoderSurface;
                // One 500 ms wait is allowed: any wake-up that leaves frameAvailable false, timed
                // out or not, throws.
                synchronized (holder.frameSyncObject) {
                    while (!holder.frameAvailable) {
                        try {
                            holder.frameSyncObject.wait(500L);
                            if (!holder.frameAvailable) {
                                throw new RuntimeException("Surface frame wait timed out");
                            }
                        } catch (InterruptedException ie) {
                            throw new RuntimeException(ie);
                        }
                    }
                    // Cleared while the lock is held, so the next frame has to set it again before
                    // the next render can go on.
                    holder.frameAvailable = false;
                }
                holder.renderer.checkGlError("before updateTexImage");
                // Latches the newest frame into the external texture; the holder's context must be
                // current on this thread.
                holder.surfaceTexture.updateTexImage();
                TextureRenderer renderer = this.decoderSurface.renderer;
                SurfaceTexture st = this.decoderSurface.surfaceTexture;
                renderer.checkGlError("onDrawFrame start");
                // The SurfaceTexture transform maps texture coordinates onto the decoded image and
                // goes to the shader as stMatrix.
                st.getTransformMatrix(renderer.stMatrix);
                GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
                // The green clear colour only shows where the quad does not cover the frame.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glUseProgram(renderer.program);
                renderer.checkGlError("glUseProgram");
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // GL_TEXTURE_EXTERNAL_OES is the only target a SurfaceTexture can be sampled from.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, renderer.textureId);
                ((Buffer) renderer.triangleVertices).position(0);
                // Each vertex has 5 floats (20 bytes): 3 for position, then 2 for texture
                // coordinates, which is why the buffer is moved to index 3 for the second
                // attribute.
                GLES20.glVertexAttribPointer(renderer.positionHandle, 3, GLES20.GL_FLOAT, false, 20, renderer.triangleVertices);
                renderer.checkGlError("glVertexAttribPointer maPosition");
                GLES20.glEnableVertexAttribArray(renderer.positionHandle);
                renderer.checkGlError("glEnableVertexAttribArray maPositionHandle");
                ((Buffer) renderer.triangleVertices).position(3);
                GLES20.glVertexAttribPointer(renderer.textureHandle, 2, GLES20.GL_FLOAT, false, 20, renderer.triangleVertices);
                renderer.checkGlError("glVertexAttribPointer maTextureHandle");
                GLES20.glEnableVertexAttribArray(renderer.textureHandle);
                renderer.checkGlError("glEnableVertexAttribArray maTextureHandle");
                // The identity MVP matrix draws the quad unchanged, with no rotation; the output's
                // orientation is set only by the muxer hint.
                Matrix.setIdentityM(renderer.mvpMatrix, 0);
                GLES20.glUniformMatrix4fv(renderer.mvpMatrixHandle, 1, false, renderer.mvpMatrix, 0);
                GLES20.glUniformMatrix4fv(renderer.stMatrixHandle, 1, false, renderer.stMatrix, 0);
                // Four vertices make the full-frame quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                renderer.checkGlError("glDrawArrays");
                // Waits for GL to finish drawing before the frame is timestamped and handed to the
                // encoder.
                GLES20.glFinish();
                // EGL wants nanoseconds: a frame at 33366 us is stamped 33366000 ns, so encoded
                // frames keep their source timing.
                EGLExt.eglPresentationTimeANDROID(this.encoderWindow.display, this.encoderWindow.surface, this.videoDecoderBufferInfo.presentationTimeUs * 1000L);
                // Swapping buffers submits the drawn frame to the encoder's input surface.
                EGL14.eglSwapBuffers(this.encoderWindow.display, this.encoderWindow.surface);
            }
            // Checked even when nothing was rendered, since the end-of-stream buffer is usually
            // empty; with surface input the encoder is ended by signalEndOfInputStream, not by a
            // flagged buffer.
            if ((this.videoDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                this.videoEncoder.signalEndOfInputStream();
                this.videoEncoderInputEos = true;
            }
        }
    }

    /**
     * Does nothing until the muxer has started; then it writes every held sample in the order it
     * was drained, to the track recorded with it, and empties the list.
     */
    public final void flushPendingSamples() {
        if (!this.pendingSamples.isEmpty() && this.muxerStarted) {
            for (BufferedSample sample : this.pendingSamples) {
                this.muxer.writeSampleData(sample.track, sample.buffer, sample.info);
            }
            this.pendingSamples.clear();
        }
    }
}
