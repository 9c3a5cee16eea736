/*
 * Among the visited message kinds, acts only on media messages. It hands a media message's local
 * URI to AttachmentFiles.add, with the context of the wrapped ServiceEventVisitor, and leaves
 * text, callback and group advert messages alone.
 */
package com.dornefen.ptt;

import app.attachment.AttachmentFiles;

public class MediaMessageVisitor extends PttpMessageVisitor {

    public final ServiceEventVisitor eventVisitor;

    public MediaMessageVisitor(ServiceEventVisitor visitor) {
        eventVisitor = visitor;
    }

    @Override
    public void visitPttpMediaMessage(PttpMediaMessage mediaMessage) {
        AttachmentFiles.add(eventVisitor.context, mediaMessage.getLocalUri());
    }

    @Override
    public void visitPttpTextMessage(PttpTextMessage textMessage) {
    }

    @Override
    public void visitPttpCallbackRequest(PttpCallbackRequest callbackRequest) {
    }

    @Override
    public void visitPttpGroupAdvert(PttpGroupAdvert groupAdvert) {
    }
}
