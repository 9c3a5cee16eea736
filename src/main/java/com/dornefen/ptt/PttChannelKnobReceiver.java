/*
 * Listens for the knob actions in knobActions, reads the integer frequencyNum extra and posts it
 * as a KnobEvent on the default EventBus. Nothing is received until register is called with a
 * context, since the filters are added at runtime.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.attachment.LogFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcast event receiver for device events, like "rotating channel knob",
 * 
 * Will post a KnobEvent with the selected frequency.
 * 
 *
 */
public class PttChannelKnobReceiver extends BroadcastReceiver
{
	/**
	 * Event carrying the selected frequency.
	 */
	public class KnobEvent
    {
    	public int frequency;
    	
    	public KnobEvent(int frequency)
    	{
    		this.frequency = frequency;
    	}
    }

	
	/**
	 * register adds one filter per entry, so a new knob action only needs to be appended here.
	 */
	public String knobActions[] = { 
        "com.dfl.knob",
};



    public void register(final Context appContext)
    {
        for (String action : knobActions)
        {
            appContext.registerReceiver(this, new IntentFilter(action));
        }
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		LogFile.logInfo("PttChannelKnobReceiver", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));

        // Intents with no action post nothing.
        if (action == null)
		{
			return;
		}

		// With no extras nothing is posted; extras lacking frequencyNum give getInt's default of
		// 0, so a KnobEvent with frequency 0 is still posted.
		Bundle extras = intent.getExtras();
		if (extras != null)
        {
           int frequency = extras.getInt("frequencyNum");
           
           EventBus.getDefault().post(new KnobEvent(frequency));
        }
	}
}
