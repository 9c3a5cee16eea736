/*
 * Handles the delete-contact dialog button. It shows a blocking progress dialog, stores a
 * ContactDeleteCallback that holds that dialog in the fragment's contactRefresher, and then asks
 * the service's contact list to remove the user.
 */
package app.ui;

import android.app.ProgressDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

public final class DeleteContactListener implements MaterialDialog.SingleButtonCallback {
	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		ContactListFragment contactListFragment = DeleteContactListener.this.fragment;
		PttpUser user = DeleteContactListener.this.user;
		ProgressDialog progressDialog = new ProgressDialog(contactListFragment.getActivity());
				progressDialog.setTitle(R.string.ContactList_PushToTalk);
				progressDialog.setIcon(0);
				progressDialog.setIndeterminate(true);
				// The dialog cannot be cancelled, so it stays on screen until code dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(contactListFragment.getText(R.string.ContactList_DeletingContact));
				progressDialog.show();

		// The callback is stored before the removal is started, so it is already in place when
		// removeContact runs.
		contactListFragment.contactRefresher = new ContactDeleteCallback(contactListFragment, contactListFragment, progressDialog);
				contactListFragment.pttService.getContactList().removeContact(user);
	}

	public final ContactListFragment fragment;
	public final PttpUser user;

	public DeleteContactListener(ContactListFragment fragment, PttpUser user) {
		this.fragment = fragment;
		this.user = user;
	}
}
