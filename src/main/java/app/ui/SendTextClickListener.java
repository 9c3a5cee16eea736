/*
 * Sends the text typed in the messages viewer as an instant message when the send button is
 * clicked. The recipient contact is the group URI in a group conversation and the remote URI
 * otherwise, and a group message also carries the group name. The message goes out through the
 * service's PttpIm, then the input field is cleared; empty text sends nothing and leaves the field
 * as it is.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpTextMessage;

public final class SendTextClickListener implements View.OnClickListener
{
    public final MessagesViewerFragment fragment;

    public SendTextClickListener(MessagesViewerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        String text = fragment.sendText.getText().toString();
        if (!text.isEmpty())
        {
            PttpIm im = fragment.pttService.getIm();
            PttpContact contact = new PttpContact(fragment.peerType == MessagesViewerFragment.PeerType.GROUP ? fragment.groupUri : fragment.remoteUri);
            if (fragment.peerType == MessagesViewerFragment.PeerType.GROUP)
            {
                PttpTextMessage message = new PttpTextMessage(
                        PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(contact),
                                contact, fragment.groupName, text), true);
                PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
            }
            else
            {
                PttpTextMessage message = new PttpTextMessage(
                        PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(contact),
                                contact, text), true);
                PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
            }
            // The field is cleared only after the send call returns, so the typed text stays in
            // place if sending throws.
            fragment.sendText.setText("");
        }
    }
}
