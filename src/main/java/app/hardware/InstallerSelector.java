/*
 * Chooses the device integration once, at construction, from Build.MODEL. Model names must match
 * exactly, including case, and any other model, or none, gets the plain InstallerBase. setContext
 * is not called on the chosen installer here, so its context stays unset until a caller sets it.
 */
package app.hardware;

import android.content.Context;
import android.os.Build;

public final class InstallerSelector {
    public final Context context;
    public final InstallerBase installer;

    public InstallerSelector(Context context) {
        this.context = context;
        String model = Build.MODEL;
        InstallerBase selected;
        // A switch on a null String throws NullPointerException, so a missing model is handled
        // before the switch.
        if (model == null) {
            selected = new InstallerBase();
        } else {
            // Pick the platform specific installer by device model
            switch (model) {
                case "JIANXUN JX-600":
                    selected = new SilentInstaller();
                    break;
                case "TELO_TE390":
                case "TELO_TE390_G":
                    selected = new SublcdDisplay();
                    break;
                case "N50A":
                    selected = new DornefenSettingsInstaller();
                    break;
                case "N56A":
                case "N57A":
                case "N58A":
                case "N59A":
                    selected = new LedNotifier();
                    break;
                case "T520":
                case "T620":
                    selected = new BroadcastLedController();
                    break;
                case "T522A":
                case "tvh30_39t512":
                    selected = new SysfsLedInstaller();
                    break;
                case "SOTEN_XL01A":
                    selected = new BroadcastInstaller();
                    break;
                default:
                    selected = new InstallerBase();
                    break;
            }
        }
        this.installer = selected;
    }
}
