/*
 * Installs an APK by starting a fixed activity of another package, passing an install action and
 * the file path as string extras. Updates are reported as auto-downloaded and auto-installed.
 */
package app.hardware;

import android.content.ComponentName;
import android.content.Intent;

public final class SilentInstaller extends DornefenInstaller {
    /**
     * This field hides InstallerBase's settings field, so getSettings is overridden to return it.
     */
    public final InstallerBase.UpdateSettings settings = new InstallerBase.UpdateSettings(true, true);

    @Override // app.hardware.InstallerBase
    public InstallerBase.UpdateSettings getSettings() {
        return this.settings;
    }

    @Override // app.hardware.InstallerBase
    public void installApk(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.MAIN");
        intent.setComponent(new ComponentName("cc.unipro.silentinstaller", "cc.unipro.silentinstaller.Main"));
        intent.putExtra("cc.unipro.silentinstaller.action", "cc.unipro.silentinstaller.action.INSTALL");
        intent.putExtra("cc.unipro.silentinstaller.extra.FILE_PATH", path);
        getMContext().startActivity(intent);
    }
}
