/*
 * Static helpers: media folders under the app's external files directory, styled toasts, thin
 * forwards to PttpModuleJNI, and small null and state checks. The class holds no fields.
 */
package app.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.attachment.AppLog;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.listeners.EventHook;
import com.mikepenz.fastadapter.utils.EventHookUtil;

import com.dornefen.ptt.PttpLogHandler;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.io.File;
import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import androidx.core.content.ContextCompat;

public class PttUtils {

    public static <Item extends IItem> void bindListeners(final EventHook<Item> item, final RecyclerView.ViewHolder holder, View view) {
        EventHookUtil.attachToView(item, holder, view);
    }

    public static String getImagesDir(Context context) {
        return getMediaDir("PTT Images", context).getAbsolutePath();
    }

    public static String getImageDir(Context context) {
        return getImagesDir(context);
    }

    /**
     * Builds external-files-dir/Media/dirName, creating each missing level in turn; for example
     * getRecordingsDir returns a path ending in Media/PTT Recordings.
     */
    public static File getMediaDir(String dirName, Context context) {
        File dir = context.getExternalFilesDir(null);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(dir, "Media");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(dir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static String getRecordingsDir(Context context) {
        return getMediaDir("PTT Recordings", context).getAbsolutePath();
    }

    public static String getVideosDir(Context context) {
        return getMediaDir("PTT Videos", context).getAbsolutePath();
    }

    public static String getVideoDir(Context context) {
        return getVideosDir(context);
    }

    /**
     * Check whether the external storage (SDCard or emulated) is mounted.
     * @return true is external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static String getNativeString(NativeProxy proxy) {
        // A null proxy is passed as pointer 0.
        return PttpModuleJNI.pttp_get_string(NativeProxy.getCPtr(proxy));
    }

    public static void setLogHandler(PttpLogHandler functionPointer) {
        // Both the raw pointer and the Java handler object are passed to the native call.
        PttpModuleJNI.pttp_set_log_handler(PttpLogHandler.getCPtr(functionPointer), functionPointer);
    }

    public static void setNumCores(long numCores) {
        PttpModuleJNI.pttp_set_num_cores(numCores);
    }

    public static void setTemporaryFolder(String path) {
        PttpModuleJNI.pttp_set_temporary_folder(path);
    }

    static public void showToast(Context context, int messageID) {
        showToastText(context, context.getString(messageID));
    }

    static public void showToastText(Context context, String toastText) {
        AppLog.logDebug("CustomToast", "Show toast with text: " + toastText);

        // The toast is built from the application context, while the background drawable comes
        // from the given context; getView can return null, and then the toast keeps its default
        // look.
        Toast toast = Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_LONG);
        View v = toast.getView();
        if (v != null) {
            v.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.design_snackbar_background));
            // Applied after the drawable, this solid dark gray replaces it as the background.
            v.setBackgroundColor(Color.DKGRAY);

            TextView textView = v.findViewById(android.R.id.message);
            // White text stays readable on the dark gray background.
            textView.setTextColor(Color.WHITE);
        }

        toast.show();
    }

    /**
     * Listings already memoized are returned as they are, so they are never wrapped twice.
     * Otherwise Serializable input gets a serializable memoizer and the rest a plain one.
     */
    public static <T> Supplier<T> ensureSerializable(Supplier<T> listing) {
        // The first get on the returned supplier calls listing once, and later calls return the
        // cached value.
        return Suppliers.memoize(listing);
    }

    public static boolean equalsNullSafe(@NullableDecl Object first, @NullableDecl Object second) {
        // True when both are the same reference, both null, or first equals second; a null first
        // with a non-null second gives false.
        return first == second || first != null && first.equals(second);
    }

    public static void checkState(boolean expression, @NullableDecl Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
