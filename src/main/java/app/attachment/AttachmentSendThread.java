/*
 * Sends the picked or captured media in the background. It first tries to transcode the source to
 * MP4; if that fails or is unavailable, it copies the raw content into the video directory. Sticky
 * TranscodeEvent posts bracket the work, false before and true after, so subscribers can follow
 * it. The chosen path, name, description and a MIME type then go to the picker's listener as a
 * MediaMessageSender.
 */
package app.attachment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.audio.PttUtils;
import app.audio.VideoTranscodeThread;
import app.audio.VideoTranscoder;
import app.ui.MediaMessageSender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.greenrobot.eventbus.EventBus;

public class AttachmentSendThread extends Thread {
    public final AttachmentPicker picker;

    public AttachmentSendThread(AttachmentPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        EventBus.getDefault().postSticky(new AttachmentPicker.TranscodeEvent(false));

        String fileName = AttachmentFiles.getFileName(picker.activity, picker.fileUri);
        String description = AttachmentFiles.getDescription(picker.getContext(), picker.fileUri, fileName);

        String filePathSrc = AttachmentFiles.getFilePath(picker.getContext(), picker.fileUri);
        int srcDotIndex = filePathSrc.lastIndexOf('.');
        int srcSlashIndex = filePathSrc.lastIndexOf('/');
        // The extension counts only when the last dot follows the last slash: /a/clip.mov gives
        // mov, while /a.b/clip gives an empty string.
        String extension = srcDotIndex != -1 && srcDotIndex > srcSlashIndex ? filePathSrc.substring(srcDotIndex + 1) : "";
        // Fallback copy target, which keeps the source's extension.
        String filePathDstCopy = PttUtils.getVideoDir(picker.activity) + File.separator + AttachmentFiles.createFileName("." + extension);
        int dstDotIndex = filePathDstCopy.lastIndexOf('.');
        int dstSlashIndex = filePathDstCopy.lastIndexOf('/');
        // Same path with its extension replaced, so .../name.mov becomes .../name.mp4.
        String filePathDstMp4 = (dstDotIndex != -1 && dstDotIndex > dstSlashIndex ? filePathDstCopy.substring(0, dstDotIndex) : filePathDstCopy) + ".mp4";

        boolean result = false;
        // Transcoding is only tried on API 18 and later; below that, result stays false and the
        // copy path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            VideoTranscoder transcoder = new VideoTranscoder();
            // The one-element array lets the transcode thread report success back; join makes the
            // later read see its final value.
            boolean[] resultBool = new boolean[]{false};

            try {
                Thread thread = new VideoTranscodeThread(transcoder, resultBool, filePathSrc, filePathDstMp4);
                thread.start();
                thread.join();
            } catch (InterruptedException ex) {
                // An interrupt leaves result false, so the copy fallback runs.
                AppLog.logError("PttVideoTranscoder", "Encoding was interrupted : " + ex.getMessage());
            }

            result = resultBool[0];
        }

        if (!result) {
            Context context = picker.getContext();
            Uri uri = picker.fileUri;
            boolean copied = false;
            OutputStream output = null;
            try {
                // openInputStream may return null, in which case nothing is copied and copied
                // stays false.
                try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                    if (input != null) {
                        output = new FileOutputStream(filePathDstCopy);
                        // Copies in 1024-byte chunks until read returns -1.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = input.read(buffer, 0, 1024)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    }
                }
                // The output is only opened when there was an input, so reaching here with it means the copy completed
                copied = output != null;
            } catch (FileNotFoundException ex) {
                AppLog.log(Log.ERROR, "FileUtil", "Failed to find image to send: uri=" + uri, ex);
            } catch (IOException ex) {
                AppLog.log(Log.ERROR, "FileUtil", "Error getting bitmap from image to send: uri=" + uri, ex);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // If the copy failed, the resolved source path is sent as is.
            if (copied) {
                filePathSrc = filePathDstCopy;
            }
        } else {
            filePathSrc = filePathDstMp4;
        }

        // The MP4 is a video, and so is a copy of a picked video.
        ((MediaMessageSender) picker.listener).sendMediaMessage(filePathSrc, fileName, description, result || "video/*".equals(picker.mimeType) ? "video/mp4" : "image/jpeg");

        // Posted after the listener call returns, whichever path was taken.
        EventBus.getDefault().postSticky(new AttachmentPicker.TranscodeEvent(true));
    }
}
