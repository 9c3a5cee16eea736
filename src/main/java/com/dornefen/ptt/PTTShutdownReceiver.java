package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.attachment.LogFile;

import com.dornefen.ptt.mdm.MDMReceiver;

import m.a.a.c;

public final class PTTShutdownReceiver extends BroadcastReceiver
{

    public static final class ShutdownEvent
    {

    }

    public final void register(final Context appContext)
    {
        appContext.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogFile.logInfo("PTTShutdownReceiver", "Received SHUTDOWN event: " + (intent != null ? intent.getAction() : null));

        c.b().f(new ShutdownEvent());
        new MDMReceiver().onReceive(context, intent);
    }
}
