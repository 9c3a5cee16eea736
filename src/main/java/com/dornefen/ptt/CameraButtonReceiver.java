/*
 * Reacts to a camera-button broadcast by ending its delivery to other receivers and, when the app
 * is not already in the foreground, bringing up PTTActivity.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attachment.LogFile;
import app.util.ScreenSizeHelper;

/**
 * Broadcast event receiver for camera button
 * 
 */
public class CameraButtonReceiver extends BroadcastReceiver
{

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		LogFile.logDebug("CameraButtonReceiver", "onReceive");

		abortBroadcast();
		
		if (ScreenSizeHelper.isInForeground(context))
		{
			LogFile.logDebug("CameraButtonReceiver", "already in foreground");
		}
		else
		{
			Intent activityIntent = new Intent(context, PTTActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver Context rather
			// than from an Activity.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activityIntent);
		}
	}
}
