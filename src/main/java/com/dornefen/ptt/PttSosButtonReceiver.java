/*
 * Collects emergency-key broadcasts from many device makers under one SosButtonEvent on the
 * default EventBus. registerReceivers subscribes this instance to each of the twelve action
 * strings. onReceive logs the model and intent, then posts the event without checking which action
 * arrived. The nested event types are plain markers, and SosButtonEvent is also posted by the
 * hard-key report receiver for its SOS key code.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

public final class PttSosButtonReceiver extends BroadcastReceiver {
    public final String[] sosActionNames;

    public PttSosButtonReceiver() {
        // Short-press and long-press variants appear as separate entries, yet both lead to the
        // same event.
        this.sosActionNames = new String[]{
                "cyrus.intent.action.SOS",

                "android.intent.action.SOS",

                "com.ruggear.intent.action.SOS",

                "android.intent.action.kirisun.emergency.shortpress",

                "android.intent.action.kirisun.emergency.longpress",

                "android.intent.action.BSOS.down",

                "android.intent.action.FUNC.down",

                "android.intent.action.SOS.down",

                "com.runbo.sos.key.down",

                "com.android.SOS_KEY_DOWN",

                "com.sonim.intent.action.SOS_KEY_DOWN",

                "com.ainawireless.intent.action.EMERG_DOWN",
        };
    }

    public final void registerReceivers(Context appContext) {
        String[] actions = sosActionNames;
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
        // Null-safe formatting, so a null intent is logged as "null" rather than failing; the
        // event is still posted afterwards.
        formatArgs[1] = intent != null ? intent.getAction() : null;
        formatArgs[2] = String.valueOf(intent);
        String message = String.format("onReceive model: %s  action: %s intent: %s", formatArgs);
        LogFile.logInfo("PttSosButtonReceiver", message);
        EventBus.getDefault().post(new SosButtonEvent());
    }

    public static final class SosButtonEvent {
    }

    public static final class SosButtonSecondaryEvent {
    }
}
