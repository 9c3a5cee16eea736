/*
 * Sends a picked attachment as a media message through the service's instant messaging object. A
 * group conversation addresses a group built from the fragment's group URI, and any other peer
 * type addresses a user built from the remote URI. Both paths create the native message with the
 * true ownership flag and send it by its native pointer.
 */
package app.ui;

import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;

import app.attachment.AttachmentPicker;

public final class MediaMessageSender implements AttachmentPicker.AttachmentListener {
    public final MessagesViewerFragment owner;

    public MediaMessageSender(MessagesViewerFragment messagesViewerFragment) {
        this.owner = messagesViewerFragment;
    }

    /**
     * The arguments go straight into the native constructor as source path, file name, description
     * and MIME type, in that order.
     */
    public final void sendMediaMessage(String filePathSrc, String fileName, String description, String mime) {
        MessagesViewerFragment fragment = this.owner;
        PttpIm pttpIm = fragment.pttService.getIm();
        if (fragment.peerType == MessagesViewerFragment.PeerType.GROUP) {
            PttpGroup pttpGroup = new PttpGroup(fragment.groupUri);
            PttpMediaMessage pttpMediaMessage = new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_3(PttpGroup.getCPtr(pttpGroup), pttpGroup, filePathSrc, fileName, description, mime), true);
            PttpModuleJNI.PttpIm_send(pttpIm.swigCPtr, pttpIm, PttpMessage.getCPtr(pttpMediaMessage), pttpMediaMessage);
            return;
        }
        PttpUser pttpUser = new PttpUser(PttpModuleJNI.new_PttpUser__SWIG_2(fragment.remoteUri), true);
        PttpMediaMessage pttpMediaMessage = new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_0(PttpUser.getCPtr(pttpUser), pttpUser, filePathSrc, fileName, description, mime), true);
        PttpModuleJNI.PttpIm_send(pttpIm.swigCPtr, pttpIm, PttpMessage.getCPtr(pttpMediaMessage), pttpMediaMessage);
    }
}
