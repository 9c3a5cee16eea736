/*
 * Listens for a single replay-key action and republishes it as a data-free ReplayButtonEvent on
 * the default EventBus, after logging the device model and intent. Callers register it through
 * registerReceivers with a context.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

public final class PttReplayButtonReceiver extends BroadcastReceiver {
    public static final class ReplayButtonEvent {

    }

    public final String[] actionNames;

    public PttReplayButtonReceiver() {
        this.actionNames = new String[]{
                "com.talkpod.b2.down"
        };
    }

    /**
     * Builds one IntentFilter per action string; with one entry this makes a single registration.
     */
    public final void registerReceivers(Context appContext) {
        String[] actions = actionNames;
        int index = 0;

        for (int count = actions.length; index < count; ++index) {
            String action = actions[index];
            appContext.registerReceiver(this, new IntentFilter(action));
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] formatArgs = new Object[3];
        formatArgs[0] = Build.MODEL;
        // The null checks keep logging from throwing. The event is posted for any intent, null or
        // not, since the action is never compared.
        formatArgs[1] = intent != null ? intent.getAction() : null;
        formatArgs[2] = String.valueOf(intent);
        String message = String.format("onReceive model: %s  action: %s intent: %s", formatArgs);
        LogFile.logInfo("PttReplayButtonReceiver", message);
        EventBus.getDefault().post(new ReplayButtonEvent());
    }
}
