/*
 * Holds a message row's holder, its media message and the GlideView that shows it, together as a
 * GlideView callback; all three are fixed at construction.
 */
package app.ui;

import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.widget.GlideView;

public final class MediaViewBinding implements GlideView.Callback {
    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor holder;
    public final PttpMediaMessage media;
    public final GlideView view;


    public MediaViewBinding(MessagesViewerFragment.MessageAdapter.MessageItemVisitor holder, PttpMediaMessage media, GlideView view) {
        this.holder = holder;
        this.media = media;
        this.view = view;
    }
}
