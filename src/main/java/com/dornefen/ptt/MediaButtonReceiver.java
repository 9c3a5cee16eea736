package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.audio.PttPreferences;
import app.audio.PttButton;
import app.audio.ButtonRegistry;
import app.attachment.LogFile;
import app.util.ScreenSizeHelper;
import app.core.keys.KeyHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow other users to do control our PTT via media buttons
 *
 */
public class MediaButtonReceiver extends BroadcastReceiver
{

	/**
	 * Manages all key handlers
	 */
	public final List<KeyHandler> keyHandlers = new ArrayList<>();

	/**
	 * @param code KeyEvent code
	 */
	public final void addHandler(int code)
	{
		KeyHandler handler = new KeyHandler(code);
		keyHandlers.add(handler);
	}

	public final void loadConfiguration()
	{
		try
		{
			PttPreferences prefs = PttPreferences.getInstance(DornefenPushToTalk.instance);
			keyHandlers.clear();

			// add shared floor handler
			int keyCode = prefs.getPttButtonKeyCode();
			PttButton sharedFloorButton = ButtonRegistry.getButton(keyCode);
			sharedFloorButton.singlePressMode = prefs.getPttSinglePress();
			addHandler(keyCode);

			// add whf side button handler
			keyCode = prefs.getWhfButton();
			PttButton whfButton = ButtonRegistry.getButton(keyCode);
			whfButton.singlePressMode = prefs.prefs.getInt("WHF_KeyMode", 0) != 0;
			addHandler(keyCode);

			// add bhs button handler
			keyCode = prefs.prefs.getInt("BHSButton", KeyEvent.KEYCODE_BUTTON_1);
			PttButton bhsButton = ButtonRegistry.getButton(keyCode);
			bhsButton.singlePressMode = false; // This button always uses regular PTT mode
			addHandler(keyCode);

		} catch (Exception e)
		{
			LogFile.logWarn("MediaButtonReceiver", "loadConfiguration error: " + e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			LogFile.logDebug("MediaButtonReceiver", "onReceive");

			if (ScreenSizeHelper.isInForeground(context) && ScreenSizeHelper.isScreenOn(context))
				return;

			loadConfiguration();

			boolean consumed = false;

			/*
			 * Trying to consume PTT, BHS, and WHF Button events.
			 */
			for (KeyHandler handler : keyHandlers)
			{
				if (handler.consume(keyEvent))
				{
					consumed = true;
					break;
				}
			}

			if (consumed)
			{
				LogFile.logVerbose("MediaButtonReceiver", "onKeyDown: Consumed floor key event: code=" + keyEvent.getKeyCode());
			}

		} catch (Exception e)
		{
			LogFile.logWarn("MediaButtonReceiver", "onReceive error: " + e);
		}
	}
}
