/*
 * On click, adds the callback request's sender to the ptt service as a new PttpUser built from the
 * sender's id and name. It then tells the hosting PTTActivity that a call started, if there is
 * one, and switches the messages fragment to mode 3. The visitor serves only to reach the
 * adapter's fragment.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpUser;

/**
 * Calls back the sender of a callback request when clicked
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor visitor;
    public final PttpCallbackRequest request;

    public CallbackClickListener(MessagesViewerFragment.MessageAdapter.MessageItemVisitor visitor, PttpCallbackRequest request) {
        this.visitor = visitor;
        this.request = request;
    }

    @Override
    public final void onClick(final View v) {
        PttpCallbackRequest request = this.request;
        visitor.adapter.fragment.pttService.addUser(new PttpUser(request.getSender().getId(), request.getSender().getName()));
        PTTActivity parentPtt = (PTTActivity) visitor.adapter.fragment.getActivity();
        if (parentPtt != null) {
            parentPtt.onCallStarted();
        }
        // The mode change runs even when getActivity() returned null and onCallStarted was
        // skipped.
        visitor.adapter.fragment.setMode(3);
    }
}
