package app.hardware;

import android.content.Context;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;

/**
 * super.setContext runs LedNotifier's setup first, and then the same two native PTT settings as in
 * DornefenInstaller are switched off. isLedEnabled always returns true.
 */
public final class DornefenSettingsInstaller extends LedNotifier {
    public final boolean ledEnabled;

    public DornefenSettingsInstaller() {
        this.ledEnabled = true;
    }

    @Override // app.hardware.InstallerBase
    public boolean isLedEnabled() {
        return this.ledEnabled;
    }

    @Override // app.hardware.InstallerBase
    public void setContext(Context context) {
        super.setContext(context);
        DornefenPushToTalk instance = DornefenPushToTalk.instance;
        PTTService pttService = instance.getPttService();
        if (pttService != null) {
            // Switch off the native PTT settings 93 and 71 on this hardware
            PttpSettings pttpSettings = pttService.getPttpSettings();
            PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, 93, false);
            PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, 71, false);
        }
    }
}
