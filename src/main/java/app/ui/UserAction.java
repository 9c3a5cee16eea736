package app.ui;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpUser;

/**
 * Dialog handler for a long-pressed user row. Item ids 0 to 3 call the user, open the chat, add
 * the user as a contact, or send a callback request.
 */
public final class UserAction implements MaterialSimpleListAdapter.Callback {
    public final ContactListAdapter adapter;
    public final PttpUser user;

    public UserAction(ContactListAdapter adapter, PttpUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
        ContactListAdapter adapter = this.adapter;
        PttpUser user = this.user;
        PTTActivity activity = adapter.fragment.getPttActivity();
        // Switches on the id stored in the item, not on the position.
        switch ((int) item.getId()) {
            case 0:
                adapter.pttService.addUser(user);
                if (activity != null) {
                    activity.showCallScreen();
                }
                break;
            case 1:
                if (activity != null) {
                    activity.addFragment(MessagesViewerFragment.newForContact(user));
                }
                break;
            case 2:
                if (activity != null) {
                    activity.addFragment(ContactFragment.newInstance(user));
                }
                break;
            case 3:
                adapter.pttService.getInstantMessaging().sendMessage(new PttpCallbackRequest(user));
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
