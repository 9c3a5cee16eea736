/*
 * Opens the conversation for a tapped message. onClick builds a MessagesViewerFragment from the
 * message's sender and group URIs and names. It sets the peer type from the message type and adds
 * the fragment through the hosting PTTActivity. It then marks the message as read natively and
 * hides the row's unread badge.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import androidx.fragment.app.Fragment;

public final class MessageClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        MessagesFragment.MessageListAdapter messageListAdapter = MessageClickListener.this.owner;
        PttpMessage message = MessageClickListener.this.message;
        TextView badge = MessageClickListener.this.badge;

        Fragment fragment = messageListAdapter.getFragment();
        MessagesViewerFragment messagesViewerFragment = new MessagesViewerFragment();
        messagesViewerFragment.remoteUri = message.getSender().getUri();
        messagesViewerFragment.sender = message.getSender().getName();
        messagesViewerFragment.groupUri = message.getGroup().getUri();
        messagesViewerFragment.groupName = message.getGroup().getName();

        // Types 1, 2 and 3 map to contact, group and server; any other type leaves peerType at the
        // viewer's default.
        if(message.getType() == 1){
            messagesViewerFragment.peerType = MessagesViewerFragment.PeerType.CONTACT;
        } else if(message.getType() == 2){
            messagesViewerFragment.peerType = MessagesViewerFragment.PeerType.GROUP;
        } else if(message.getType() == 3){
            messagesViewerFragment.peerType = MessagesViewerFragment.PeerType.SERVER;
        }

        // getActivity returns null once the fragment is detached; in that case no viewer opens,
        // but the message is still marked read and the badge hidden.
        PTTActivity activity = (PTTActivity)fragment.getActivity();
        if (activity != null) {
            activity.addFragment(messagesViewerFragment);
        }

        // mark message as read
        PttpModuleJNI.PttpMessage_setRead(message.swigCPtr, message);

        // Hides this row's unread badge directly, separately from the native read flag set just
        // above.
        badge.setVisibility(View.GONE);
    }

    public final MessagesFragment.MessageListAdapter owner;
    public final PttpMessage message;
    public final TextView badge;

    public MessageClickListener(MessagesFragment.MessageListAdapter owner, PttpMessage message, TextView badge) {
        this.owner = owner;
        this.message = message;
        this.badge = badge;
    }
}
