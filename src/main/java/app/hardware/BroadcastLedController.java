/*
 * Drives the LEDs with broadcast intents, the same way BroadcastInstaller does: red, green and off
 * pass codes 1, 2 and 3 through LedMode.resolve. Context setup, update settings and APK install
 * are inherited unchanged.
 */
package app.hardware;

import android.content.Intent;

import app.hardware.LedMode;

public final class BroadcastLedController extends DornefenInstaller {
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
        // Result 0 switches both colours off with two broadcasts.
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
}
