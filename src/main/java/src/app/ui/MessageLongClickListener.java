package app.ui;

import android.view.View;

import app.attachment.AttachmentFiles;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PttpMessage;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

/**
 * A long press on a message opens a one-item menu offering Delete. MessageMenuCallback handles the
 * choice.
 */
public final class MessageLongClickListener implements View.OnLongClickListener{
    @Override
    public final boolean onLongClick(View v) {
        MessagesFragment.MessageListAdapter messageListAdapter = this.owner;
        PttpMessage message = this.message;
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MessageMenuCallback(messageListAdapter, message));
        CommunityMaterial.a cmd_delete = CommunityMaterial.a.cmd_delete;

        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(messageListAdapter.parent.i());
                builder.c = messageListAdapter.parent.A().getString(R.string.LabelDelete);
                builder.b = AttachmentFiles.getIcon(cmd_delete);
                builder.c(10);
                builder.a(R.color.material_grey);
                builder.d = 0;

                adapter.p(builder.b());

        MaterialDialog.Builder builder3 = new MaterialDialog.Builder(messageListAdapter.context);
                // Group messages (type 2) are titled with the group name. All other types use the
                // peer's name.
                builder3.b_4 = message.getType() == 2 ? message.getGroup().getName() : message.getPeer().getName();
                builder3.I = true;
                builder3.D = true;
                builder3.E = true;

                builder3.a(adapter, null);
                builder3.h();

        // Returning true consumes the long press, so no regular click is delivered for the same
        // touch.
        return true;
    }

        public final MessagesFragment.MessageListAdapter owner;
        public final PttpMessage message;

        public MessageLongClickListener(MessagesFragment.MessageListAdapter owner, PttpMessage message) {
            this.owner = owner;
            this.message = message;
        }
    }
