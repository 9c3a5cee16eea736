package app;

import android.app.Activity;

import app.audio.PttUtils;

/**
 * The name ContactFragment uses for PttUtils.showToast.
 */
public final class Notifier {
    public static void showMessage(Activity activity, int messageId) {
        PttUtils.showToast(activity, messageId);
    }
}
