/*
 * Home-screen widget provider that logs each broadcast it receives and, on update, applies a fresh
 * RemoteViews from the widget layout to every widget id it is given.
 */
package com.dornefen.ptt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.attachment.LogFile;

import com.goptt.ptt.R;

public class PTTAppWidgetProvider extends AppWidgetProvider
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		LogFile.logDebug("PTTAppWidgetProvider", "Received: " + intent);
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		final int N = appWidgetIds.length;
		
		for (int k = 0; k < N; ++k)
		{
			int appWidgetId = appWidgetIds[k];
			// Each id gets its own RemoteViews object; nothing specific to a widget is set on it
			// here.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
