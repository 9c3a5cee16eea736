/*
 * Drives the LEDs by writing 0 or 1 to sysfs files for green and red, writing both files for each
 * handled state so that at most one colour is lit. Red, green and off pass codes 1, 2 and 3
 * through LedMode.resolve. Updates are reported as auto-downloaded and auto-installed.
 */
package app.hardware;

import android.util.Log;

import app.attachment.AppLog;

import app.hardware.LedMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class SysfsLedInstaller extends DornefenInstaller {
    private final String GREEN = "/sys/class/led/green";
    private final String RED = "/sys/class/led/red";
    private final String TAG_TEXT = "T522A";
    public final InstallerBase.UpdateSettings settings = new InstallerBase.UpdateSettings(true, true);

    @Override // app.hardware.InstallerBase
    public InstallerBase.UpdateSettings getSettings() {
        return this.settings;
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
        int resolve = LedMode.resolve(code);
        // Results other than 0, 1 and 2 write nothing and leave the LEDs as they were.
        if (resolve == 0) {
            writeSysfs(this.GREEN, 0);
            writeSysfs(this.RED, 0);
        } else if (resolve == 1) {
            writeSysfs(this.GREEN, 0);
            writeSysfs(this.RED, 1);
        } else if (resolve == 2) {
            writeSysfs(this.GREEN, 1);
            writeSysfs(this.RED, 0);
        }
    }

    /**
     * A missing file is skipped without notice, so on hardware without these paths the LED calls
     * do nothing. Write errors are logged under T522A and not rethrown.
     */
    public final void writeSysfs(String path, int value) {
        try {
            File file = new File(path);
            if (file.exists()) {
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(String.valueOf(value));
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (IOException e) {
            AppLog.log(Log.ERROR, this.TAG_TEXT, "writeFile:e:", e);
        }
    }
}
