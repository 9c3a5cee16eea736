package app.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import app.audio.PttUtils;

import com.goptt.ptt.R;

import java.io.File;

/**
 * Drives attachment selection in two steps: kind (image or video), then source (gallery or
 * camera). Results come back to the activity with request code 6 for gallery and 8 for camera.
 */
public class AttachmentPicker implements View.OnClickListener, DialogInterface.OnClickListener {
    public interface AttachmentListener {
    }

    public static class TranscodeEvent {
        public boolean success = false;

        public TranscodeEvent(boolean success) {
            this.success = success;
        }
    }

    public boolean allowImage;
    public boolean allowVideo;
    public AttachmentListener listener;

    public Activity activity;

    public String mimeType;
    public String captureAction;
    public String fileDir;
    public String fileName;
    public Uri fileUri;

    public AttachmentPicker(Activity activity, View view, boolean allowImage, boolean allowVideo, AttachmentListener listener) {
        this.activity = activity;
        this.allowImage = allowImage;
        this.allowVideo = allowVideo;
        this.listener = listener;

        // The picker becomes the view's click listener, so tapping the view starts the flow.
        view.setOnClickListener(this);
    }

    public final void showSourceDialog() {
        b.e.a.h_2.c builder = new b.e.a.h_2.c(activity);
        new MenuInflater(activity).inflate(R.menu.menu_attachment_source, builder.b);
        builder.d = true;
        builder.e = this;
        b.e.a.h_2 dialog = new b.e.a.h_2(activity, builder.c);
        dialog.p = builder;
        dialog.show();
    }

    public final Context getContext() {
        return activity.getApplicationContext();
    }

    @Override
    public void onClick(View view) {
        // With both kinds allowed the user chooses. With one, its branch runs directly with a null
        // dialog. With neither, the click does nothing.
        if (allowImage && allowVideo) {
            b.e.a.h_2.c builder = new b.e.a.h_2.c(activity);
            new MenuInflater(activity).inflate(R.menu.menu_attachment_kind, builder.b);
            builder.d = true;
            builder.e = this;
            b.e.a.h_2 dialog = new b.e.a.h_2(activity, builder.c);
            dialog.p = builder;
            dialog.show();
        } else if (allowImage) {
            onClick(null, R.id.attach_image);
        } else if (allowVideo) {
            onClick(null, R.id.attach_video);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        switch (which) {
            // The kind cases set mimeType, captureAction, fileName and fileDir. The gallery and
            // camera cases rely on these, so a kind must be chosen first.
            case R.id.attach_image:
                mimeType = "image/*";
                captureAction = MediaStore.ACTION_IMAGE_CAPTURE;
                fileName = AttachmentFiles.createFileName(".jpg");
                fileDir = PttUtils.getImageDir(activity);
                showSourceDialog();
                break;
            case R.id.attach_video:
                mimeType = "video/*";
                captureAction = MediaStore.ACTION_VIDEO_CAPTURE;
                fileName = AttachmentFiles.createFileName(".mp4");
                fileDir = PttUtils.getVideoDir(activity);
                showSourceDialog();
                break;
            case R.id.gallery:
                // Prefers ACTION_PICK. If no app handles it, a chooser over GET_CONTENT is shown,
                // with a media-store pick offered as an extra entry.
                try {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(mimeType);
                    activity.startActivityForResult(intent, 6);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(mimeType);
                    Intent eventIntent = new Intent(Intent.ACTION_PICK);
                    eventIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
                    Intent chooserIntent = Intent.createChooser(intent, "");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{eventIntent});
                    activity.startActivityForResult(chooserIntent, 6);
                }

                break;
            case R.id.camera:
                intent = new Intent(captureAction);
                File out = new File(fileDir, fileName);

                // The camera writes to this file. fileUri is kept because AttachmentSendThread
                // later reads picker.fileUri.
                fileUri = FileProvider.a(activity.getBaseContext(), "com.goptt.ptt.fileprovider").b(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction)) {
                    // Video capture is capped at 60 seconds and 200 MB (209,715,200 bytes). The
                    // size is put as a long extra.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 200L*1024*1024);
                }

                // The capture starts only when some app can handle the intent; otherwise the
                // choice has no effect.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 8);
                }
                break;
        }
    }

}
