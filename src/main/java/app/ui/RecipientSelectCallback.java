/*
 * Opens a one-to-one conversation for a recipient picked in the contact picker. A single selection
 * builds a MessagesViewerFragment for that user and adds it to the activity, while a multiple
 * selection is ignored.
 */
package app.ui;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpUser;

import java.util.List;

public class RecipientSelectCallback implements ContactPickerFragment.SelectionListener {
    public final MessagesFragment fragment;

    public RecipientSelectCallback(MessagesFragment messagesFragment) {
        this.fragment = messagesFragment;
    }

    @Override
    public void onUsersSelected(List<PttpUser> contacts) {
    }

    @Override
    public void onUserSelected(PttpUser contact) {
        MessagesFragment fragment = this.fragment;
        MessagesViewerFragment messagesViewer = MessagesViewerFragment.newForContact(contact);
        PTTActivity pttActivity = (PTTActivity) fragment.getActivity();
        if (pttActivity != null) {
            pttActivity.addFragment(messagesViewer);
        }
    }
}
