/*
 * Deletes a whole conversation once the user confirms. Used as the OK handler of the delete
 * dialog, it passes the chosen message to the native IM layer's deleteConversation, then calls
 * refreshMessages on the owning fragment.
 */
package app.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;

public final class DeleteConversationCallback implements MaterialDialog.SingleButtonCallback {
    public final MessagesFragment.MessageListAdapter adapter;
    public final PttpMessage message;

    public DeleteConversationCallback(MessagesFragment.MessageListAdapter adapter, PttpMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        MessagesFragment.MessageListAdapter adapter = this.adapter;
        PttpMessage message = this.message;
        PttpIm im = adapter.getFragment().pttService.getIm();
        PttpModuleJNI.PttpIm_deleteConversation(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
        // The refresh must follow the delete, or the list keeps showing the removed conversation.
        adapter.getFragment().refreshMessages();
    }
}
