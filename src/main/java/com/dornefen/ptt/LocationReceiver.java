package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the change of the device's location providers and posts a LocationEvent, on which
 * PTTService starts its location updates again.
 */
public final class LocationReceiver extends BroadcastReceiver
{

    public static final class LocationEvent
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogFile.logInfo("LocationReceiver", "Received location event: " + (intent != null ? intent.getAction() : null));

        EventBus.getDefault().post(new LocationEvent());
    }
}
