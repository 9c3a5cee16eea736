package app.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.attachment.AppLog;
import b.f.a.b.g.f.w2;
import b.f.a.b.g.f.x2;
import b.f.a.b.g.f.y2;
import b.i.a.q.a;
import b.i.a.q.b_2;

import com.dornefen.ptt.PttpLogHandler;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.io.File;
import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class PttUtils {

    /**
     * Attaches at most one listener kind, taken from the first matching type in this order. An
     * item matching none leaves the view untouched.
     */
    public static <Item extends b.i.a.l_2> void bindListeners(final b.i.a.q.c<Item> item, final RecyclerView.a0 holder, View view) {
        if(item instanceof a) {
            view.setOnClickListener(new b.i.a.s.f_2(holder, item));
        }
        else if(item instanceof b.i.a.q.d_2) {
            view.setOnLongClickListener(new b.i.a.s.g_2(holder, item));
        }
        else if(item instanceof b.i.a.q.k_2) {
            view.setOnTouchListener(new b.i.a.s.h_2(holder, item));
        }
        else if(item instanceof b_2) {
            ((b_2) item).c(view, holder);
        }
    }

    public static String getImagesDir(Context context) {
        return getMediaDir("PTT Images", context).getAbsolutePath();
    }

    /**
     * Builds <external files dir>/Media/<dirName> and creates each missing level on the way. For
     * example, "PTT Images" gives .../Media/PTT Images.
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

    /**
     * Check whether the external storage (SDCard or emulated) is mounted.
     * @return true is external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static String getNativeString(NativeProxy proxy) {
        // A null proxy is passed on as pointer 0.
        return PttpModuleJNI.pttp_get_string(NativeProxy.getCPtr(proxy));
    }

    public static void setLogHandler(PttpLogHandler functionPointer) {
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

        // Uses the application context so the toast does not depend on the caller's lifetime.
        Toast toast = Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_LONG);
        View v = toast.getView();
        // getView() returns null for text toasts on newer Android versions, and then the toast
        // shows with default styling.
        if (v != null) {
            v.setBackgroundDrawable(e.h.e.a.c(context, R.drawable.design_snackbar_background));
            v.setBackgroundColor(Color.DKGRAY);

            TextView textView = (TextView) v.findViewById(android.R.id.message);
            textView.setTextColor(Color.WHITE);
        }

        toast.show();
    }

    /**
     * Listings already of type x2 or y2 are returned as they are, so they are never wrapped twice.
     * Otherwise y2 is chosen for Serializable input and x2 for the rest.
     */
    public static <T> w2<T> ensureSerializable(w2<T> listing) {
        if (listing instanceof x2 || listing instanceof y2) {
            return listing;
        }
        return listing instanceof Serializable
                ? new y2<T>(listing)
                : new x2<T>(listing);
    }

    public static boolean equalsNullSafe(@NullableDecl Object first, @NullableDecl Object second) {
        // True for two nulls or the same reference. A null first with a non-null second is false.
        return first == second || first != null && first.equals(second);
    }

    /**
     * A null errorMessage becomes the exception text "null".
     */
    public static void checkState(boolean expression, @NullableDecl Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
