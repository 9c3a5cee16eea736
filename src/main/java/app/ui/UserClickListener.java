/*
 * Click listener that opens the contact screen for the sender of the viewed messages. It builds a
 * user from the viewer fragment's remoteUri and sender and adds a ContactFragment on top; nothing
 * happens when the fragment is detached.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpUser;

public final class UserClickListener implements View.OnClickListener {
    public final MessagesViewerFragment fragment;

    public UserClickListener(MessagesViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String uri = this.fragment.remoteUri;
        String name = this.fragment.sender;
        ContactFragment contactFragment = ContactFragment.newInstance(new PttpUser(uri, name));

        PTTActivity activity = (PTTActivity)this.fragment.getActivity();
        if (activity != null) {
            activity.addFragment(contactFragment);
        }
    }
}
