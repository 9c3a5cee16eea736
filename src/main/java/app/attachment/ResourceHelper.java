package app.attachment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dornefen.ptt.DornefenPushToTalk;

/**
 * Texts picked by index from string arrays (engine states and reasons), durations as "mm:ss", and
 * drawables of the app.
 */
public class ResourceHelper {
    public final Resources resources;
    public static ResourceHelper instance;

    public ResourceHelper(Resources resources) {
        this.resources = resources;
    }

    /**
     * Keeps one helper; a call with other Resources replaces it.
     */
    public static synchronized ResourceHelper getInstance(Resources resources) {
        if (instance == null || instance.resources != resources) {
            instance = new ResourceHelper(resources);
        }
        return instance;
    }

    /**
     * Item index of the string array arrayRes, e.g. a call state reason.
     */
    public String getString(int arrayRes, int index) {
        return resources.getStringArray(arrayRes)[index];
    }

    /**
     * Item index of the string array arrayRes used as a format for arg.
     */
    public String getFormattedString(int arrayRes, int index, String arg) {
        return String.format(getString(arrayRes, index), arg);
    }

    /**
     * Milliseconds as minutes and seconds: 65000 gives "01:05", 3725000 gives "62:05".
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(DornefenPushToTalk.instance, resId);
    }

    /**
     * Same as getString(arrayRes, index).
     */
    public String getArrayString(int arrayRes, int index) {
        return getString(arrayRes, index);
    }
}
