/*
 * Receives the outcome of deleting a group on behalf of ContactListFragment. On either outcome it
 * dismisses the progress dialog, shows a snack bar and clears the fragment's contactRefresher.
 * Only success repopulates the list.
 */
package app.ui;

import android.app.ProgressDialog;

import app.audio.ContactsActionHandler;
import com.goptt.ptt.R;

public class GroupDeleteCallback extends ContactsActionHandler {
    public final ContactListFragment fragment;
    public final ProgressDialog progressDialog;

    public GroupDeleteCallback(ContactListFragment contactListFragment, BaseFragment pttFragment, ProgressDialog progressDialog) {
        super(pttFragment);
        this.fragment = contactListFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onContactsChanged() {
        this.progressDialog.dismiss();
        this.fragment.showSnackBarResId(R.string.Groups_GroupDeleted);
        this.fragment.populateList();
        this.fragment.contactRefresher = null;
    }

    @Override
    public void onContactsError(int errCode) {
        this.progressDialog.dismiss();
        // Error code 2 shows the group-exists text. Every other code shows the generic
        // delete-failed text.
        this.fragment.showSnackBar(this.fragment.getString(errCode == 2 ? R.string.Messages_ErrorGroupExists : R.string.Groups_DeleteFailed));
        this.fragment.contactRefresher = null;
    }
}
