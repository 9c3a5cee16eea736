/*
 * Default device integration, used for unrecognised models and as the type every installer is
 * handled as. It holds the context given to setContext and reports updates as neither
 * auto-downloaded nor auto-installed. It installs an APK through the system package viewer and
 * leaves every LED, log and lifecycle hook empty, so subclasses override only what their hardware
 * supports.
 */
package app.hardware;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallerBase {
    /**
     * Null until setContext runs. installApk and the subclasses' broadcasts use it, so setContext
     * must be called first.
     */
    public Context mContext;
    public final UpdateSettings settings = new UpdateSettings(false, false);

    public static final class UpdateSettings {
        public boolean autoDownload;
        public boolean autoInstall;

        public UpdateSettings(boolean autoDownload, boolean autoInstall) {
            this.autoDownload = autoDownload;
            this.autoInstall = autoInstall;
        }

        public final boolean isAutoDownload() {
            return this.autoDownload;
        }

        public final boolean isAutoInstall() {
            return this.autoInstall;
        }

        /**
         * The defaults give "OTAUpdateSettings { isAutoDownload: false, isAutoInstall: false }".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("OTAUpdateSettings { isAutoDownload: ");
            sb.append(this.autoDownload);
            sb.append(", isAutoInstall: ");
            sb.append(this.autoInstall);
            sb.append(" }");
            return sb.toString();
        }
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public UpdateSettings getSettings() {
        return this.settings;
    }

    public void installApk(String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start from a context that is not an Activity, such as a
        // service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mContext.startActivity(intent);
    }

    public boolean isLedEnabled() {
        return false;
    }

    public void onStart() {
    }

    /**
     * Tears the device integration down as the service ends. The installers keep their teardown
     * in onStart: the sub-display clears its rows and unregisters, the notification LED goes off.
     */
    public void stop() {
        onStart();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setLedGreen() {
    }

    public void setLedOff() {
    }

    public void setLedRed() {
    }

    public void logInfo(String text) {
    }

    public void logWarning(String text) {
    }
}
