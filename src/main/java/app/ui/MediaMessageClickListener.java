/*
 * Opens a media message's file in an external viewer when its item is clicked. If the file no
 * longer exists on disk, the message is deleted through the item visitor instead. Otherwise a VIEW
 * intent carrying a FileProvider URI is started from the messages fragment.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.attachment.LogFile;
import app.ui.MessagesViewerFragment.MessageAdapter.MessageItemVisitor;
import app.util.TextHelper;

import com.dornefen.ptt.PttpMediaMessage;

import java.io.File;

public final class MediaMessageClickListener implements View.OnClickListener {
    public final MessageItemVisitor owner;
    public final PttpMediaMessage message;

    public MediaMessageClickListener(MessageItemVisitor messageItemVisitor, PttpMediaMessage pttpMediaMessage) {
        this.owner = messageItemVisitor;
        this.message = pttpMediaMessage;
    }

    @Override
    public final void onClick(View view) {
        MessageItemVisitor messageItemVisitor = this.owner;
        PttpMediaMessage pttpMediaMessage = this.message;
        Intent intent = new Intent("android.intent.action.VIEW");
        // The existence check runs first, so a missing file removes the message instead of
        // launching a viewer with nothing to show.
        if (!new File(pttpMediaMessage.getFilePath()).exists()) {
            messageItemVisitor.deleteMediaMessage(pttpMediaMessage);
            return;
        }
        LogFile.logDebug("MessageViewVisitor", TextHelper.newBuilder("Show full screen: ").append(Uri.parse(pttpMediaMessage.getLocalUri())).toString());
        // The file's content URI, readable by the viewer, and the message's MIME type let the system choose a viewer.
        intent.setDataAndType(FileProvider.getUriForFile(view.getContext(), "com.goptt.ptt.fileprovider", new File(pttpMediaMessage.getFilePath())), pttpMediaMessage.getMimeType());
        // The read grant lets the chosen viewer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        messageItemVisitor.adapter.fragment.startActivity(intent);
    }
}
