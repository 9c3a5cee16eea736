/*
 * Forwards settings changes to the PTT service on the thread that built the observer: call packs
 * the key and both values into a message, and the handler applies the new value and then refreshes
 * the service's settings.
 */
package app.audio;

import android.os.Handler;
import android.os.Message;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpSettingsListener;
import com.dornefen.ptt.PttpVariant;

import java.io.Closeable;

public class PttpSettingsObserver extends PttpSettingsListener implements Closeable
{
	public interface PttServiceHost
	{
	}

	public class ServiceCallbackHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			int key = msg.arg1; PttpVariant[] values = (PttpVariant[])msg.obj;
			// The host must be a PTTService, since the empty PttServiceHost interface does not
			// ensure it and any other host fails this cast.
			PTTService pttService = (PTTService) service;
			pttService.applySetting(key, values[1]);
			pttService.refreshSettings();
		}
	}

	public final PttServiceHost service;
	public final Handler handler;

	public PttpSettingsObserver(PttServiceHost service)
	{
		this.service = service;
		handler = new ServiceCallbackHandler();
	}

	@Override
	public void call(int key, PttpVariant oldValue, PttpVariant newValue)
	{
		Message message = handler.obtainMessage(0);
		message.arg1 = key;
		message.obj = new PttpVariant[] { oldValue, newValue };
		handler.sendMessage(message);
	}

	@Override
	public void close()
	{
		// Drops only changes still queued; a call after close queues a new one.
		handler.removeMessages(0);
	}
}
