package app.attachment;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.audio.PttUtils;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media files of attachments (names, paths, saving) and the app's icon drawables.
 */
public final class AttachmentFiles {

    /**
     * A new file name from the current time, e.g. createFileName(".jpg") gives
     * "PTT_20240131_154502_123.jpg".
     */
    public static String createFileName(String extension) {
        return "PTT_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    /**
     * The name the content provider shows for the file, else the last segment of the uri.
     */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The file name with the file's size, e.g. "clip.mp4 (1.50 MB)", or the name alone when the
     * size is unknown.
     */
    public static String getDescription(Context context, Uri uri, String fileName) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return fileName + " (" + DiagnosticsLogger.formatBytes(cursor.getLong(0)) + ")";
            }
        }
        return fileName;
    }

    /**
     * A path the file can be read from. A file uri gives its path, a media store uri its data
     * column. Any other content is copied into the cache dir and the copy's path is returned.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException e) {
            // The provider has no data column: some refuse it, others (FileProvider) leave it out
        }
        File copy = new File(context.getCacheDir(), getFileName(context, uri));
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            AppLog.log(Log.ERROR, "FileUtil", "getFilePath: cannot copy " + uri, e);
        }
        return copy.getAbsolutePath();
    }

    /**
     * Stores the bitmap as a JPEG in the images dir and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(PttUtils.getImagesDir(context), createFileName(".jpg"));
        try (OutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        return file.getAbsolutePath();
    }

    /**
     * Makes a received media file known to the gallery.
     */
    public static void add(Context context, String path) {
        if (path != null && !path.isEmpty()) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * Small notification icon for a message type: 2 callback request, 3 group advert, 5 media,
     * anything else a chat message.
     */
    public static int getIconForType(int messageType) {
        switch (messageType) {
            case 2:
                return R.drawable.phone_incoming;
            case 3:
                return R.drawable.notification_group;
            case 5:
                return R.drawable.notification_image;
            default:
                return android.R.drawable.stat_notify_chat;
        }
    }

    /**
     * Icon of a call log event: 0 a call made, 1 a call received.
     */
    public static Drawable getEventIcon(int event) {
        IIcon icon = event == 0 ? CommunityMaterial.Icon2.cmd_phone_outgoing : CommunityMaterial.Icon2.cmd_phone_incoming;
        return new IconicsDrawable(context()).icon(icon).colorRes(R.color.material_grey).sizeDp(24);
    }

    /**
     * Group icon or account icon of a contact, in the contact's presence colour.
     */
    public static Drawable getContactIcon(PttpContact contact) {
        int color = app.ellerel.PttUtils.getContactIconColor(contact);
        if (contact.getType() == 1) {
            Drawable group = ContextCompat.getDrawable(context(), R.drawable.notification_group);
            if (group == null || group.getConstantState() == null) {
                return group;
            }
            // A mutated copy, so the filter does not tint other users of the resource
            Drawable drawable = group.getConstantState().newDrawable().mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            return drawable;
        }
        return new IconicsDrawable(context()).icon(CommunityMaterial.Icon.cmd_account).sizeDp(24).paddingDp(2).color(color);
    }

    /**
     * White icon of a long-press menu entry.
     */
    public static Drawable createIcon(IIcon icon) {
        return new IconicsDrawable(context()).icon(icon).colorRes(R.color.white);
    }

    /**
     * Icon of a navigation drawer entry.
     */
    public static Drawable getIconDrawable(IIcon icon) {
        return new IconicsDrawable(context()).icon(icon).colorRes(R.color.drawer_icon).sizeDp(24);
    }

    /**
     * Delivery mark of a sent message: a check when delivered, an alert when sending failed.
     */
    public static Drawable deliveryIcon(boolean delivered) {
        IIcon icon = delivered ? CommunityMaterial.Icon.cmd_check : CommunityMaterial.Icon.cmd_alert_circle;
        return new IconicsDrawable(context()).icon(icon).colorRes(R.color.material_grey).sizeDp(16);
    }

    /**
     * Play button of a voice message: stop while it plays, play otherwise.
     */
    public static Drawable getPlaybackIcon(boolean playing) {
        IIcon icon = playing ? CommunityMaterial.Icon2.cmd_stop : CommunityMaterial.Icon2.cmd_play;
        return new IconicsDrawable(context()).icon(icon).colorRes(R.color.material_grey).sizeDp(32);
    }

    private static Context context() {
        return DornefenPushToTalk.instance.getApplicationContext();
    }

    /**
     * Same as getContactIcon; for conversation avatars.
     */
    public static Drawable createAvatar(PttpContact contact) {
        return getContactIcon(contact);
    }

    /**
     * Same as getContactIcon.
     */
    public static Drawable getUserIcon(PttpUser user) {
        return getContactIcon(user);
    }

    /*
     * The names some callers use for getPlaybackIcon and getIconForType.
     */
    public static Drawable getDefaultAvatar(boolean playing) {
        return getPlaybackIcon(playing);
    }

    public static Drawable getPlayPauseIcon(boolean playing) {
        return getPlaybackIcon(playing);
    }

    public static int notificationData(int messageType) {
        return getIconForType(messageType);
    }
}
