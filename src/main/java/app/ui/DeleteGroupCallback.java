/*
 * Dialog button callback that deletes the named group for a contact list fragment. It looks the
 * group up by name and shows a non-cancelable progress dialog. It then installs a
 * GroupDeleteCallback holding that dialog as the fragment's contactRefresher before asking the
 * service to delete the group, so the handler is in place before deletion starts. The pressed
 * button is not checked.
 */
package app.ui;

import android.app.ProgressDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpGroup;
import com.goptt.ptt.R;

public final class DeleteGroupCallback implements MaterialDialog.SingleButtonCallback {
    public final ContactListFragment fragment;
    public final String groupName;

    public DeleteGroupCallback(ContactListFragment fragment, String groupName) {
        this.fragment = fragment;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        ContactListFragment fragment = this.fragment;
        String groupName = this.groupName;
        PttpGroup group = fragment.pttService.getGroup(groupName);
        ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setTitle(R.string.Groups_PushToTalk);
        progressDialog.setIcon(0);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(fragment.getString(R.string.Groups_DeletingGroup));
        progressDialog.show();
        fragment.contactRefresher = new GroupDeleteCallback(fragment, fragment, progressDialog);
        fragment.pttService.getGroups().deleteGroup(group);
    }
}
