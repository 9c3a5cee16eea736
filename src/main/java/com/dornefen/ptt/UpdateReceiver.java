/*
 * On receiving an update broadcast, logs it and immediately fires a broadcast PendingIntent aimed
 * at RelaunchAppReceiver in the same package.
 */
package com.dornefen.ptt;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attachment.LogFile;

public final class UpdateReceiver extends BroadcastReceiver {
    public final String logTag;

    {
        logTag = UpdateReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFile.logInfo(logTag, "apk update received");
        Intent relaunch = new Intent(context, RelaunchAppReceiver.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, relaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // Prefixing the call with throw tells the compiler that control ends here; sneakyThrow
            // itself always throws.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
