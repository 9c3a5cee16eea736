package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attachment.LogFile;

/**
 * Started by UpdateReceiver once the app has been replaced by an update: it opens PTTActivity
 * again, so the new version is running.
 */
public final class RelaunchAppReceiver extends BroadcastReceiver {
    public final String logTag;

    {
        logTag = RelaunchAppReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFile.logInfo(logTag, "relaunching app after update");
        Intent startIntent = new Intent(context, PTTActivity.class);
        // Needed because this starts an activity from a non-activity context.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}
