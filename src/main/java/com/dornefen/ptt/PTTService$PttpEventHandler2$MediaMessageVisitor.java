package com.dornefen.ptt;

import app.attachment.AttachmentFiles;

public class PTTService$PttpEventHandler2$MediaMessageVisitor extends PttpMessageVisitor {

    public final PttpEventHandler2 outer;

    public PTTService$PttpEventHandler2$MediaMessageVisitor(PttpEventHandler2 handler) {
        outer = handler;
    }

    @Override
    public void visitPttpMediaMessage(PttpMediaMessage mediaMessage) {
        AttachmentFiles.add(outer.context, mediaMessage.getLocalUri());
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
