/*
 * Handles the outcome of a group save for GroupFragment: on both success and error it dismisses
 * the progress dialog, shows a snackbar and sets the fragment's lifecycleCallbacks to null.
 */
package app.ui;

import app.audio.ContactsActionHandler;
import app.attachment.LogFile;

import com.dornefen.ptt.PTTActivity;
import com.goptt.ptt.R;

public class GroupSaveCallback extends ContactsActionHandler {


    public final GroupFragment fragment;

    public GroupSaveCallback(GroupFragment fragment, BaseFragment ctx) {
        super(ctx);
        this.fragment = fragment;
    }

    @Override
    public void onContactsChanged() {
        fragment.progressDialog.dismiss();
        fragment.showSnackBarResId(R.string.Group_GroupSaved);


        PTTActivity ctx = fragment.getPttActivity();
        if (ctx != null) {
            // A new group calls clearBackStack twice, an existing group once.
            if (!fragment.isExistingGroup()) {
                ctx.clearBackStack();
            }
            ctx.clearBackStack();
        }
        fragment.lifecycleCallbacks = null;
    }

    @Override
    public void onContactsError(int resultCode) {
        LogFile.logDebug("GroupFragment", this + " onContactsError");
        fragment.progressDialog.dismiss();
        // Result code 2 shows the group-exists message; any other code shows the delete-failed
        // text.
        int id = resultCode == 2 ? R.string.Messages_ErrorGroupExists : R.string.Groups_DeleteFailed;
        String errText = fragment.getString(id);
        fragment.showSnackBar(errText);
        fragment.lifecycleCallbacks = null;
    }
}
