package app.ui;

import android.view.View;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;

/**
 * Sends the bound message again through the IM object of the fragment's service.
 */
public final class MessageResendClickListener implements View.OnClickListener
{
    public final MessagesViewerFragment.MessageAdapter contactsSection;
    public final PttpMessage message;

    public MessageResendClickListener(MessagesViewerFragment.MessageAdapter contactsSection, PttpMessage message)
    {
        this.contactsSection = contactsSection;
        this.message = message;
    }

    @Override
    public final void onClick(View v)
    {
        MessagesViewerFragment.MessageAdapter contactsSection = this.contactsSection;
        PttpMessage message = this.message;
        PttpIm im = contactsSection.fragment.pttService.getIm();
        // SWIG-style call that passes raw native pointers together with their Java objects.
        // pttService must be set when the click happens.
        PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
    }
}
