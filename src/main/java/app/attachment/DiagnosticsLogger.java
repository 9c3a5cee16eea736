/*
 * Feeds device diagnostics to Firebase Crashlytics and Analytics, with every Firebase call gated
 * on ScreenSizeHelper.isEnabled(). init records the start time and obtains the analytics instance
 * that setCrashKey, setCrashUserId and logEvent use, so init must run first. logDeviceStatus
 * snapshots screen, foreground, uptime, memory, cell signal and WiFi state as custom keys. The
 * shared instance also serves as an AppLog listener that forwards each log line.
 */
package app.attachment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import app.util.ScreenSizeHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.List;

public class DiagnosticsLogger implements AppLog.LogListener {
    public long startTime = 0;
    public static FirebaseAnalytics analytics = null;
    /**
     * Shared instance whose startTime anchors the uptime shown by logDeviceStatus.
     */
    public static DiagnosticsLogger instance = new DiagnosticsLogger();



    /**
     * Integer division picks the unit, then the value is shown with two decimals: 512 gives 512 B,
     * 1536 gives 1.50 kB, 5,242,880 gives 5.00 MB. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return String.format("%d B", bytes);
        }

        if (bytes / 1024 < 1024) {
            return String.format("%.2f kB", bytes / 1024.0);
        }

        if (bytes / 1024 / 1024 < 1024) {
            return String.format("%.2f MB", bytes / 1024.0 / 1024.0);
        }

        return String.format("%.2f GB", bytes / 1024.0 / 1024.0 / 1024.0);
    }

    public static void logDeviceStatus(Context context) {
        if (!ScreenSizeHelper.isEnabled()) {
            return;
        }

        boolean isScreenOn = ScreenSizeHelper.isScreenOn(context);
        setCrashKey("Screen ON", String.valueOf(isScreenOn));

        boolean isForeground = ScreenSizeHelper.isForeground(context);
        setCrashKey("Foreground", String.valueOf(isForeground));

        long currTime = Calendar.getInstance().getTimeInMillis();
        // Elapsed seconds since init, split into hours, minutes and seconds: 3725 gives 01:02:05.
        long uptime = (currTime - instance.startTime) / 1000;
        long hh = uptime / 3600;
        long mm = (uptime % 3600) / 60;
        long ss = uptime % 60;
        String strUptime = String.format("%02d:%02d:%02d", hh, mm, ss);
        setCrashKey("Uptime", strUptime);

        String strFreeConstraintMem = DiagnosticsLogger.formatBytes(Runtime.getRuntime().freeMemory());
        setCrashKey("Free Memory", strFreeConstraintMem);

        // totalMemory is the whole heap currently reserved by the VM; less its free part, what is used.
        String strUsedConstraintMem = DiagnosticsLogger.formatBytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        setCrashKey("Used Memory", strUsedConstraintMem);

        // maxMemory is the upper limit the Java heap may grow to.
        String strMaxConstraintMem = DiagnosticsLogger.formatBytes(Runtime.getRuntime().maxMemory());
        setCrashKey("Heap Size", strMaxConstraintMem);

        // These figures come from Debug and cover native allocations, separate from the Java heap
        // above.
        String strUsedMem = DiagnosticsLogger.formatBytes(Debug.getNativeHeapAllocatedSize());
        setCrashKey("NDK Used Memory", strUsedMem);

        String strFreeMem = DiagnosticsLogger.formatBytes(Debug.getNativeHeapFreeSize());
        setCrashKey("NDK Free Memory", strFreeMem);

        String strMaxMem = DiagnosticsLogger.formatBytes(Debug.getNativeHeapSize());
        setCrashKey("NDK Heap Size", strMaxMem);

        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            // Every recognized cell overwrites the same key, so the last one in the list wins;
            // levels run from 0 to 4.
            for( CellInfo cellInfo : cellInfoList ) {
                if (cellInfo instanceof CellInfoGsm) {
                    int level = ((CellInfoGsm)cellInfo).getCellSignalStrength().getLevel();
                    setCrashKey("Signal level", String.valueOf(level));
                } else if (cellInfo instanceof CellInfoCdma) {
                    int level = ((CellInfoCdma)cellInfo).getCellSignalStrength().getLevel();
                    setCrashKey("Signal level", String.valueOf(level));
                } else if (cellInfo instanceof CellInfoLte) {
                    int level = ((CellInfoLte)cellInfo).getCellSignalStrength().getLevel();
                    setCrashKey("Signal level", String.valueOf(level));
                } else {
                    // An unknown cell type ends the loop; the catch swallows this and any other
                    // failure, so the WiFi check still runs.
                    throw new Exception("Unknown type of cell signal!");
                }
            }
        } catch (Exception ex) {
        }

        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            boolean enabled = wifiManager.isWifiEnabled();
            setCrashKey("WiFi enabled", String.valueOf(enabled));
        } catch (Exception ex) {
        }
    }

    public static void setCrashKey(String key, String value) {
        if (ScreenSizeHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            // Mirror the key as an analytics user property
            analytics.setUserProperty(key, value);
        }
    }

    /**
     * Records one diagnostics key, e.g. the wanted bearer; the same as setCrashKey.
     */
    public static void record(String key, String value) {
        setCrashKey(key, value);
    }

    public static void setUserId(String userId) {
        setCrashUserId(userId);
    }

    public static void setCrashUserId(String userId) {
        if (ScreenSizeHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
            analytics.setUserId(userId);
        }
    }

    public static void init(Context context) {
        // The start time is recorded even when collection is disabled.
        instance.startTime =  Calendar.getInstance().getTimeInMillis();

        if (ScreenSizeHelper.isEnabled()) {
            // Collection is switched on explicitly, and only when enabled.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    @Override
    public void logEvent(int priority, String tag, String text) {
        if (ScreenSizeHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().log(text);
            // The tag becomes the bundle key with the text as its value, plus the priority, and is
            // sent as a SELECT_CONTENT event; Crashlytics gets only the text.
            Bundle bundle = new Bundle();
            bundle.putString(tag, text);
            bundle.putInt("priority", priority);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }
}
