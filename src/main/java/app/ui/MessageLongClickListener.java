/*
 * On a long press on a message, shows a cancellable dialog with a single Delete entry. The dialog
 * title is the group name for type 2 messages and the sender name otherwise. Picking the entry is
 * handled by a MessageMenuCallback built from the same adapter and message. Returning true
 * consumes the long press, so the view's normal click is not also performed.
 */
package app.ui;

import android.view.View;

import app.attachment.AttachmentFiles;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PttpMessage;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

public final class MessageLongClickListener implements View.OnLongClickListener{
    @Override
    public final boolean onLongClick(View v) {
        MessagesFragment.MessageListAdapter messageListAdapter = this.owner;
        PttpMessage message = this.message;
        // The callback gets both the adapter and the message, so it can act on this message when
        // the entry is chosen.
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MessageMenuCallback(messageListAdapter, message));

        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(messageListAdapter.getFragment().getActivity());
                builder.content(messageListAdapter.getFragment().getResources().getString(R.string.LabelDelete));
                builder.icon(AttachmentFiles.createIcon(CommunityMaterial.Icon.cmd_delete));
                builder.iconPaddingDp(10);
                builder.backgroundColorRes(R.color.material_grey);
                // The Delete entry is the only item and carries id 0.
                builder.id(0);

                adapter.add(builder.build());

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(messageListAdapter.context);
                // Type 2 messages are titled with the group name; every other type, including
                // unknown ones, uses the sender's name.
                dialogBuilder.title(message.getType() == 2 ? message.getGroup().getName() : message.getSender().getName());
                // The dialog closes after a choice and can also be dismissed with back or an
                // outside touch without choosing.
                dialogBuilder.autoDismiss(true);
                dialogBuilder.cancelable(true);
                dialogBuilder.canceledOnTouchOutside(true);

                dialogBuilder.adapter(adapter, null);
                dialogBuilder.show();

        return true;
    }

        public final MessagesFragment.MessageListAdapter owner;
        public final PttpMessage message;

        public MessageLongClickListener(MessagesFragment.MessageListAdapter owner, PttpMessage message) {
            this.owner = owner;
            this.message = message;
        }
    }
