/*
 * Acts on a conversation row's menu. Only item id 0 is handled: it builds a confirmation dialog
 * for the row's message, and that dialog's OK button runs DeleteConversationCallback. Any other
 * id, or a missing activity, just closes the menu.
 */
package app.ui;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PttpMessage;
import com.goptt.ptt.R;
import androidx.fragment.app.FragmentActivity;

public final class MessageMenuCallback implements MaterialSimpleListAdapter.Callback {
    public final MessagesFragment.MessageListAdapter adapter;
    public final PttpMessage message;

    public MessageMenuCallback(MessagesFragment.MessageListAdapter adapter, PttpMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onMaterialListItemSelected(MaterialDialog materialDialog, int position, MaterialSimpleListItem materialSimpleListItem) {
        MessagesFragment.MessageListAdapter adapter = this.adapter;
        PttpMessage pttpMessage = this.message;
        switch ((int) materialSimpleListItem.getId()) {
            case 0:
                // The dialog needs an activity context, so without one nothing is shown.
                FragmentActivity activity = adapter.getFragment().getActivity();
                if (activity != null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    // The text depends on the message type. Type 2 puts the group name into its
                    // confirmation string, 1 puts the sender name into the contact string, and 3
                    // puts the WebAdmin label into the group string. Any other type leaves the
                    // dialog with no content.
                    if (pttpMessage.getType() == 2) {
                        builder.content(String.format(adapter.getFragment().getString(R.string.Messages_DeleteConfirmationGroup), new Object[]{pttpMessage.getGroup().getName()}));
                    } else if (pttpMessage.getType() == 1) {
                        builder.content(String.format(adapter.getFragment().getString(R.string.Messages_DeleteConfirmationContact), new Object[]{pttpMessage.getSender().getName()}));
                    } else if (pttpMessage.getType() == 3) {
                        builder.content(String.format(adapter.getFragment().getString(R.string.Messages_DeleteConfirmationGroup), new Object[]{adapter.getFragment().getString(R.string.Messages_WebAdmin)}));
                    }
                    builder.positiveText(android.R.string.ok);
                    builder.negativeText(android.R.string.cancel);
                    // Only OK triggers the delete; cancel closes the dialog with no action.
                    builder.onPositive(new DeleteConversationCallback(adapter, pttpMessage));
                    builder.show();
                    break;
                }
                break;
        }
        materialDialog.dismiss();
    }
}
