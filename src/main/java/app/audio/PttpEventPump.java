/*
 * Moves PttpEvent callbacks onto the thread that built the pump: onEvent queues each event on a
 * Handler, and the handler passes it through the native accept call to the visitor. After close,
 * queued events are removed and any handled later are ignored.
 */
package app.audio;

import android.os.Handler;
import android.os.Message;

import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpEventHandler;
import com.dornefen.ptt.PttpEventVisitor;
import com.dornefen.ptt.PttpModuleJNI;

import java.io.Closeable;

public class PttpEventPump extends PttpEventHandler implements Closeable
{
	public class VisitorDispatchHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			if (closed) return;
			PttpEvent pttpEvent = (PttpEvent)msg.obj;
			PttpModuleJNI.PttpEvent_accept(pttpEvent.swigCPtr, pttpEvent, PttpEventVisitor.getCPtr(visitor), visitor);
	    }
	}
	
	public boolean closed;
	public final PttpEventVisitor visitor;
	public final Handler handler;
	
	public PttpEventPump(PttpEventVisitor visitor)
	{
		closed = false;
		this.visitor = visitor;
		handler = new VisitorDispatchHandler();
	}
	
	@Override
	public void close()
	{
		// Removing pending messages alone would not stop events queued after this call; the closed
		// flag covers those.
		handler.removeMessages(0);
		closed = true;
	}
	
	@Override
	public void onEvent(PttpEvent pttpEvent)
	{
		Message message = handler.obtainMessage(0, pttpEvent);
		handler.sendMessage(message);
	}
}
