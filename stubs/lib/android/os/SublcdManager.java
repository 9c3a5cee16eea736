package android.os;

import android.content.Context;

/**
 * Stand-in for android.os.SublcdManager, a device vendor's class for the small secondary display
 * (system service "sublcd"). It exists only on that vendor's devices; here there is no such
 * display, so nothing is drawn. Only the members the app calls.
 */
public class SublcdManager {

    public void registerEvent(Context context) {
    }

    public void unregisterEvent(Context context) {
    }

    public void clearArea(Context context, int x, int y, int width, int height, boolean refresh) {
    }

    public void hideStatus(Context context, boolean hide) {
    }

    public void drawText(Context context, int x, int y, int width, int height, int textSize, String text,
            int color, int align, int style) {
    }
}
