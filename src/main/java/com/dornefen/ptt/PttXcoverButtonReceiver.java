/*
 * Decodes the single hard-key report broadcast into either press and release events for the shared
 * PTT button or an SOS event. registerReceiver subscribes this instance to that action only.
 * onReceive reads the key code and report type extras and posts to the default EventBus.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.LogFile;
import app.audio.ButtonRegistry;
import app.audio.PttButton;
import app.audio.PttPreferences;

import org.greenrobot.eventbus.EventBus;

public final class PttXcoverButtonReceiver extends BroadcastReceiver {

    public final void registerReceiver(Context appContext) {
        appContext.registerReceiver(this, new IntentFilter("com.samsung.android.knox.intent.action.HARD_KEY_REPORT"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent returns silently, without even logging.
        if (context != null) {
            if (intent != null) {
                String message = String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, intent.getAction(), intent.toString());
                LogFile.logInfo("PttXcoverButtonReceiver", message);
                if ("com.samsung.android.knox.intent.action.HARD_KEY_REPORT".equals(intent.getAction())) {
                    // Key code 1079 raises the SOS event, 1015 drives the PTT button
                    int keyCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 0);
                    // A missing key code reads as 0 and, like any code other than the two handled,
                    // is ignored.
                    if (keyCode != 1015) {
                        if (keyCode == 1079) {
                            // SOS is posted only for report type 1; other report types for this
                            // key are dropped.
                            if (1 == intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", 0)) {
                                EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
                            }
                        }
                    } else {
                        PttButton pttButton = ButtonRegistry.getDefaultButton();

                        pttButton.singlePressMode = PttPreferences.getInstance(context).getPttSinglePress();

                        // Report type 1 gives a press; every other value, including a missing
                        // extra read as 0, gives a release.
                        if (1 == intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", 0)) {
                            EventBus.getDefault().post(new PttButton.DownEvent(pttButton));
                        } else {
                            EventBus.getDefault().post(new PttButton.UpEvent(pttButton));
                        }

                    }
                }
            }

        }
    }
}
