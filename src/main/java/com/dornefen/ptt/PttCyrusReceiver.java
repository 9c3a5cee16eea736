/*
 * Translates a key broadcast into press and release events for the default PTT button. onReceive
 * checks that the intent names an explicit component and carries a KeyEvent. It then refreshes the
 * button's single-press setting from preferences and posts DownEvent or UpEvent on the default
 * EventBus.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.attachment.LogFile;
import app.audio.ButtonRegistry;
import app.audio.PttButton;
import app.audio.PttPreferences;

import org.greenrobot.eventbus.EventBus;

public class PttCyrusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogFile.logInfo("PttCyrusReceiver",
                String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));
        // Broadcasts without an explicit component are logged and dropped.
        if (intent.getComponent() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        KeyEvent keyEvent = (KeyEvent) bundle.get("android.intent.extra.KEY_EVENT");
        if (keyEvent == null) {
            return;
        }

        PttButton pttButton = ButtonRegistry.getDefaultButton();
        // Re-read on every broadcast so a changed preference applies to the next press without a
        // restart.
        pttButton.singlePressMode = PttPreferences.getInstance(context).getPttSinglePress();

        // Any key action other than ACTION_DOWN, such as ACTION_UP, counts as a release.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new PttButton.DownEvent(pttButton));
        } else {
            EventBus.getDefault().post(new PttButton.UpEvent(pttButton));
        }
    }
}
