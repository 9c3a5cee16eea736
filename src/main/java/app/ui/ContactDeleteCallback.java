/*
 * Reports the end of a contact delete back to a ContactListFragment. Both outcomes dismiss the
 * progress dialog, show a snackbar and clear presenter.contactRefresher, and only success
 * repopulates the list. The fragment goes to the ContactsActionHandler superclass, while presenter
 * receives the results.
 */
package app.ui;

import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import com.goptt.ptt.R;

import app.audio.ContactsActionHandler;

public class ContactDeleteCallback extends ContactsActionHandler {
    @NonNull public final ContactListFragment presenter;
    @NonNull public final ProgressDialog progressDialog;

    public ContactDeleteCallback(@NonNull ContactListFragment presenter,
                                 @NonNull BaseFragment fragment,
                                 @NonNull ProgressDialog progressDialog) {
        super(fragment);
        this.presenter = presenter;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onContactsChanged() {
        progressDialog.dismiss();
        presenter.showSnackBarResId(R.string.ContactList_ContactDeleted);
        presenter.populateList();
        presenter.contactRefresher = null;
    }

    @Override
    public void onContactsError(int errCode) {
        progressDialog.dismiss();
        presenter.showSnackBarResId(R.string.ContactList_ErrorDeleting);
        // There is no repopulate here, so the list keeps showing what it showed before the
        // attempt.
        presenter.contactRefresher = null;
    }
}
