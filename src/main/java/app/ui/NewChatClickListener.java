/*
 * Click handler that opens a contact picker for starting a new chat. It sets the picker's title
 * and subtitle from the service's resources and gives it a RecipientSelectCallback that holds this
 * messages fragment, which receives the chosen contact.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.goptt.ptt.R;

public final class NewChatClickListener implements View.OnClickListener {
	public final MessagesFragment fragment;

	public NewChatClickListener(MessagesFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
        MessagesFragment messagesFragment = this.fragment;

        ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
        contactPickerFragment.title = messagesFragment.pttService.getResources().getString(R.string.contact_picker_new_chat);
        contactPickerFragment.subtitle = messagesFragment.pttService.getResources().getString(R.string.contact_picker_select_contact);
        // Single selection: the picker returns one recipient for the new chat.
        contactPickerFragment.multiSelect = false;
        // The callback keeps a reference to the messages fragment, so the chosen recipient goes
        // back to that fragment.
        contactPickerFragment.selectionListener = new RecipientSelectCallback(messagesFragment);
        PTTActivity activity = (PTTActivity) messagesFragment.getActivity();

        // Nothing opens when getActivity() returns null.
        if (activity != null) {
            activity.addFragment(contactPickerFragment);
        }
    }
}
