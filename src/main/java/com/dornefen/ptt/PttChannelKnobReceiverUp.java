/*
 * Turns a set of hardware channel-up broadcasts into one data-free ChannelKnobUpEvent on the
 * default EventBus. A caller builds one instance and calls registerReceivers with a context. From
 * then on, each matching broadcast is logged and republished, so subscribers cannot tell which
 * action fired.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

public class PttChannelKnobReceiverUp extends BroadcastReceiver {

    public static class ChannelKnobUpEvent {
    }

    public String[] actionNames = new String[]{
            "com.ruggear.intent.action.PTT.CHANNEL.prev",

            "unipro.hotkey.sos.down",

            "android.intent.action.pttUp.down",

            "com.android.extKey.one.down",

            "android.intent.action.CHANNELUP.down",

            "com.android.action.KEYCODE_BACKWARD",

            "android.intent.action.CHANNELUP",

            "com.ainawireless.intent.action.BTN1_DOWN",
    };

    /**
     * Registers this same instance once per entry in actionNames, each with its own single-action
     * filter.
     */
    public void registerReceivers(Context context) {
        for (String action : actionNames) {
            context.registerReceiver(this, new IntentFilter(action));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogFile.logInfo("PttChannelKnobReceiverUp",
                String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));
        // A null action is logged above but posts nothing; any non-null action posts, whichever
        // entry matched.
        if (action == null) {
            return;
        }
        EventBus.getDefault().post(new ChannelKnobUpEvent());
    }
}
