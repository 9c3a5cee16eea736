/*
 * Resends one message when its view is clicked, by passing it to the service's instant-messaging
 * object through the native module.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;

public final class MessageResendClickListener implements View.OnClickListener
{
    public final MessagesViewerFragment.MessageAdapter adapter;
    public final PttpMessage message;

    public MessageResendClickListener(MessagesViewerFragment.MessageAdapter adapter, PttpMessage message)
    {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View v)
    {
        MessagesViewerFragment.MessageAdapter adapter = this.adapter;
        PttpMessage message = this.message;
        // The service is read through the adapter's fragment at click time, not when the listener
        // is built.
        PttpIm im = adapter.fragment.pttService.getIm();
        PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
    }
}
