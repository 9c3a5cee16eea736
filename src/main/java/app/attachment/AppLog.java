package app.attachment;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Lines below logLevel are dropped. The others go to logcat, to the log file
 * opened by init, and to the sink when one is set.
 */
public class AppLog {
    /**
     * Receives every line that passes the level, e.g. DiagnosticsLogger.
     */
    public interface LogListener {
        void logEvent(int priority, String tag, String text);
    }

    /**
     * Lowest priority that is logged (Log.VERBOSE 2 .. Log.ASSERT 7).
     */
    public static int logLevel = Log.VERBOSE;
    public static LogListener sink;
    private static PrintWriter file;

    /**
     * Starts a new "ptt.log" for this run of the app, in the app's external files dir, or in its
     * internal one when there is no external storage. Once the file is open, later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (file != null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            file = new PrintWriter(new FileWriter(new File(dir, "ptt.log"), false), true);
        } catch (IOException e) {
            Log.w("AppLog", "init: cannot open the log file in " + dir, e);
        }
    }

    public static void log(int priority, String tag, String msg, Throwable tr) {
        if (priority < logLevel) {
            return;
        }
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        synchronized (AppLog.class) {
            if (file != null) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                file.println(time + " " + "VDIWEA".charAt(Math.min(priority, 7) - 2) + "/" + tag + ": " + text);
            }
        }
        LogListener listener = sink;
        if (listener != null) {
            listener.logEvent(priority, tag, text);
        }
    }

    public static void logVerbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void logWarn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void logError(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    /*
     * The short names and logWarning/logException are the same calls under the names some
     * callers use.
     */
    public static void verbose(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void logException(String tag, Throwable tr, String msg) {
        log(Log.ERROR, tag, msg, tr);
    }
}
