/*
 * On the device shutdown broadcast, posts a ShutdownEvent on the default EventBus and then passes
 * the same context and intent to a new MDMReceiver. Nothing arrives until register has been
 * called, because the filter is added at runtime rather than declared.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.attachment.LogFile;

import com.dornefen.ptt.mdm.MDMReceiver;

import org.greenrobot.eventbus.EventBus;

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

        EventBus.getDefault().post(new ShutdownEvent());
        new MDMReceiver().onReceive(context, intent);
    }
}
