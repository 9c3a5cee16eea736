/*
 * Device integration whose setContext runs the shared native-settings setup, then sets the PTT
 * preference timeout to 30 and reads the app's package info. Updates are reported as
 * auto-downloaded and auto-installed, and installation hands the APK to the system package viewer.
 * The LEDs are driven by broadcast intents: red, green and off pass codes 1, 2 and 3 through
 * LedMode.resolve.
 */
package app.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import app.attachment.AppLog;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;

import app.hardware.LedMode;

import java.io.File;

public final class BroadcastInstaller extends DornefenInstaller {
    /**
     * InstallerBase has a field of the same name holding (false, false). Fields hide rather than
     * override, so getSettings is overridden to return this one.
     */
    public final InstallerBase.UpdateSettings settings = new InstallerBase.UpdateSettings(true, true);

    @Override // app.hardware.InstallerBase
    public InstallerBase.UpdateSettings getSettings() {
        return this.settings;
    }

    @Override // app.hardware.InstallerBase
    public void installApk(String path) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A failure, such as no activity handling the intent, is logged under T199 and not
            // rethrown, so the caller gets no signal that the install did not start.
            getMContext().startActivity(intent);
        } catch (Exception e) {
            AppLog.log(Log.ERROR, "T199", "Error while updating the app", e);
        }
    }

    @Override // app.hardware.DornefenInstaller, app.hardware.InstallerBase
    public void setContext(Context context) {
        super.setContext(context);
        DornefenPushToTalk instance = DornefenPushToTalk.instance;
        PTTService pttService = instance.getPttService();
        if (pttService != null) {
            pttService.getPreferences().setTimeout(30);
        }
        Context applicationContext = context.getApplicationContext();
        String packageName = applicationContext.getPackageName();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // sneakyThrow never returns. The throw keyword tells the compiler that this branch
            // ends, so applicationInfo counts as assigned below.
            throw sneakyThrow(e);
        }
        // The system app flag is read but not used
        int systemFlag = applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
    }

    @Override // app.hardware.InstallerBase
    public void setLedGreen() {
        setLed(2);
    }

    @Override // app.hardware.InstallerBase
    public void setLedOff() {
        setLed(3);
    }

    @Override // app.hardware.InstallerBase
    public void setLedRed() {
        setLed(1);
    }

    public final void setLed(int code) {
        Intent intent = new Intent();
        int resolve = LedMode.resolve(code);
        // Only resolved values 0, 1 and 2 send anything. 0 sends both off actions in turn on the
        // one reused intent; 1 and 2 each send only the on action for their colour.
        if (resolve == 0) {
            intent.setAction("com.dfl.greenled.off");
            getMContext().sendBroadcast(intent);
            intent.setAction("com.dfl.redled.off");
            getMContext().sendBroadcast(intent);
        } else if (resolve == 1) {
            intent.setAction("com.dfl.redled.on");
            getMContext().sendBroadcast(intent);
        } else if (resolve == 2) {
            intent.setAction("com.dfl.greenled.on");
            getMContext().sendBroadcast(intent);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing checks it and the checked exception is
        // thrown unchanged.
        throw (T) thrown;
    }
}
