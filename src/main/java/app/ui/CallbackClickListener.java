package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpUser;

/**
 * Calls back the sender of a callback request when clicked
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor contactsHolder;
    public final PttpCallbackRequest request;

    public CallbackClickListener(MessagesViewerFragment.MessageAdapter.MessageItemVisitor contactsHolder, PttpCallbackRequest request) {
        this.contactsHolder = contactsHolder;
        this.request = request;
    }

    @Override
    public final void onClick(final View v) {
        MessagesViewerFragment.MessageAdapter.MessageItemVisitor fragment = contactsHolder;
        PttpCallbackRequest request = this.request;
        // A new PttpUser is built from the sender's id and name, so the call goes to whoever sent
        // the request.
        fragment.adapter.fragment.pttService.addUser(new PttpUser(request.getSender().getId(), request.getSender().getName()));
        PTTActivity parentPtt = (PTTActivity) fragment.adapter.fragment.getActivity();
        if (parentPtt != null) {
            // The call is started even when no activity is found; only the activity notification
            // is skipped then.
            parentPtt.onCallStarted();
        }
        // Mode 3 is set after the call starts, whether or not an activity was found.
        fragment.adapter.fragment.setMode(3);
    }
}
