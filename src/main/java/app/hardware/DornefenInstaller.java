/*
 * Base for several device integrations. It reports the LED as enabled, and its setContext stores
 * the context first and then switches off two native PTT settings through the service's settings
 * object.
 */
package app.hardware;

import android.content.Context;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;

public class DornefenInstaller extends InstallerBase {
    public final boolean ledEnabled;

    public DornefenInstaller() {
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
        // When the service does not exist yet the native settings are left as they are, but the
        // context is still stored.
        if (pttService != null) {
            // Switch off the native PTT settings 93 and 71 on this hardware
            PttpSettings pttpSettings = pttService.getPttpSettings();
            PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, 93, false);
            PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, 71, false);
        }
    }
}
