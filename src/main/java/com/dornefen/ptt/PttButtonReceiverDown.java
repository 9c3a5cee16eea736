/*
 * Turns each registered vendor PTT-down broadcast into a DownEvent on the default EventBus. The
 * event is for ButtonRegistry's selected button, with single-press mode refreshed from preferences
 * on every broadcast. The intent only feeds the log line, so all down actions behave the same.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.audio.PttPreferences;
import app.audio.PttButton;
import app.audio.ButtonRegistry;
import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcast event receiver for "pressed" PTT-ish buttons
 * 
 */
public class PttButtonReceiverDown extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        LogFile.logInfo("PttButtonReceiverDown", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));

        PttButton pttDown = ButtonRegistry.getSelectedButton();
        pttDown.singlePressMode = PttPreferences.getInstance(context).getPttSinglePress();
        EventBus.getDefault().post(new PttButton.DownEvent(pttDown));
    }
}
