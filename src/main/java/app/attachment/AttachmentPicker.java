/*
 * Lets the user attach an image or a video from the gallery or the camera, then hands the
 * confirmed item to a background sender. A tap on the bound view leads to a kind choice, which
 * fills mimeType, captureAction, fileName and fileDir before the source sheet appears. The gallery
 * or camera choice then starts an activity for result. The host activity must forward results to
 * handleActivityResult, which starts AttachmentSendThread with this picker as the shared state.
 * The same fields are saved and restored so the flow can resume after process death.
 */
package app.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import app.audio.PttUtils;

import com.dornefen.ptt.ConfirmMediaMessageSendActivity;
import com.goptt.ptt.R;

import java.io.File;
import com.cocosw.bottomsheet.BottomSheet;

public class AttachmentPicker implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Has no members; AttachmentSendThread casts the listener to MediaMessageSender, so a listener
     * must also implement that.
     */
    public interface AttachmentListener {
    }

    /**
     * Posted sticky by AttachmentSendThread: false when a send starts, true once the listener call
     * has returned.
     */
    public static class TranscodeEvent {
        public boolean success = false;

        public TranscodeEvent(boolean success) {
            this.success = success;
        }
    }

    /**
     * Together these decide whether a tap shows the kind sheet, goes straight to one kind, or does
     * nothing.
     */
    public boolean allowImage;
    public boolean allowVideo;
    public AttachmentListener listener;

    public Activity activity;

    public String mimeType;
    public String captureAction;
    public String fileDir;
    public String fileName;
    /**
     * Source of the item being sent: set to the camera target before capture or to the gallery
     * result, and read by the send thread.
     */
    public Uri fileUri;

    public AttachmentPicker(Activity activity, View view, boolean allowImage, boolean allowVideo, AttachmentListener listener) {
        this.activity = activity;
        this.allowImage = allowImage;
        this.allowVideo = allowVideo;
        this.listener = listener;

        view.setOnClickListener(this);
    }

    /**
     * A gallery pick (6) or a camera capture (8, written to fileUri) is shown on the confirm
     * screen (7); its Send sends fileUri. Cancelled results and other request codes send nothing.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 6 || requestCode == 8) {
            if (requestCode == 6) {
                // For a capture, fileUri was already set to the output file before the camera was
                // launched.
                fileUri = data.getData();
            }
            Intent confirm = new Intent(activity, ConfirmMediaMessageSendActivity.class);
            confirm.putExtra("uri", fileUri.toString());
            activity.startActivityForResult(confirm, 7);
        } else if (requestCode == 7) {
            // Copying, transcoding and sending run off the main thread, which reads fileUri and
            // mimeType from this picker.
            new AttachmentSendThread(this).start();
        }
    }

    /**
     * The camera may run while this process is gone, so the chosen kind and the capture target
     * survive in the saved state.
     */
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("AttachmentPicker.mimeType", mimeType);
        outState.putString("AttachmentPicker.captureAction", captureAction);
        outState.putString("AttachmentPicker.fileDir", fileDir);
        outState.putString("AttachmentPicker.fileName", fileName);
        outState.putParcelable("AttachmentPicker.fileUri", fileUri);
    }

    public final void restoreSavedInstanceState(Bundle savedInstanceState) {
        // Keys must match those written in onSaveInstanceState; an absent key leaves the field
        // null.
        mimeType = savedInstanceState.getString("AttachmentPicker.mimeType");
        captureAction = savedInstanceState.getString("AttachmentPicker.captureAction");
        fileDir = savedInstanceState.getString("AttachmentPicker.fileDir");
        fileName = savedInstanceState.getString("AttachmentPicker.fileName");
        fileUri = savedInstanceState.getParcelable("AttachmentPicker.fileUri");
    }

    public final void showSourceDialog() {
        // Item taps come back through onClick(DialogInterface, int) with the item id as which.
        new BottomSheet.Builder(activity).sheet(R.menu.menu_attachment_source).grid().listener(this).show();
    }

    public final Context getContext() {
        return activity.getApplicationContext();
    }

    @Override
    public void onClick(View view) {
        // With both kinds allowed the kind sheet is shown; with one kind the sheet is skipped by
        // calling the dialog handler directly with a null dialog; with neither nothing happens.
        if (allowImage && allowVideo) {
            new BottomSheet.Builder(activity).sheet(R.menu.menu_attachment_kind).grid().listener(this).show();
        } else if (allowImage) {
            onClick(null, R.id.attach_image);
        } else if (allowVideo) {
            onClick(null, R.id.attach_video);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // which is the menu item id from either sheet: kind ids prepare state and open the source
        // sheet, and source ids launch the pick or capture.
        switch (which) {
            case R.id.attach_image:
                mimeType = "image/*";
                captureAction = MediaStore.ACTION_IMAGE_CAPTURE;
                // The target name is fixed here, before the source is chosen, so a capture writes
                // to a known file that is saved with the rest of the state.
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
                // ACTION_PICK for the current mimeType comes first; if no app handles it, the
                // catch offers a chooser of GET_CONTENT handlers instead.
                try {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(mimeType);
                    activity.startActivityForResult(intent, 6);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(mimeType);
                    Intent eventIntent = new Intent(Intent.ACTION_PICK);
                    eventIntent.setDataAndType("video/*".equals(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
                    Intent chooserIntent = Intent.createChooser(intent, "");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{eventIntent});
                    activity.startActivityForResult(chooserIntent, 6);
                }

                break;
            case R.id.camera:
                intent = new Intent(captureAction);
                File out = new File(fileDir, fileName);

                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                fileUri = FileProvider.getUriForFile(activity.getBaseContext(), "com.goptt.ptt.fileprovider", out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction)) {
                    // Video captures are capped at 60 seconds and 200L*1024*1024 = 209,715,200
                    // bytes.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 200L*1024*1024);
                }

                // If no app can handle the capture action, nothing is launched and the tap has no
                // effect.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 8);
                }
                break;
        }
    }

}
