package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;

import java.util.List;

/**
 * Device and app state: screen size class, screen on, app in front, and whether diagnostics are
 * on.
 */
public final class ScreenSizeHelper {
    /**
     * Screen size class (Configuration.SCREENLAYOUT_SIZE_*) from the last getScreenSize call.
     */
    public static int screenSize;
    /**
     * 3 once the location settings were resolved, 4 when they could not be.
     */
    public static int locationSettingsState;

    /**
     * Posted when the activity window gains or loses focus.
     */
    public static final class FocusChangedEvent {
        public final boolean focused;

        public FocusChangedEvent(boolean focused) {
            this.focused = focused;
        }
    }

    /**
     * Diagnostics (Crashlytics and Analytics) are on: the build carries the Firebase clients.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * True while this app's process is the one the user sees. A running foreground service alone
     * does not count.
     */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the screen size class, e.g. Configuration.SCREENLAYOUT_SIZE_LARGE (3), and keeps it
     * for isLargeScreen.
     */
    public static int getScreenSize(Context context) {
        screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize;
    }

    /**
     * Large and extra large screens (tablets), as measured by the last getScreenSize call.
     */
    public static boolean isLargeScreen() {
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Same as isForeground.
     */
    public static boolean isInForeground(Context context) {
        return isForeground(context);
    }

    public static void setLocationSettingsState(int state) {
        locationSettingsState = state;
    }

    /*
     * The names some callers use for the members above.
     */
    public static boolean isCrashReportingEnabled() {
        return isEnabled();
    }

    public static boolean isDiagnosticsEnabled() {
        return isEnabled();
    }

    public static boolean isAppForeground(Context context) {
        return isForeground(context);
    }

    public static boolean isLargeScreen(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Not a large screen, as measured by the last getScreenSize call.
     */
    public static boolean isPhone() {
        return !isLargeScreen();
    }
}
