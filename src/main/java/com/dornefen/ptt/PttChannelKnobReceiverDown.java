/*
 * Turns any of several channel-down hardware broadcasts into a ChannelDownEvent on the default
 * EventBus. register adds one filter per entry in channelActions to the given context. Before
 * posting, it asks InstallerSelector for the device installer so that one action can be dropped on
 * devices handled by SysfsLedInstaller.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.hardware.InstallerBase;
import app.hardware.InstallerSelector;
import app.hardware.SysfsLedInstaller;
import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcast event receiver for device events, like "pressed PttNav",
 * 
 * Will post a ChannelDownEvent.
 * 
 *
 */
public class PttChannelKnobReceiverDown extends BroadcastReceiver
{
	public static class ChannelDownEvent
    {
    }
	
	/**
	 * register adds one filter per entry, so appending an action here is all that is needed to
	 * listen for it.
	 */
	public String channelActions[] = { 
            "com.ruggear.intent.action.PTT.CHANNEL.next",
            "unipro.hotkey.vb.down",
            "android.intent.action.pttDown.down",
            "com.android.extKey.two.down",
            "android.intent.action.CHANNELDOWN.down",
            "com.android.action.KEYCODE_FORWARD_NEW",
            "android.intent.action.CHANNELDOWN",
            "com.ainawireless.intent.action.BTN2_DOWN"

};

    public void register(final Context appContext)
    {
        for (String action : channelActions)
        {
            appContext.registerReceiver(this, new IntentFilter(action));
        }
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		LogFile.logInfo("PttChannelKnobReceiverDown", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));

        // Intents with no action are dropped before any installer lookup.
        if (action == null)
		{
			return;
		}

        // A new selector is built on every broadcast, and its installer is given the selector's
        // context before the type check below.
        InstallerSelector installer = new InstallerSelector(context);
		installer.installer.setContext(installer.context);
        InstallerBase device = installer.installer;
		// Only this action is filtered: on a SysfsLedInstaller device it returns without posting,
		// while any other action, or any other device, posts the event.
		if (action.equals("com.android.extKey.two.down"))
		{
			/*
			 *  This action is ignored on SysfsLedInstaller devices.
			 */
            if (device instanceof SysfsLedInstaller)
            {
                return;
            }
		}
		EventBus.getDefault().post(new ChannelDownEvent());
	}
}
