package com.dornefen.ptt;

/**
 * Proxy of an instant message. The kinds are subclasses, told apart through accept.
 */
public class PttpMessage {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpMessage(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpMessage obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public String getId() {
        return PttpModuleJNI.PttpMessage_getId(swigCPtr, this);
    }

    public String getCallId() {
        return PttpModuleJNI.PttpMessage_getCallId(swigCPtr, this);
    }

    /**
     * The kind of message: 2 callback request, 3 group advert, 5 media, 6 audio, other values text.
     * On the conversation heads of PttpIm_getLastMessages: 1 user, 2 group, 3 server conversation.
     */
    public int getType() {
        return PttpModuleJNI.PttpMessage_getType(swigCPtr, this);
    }

    public boolean isOutgoing() {
        return PttpModuleJNI.PttpMessage_isOutgoing(swigCPtr, this);
    }

    public boolean isIncoming() {
        return PttpModuleJNI.PttpMessage_isIncoming(swigCPtr, this);
    }

    public boolean isUnsent() {
        return PttpModuleJNI.PttpMessage_isUnsent(swigCPtr, this);
    }

    public boolean isFailed() {
        return PttpModuleJNI.PttpMessage_isFailed(swigCPtr, this);
    }

    public String getTimestamp() {
        return PttpModuleJNI.PttpMessage_getTimestamp(swigCPtr, this);
    }

    /**
     * The date as text, shown where the timestamp is empty.
     */
    public String getDate() {
        return PttpModuleJNI.PttpMessage_getDate(swigCPtr, this);
    }

    public PttpGroup getGroup() {
        return new PttpGroup(PttpModuleJNI.PttpMessage_getGroup(swigCPtr, this), true);
    }

    /**
     * The remote user of the conversation: the sender of an incoming message, the recipient of an
     * outgoing one.
     */
    public PttpUser getSender() {
        return new PttpUser(PttpModuleJNI.PttpMessage_getSender(swigCPtr, this), true);
    }

    public void accept(PttpMessageVisitor visitor) {
        PttpModuleJNI.PttpMessage_accept(swigCPtr, this, PttpMessageVisitor.getCPtr(visitor), visitor);
    }

    public String getFallbackDate() {
        return getDate();
    }

    public PttpUser getUser() {
        return getSender();
    }

    public PttpUser getRecipient() {
        return getSender();
    }

    public PttpUser getRemote() {
        return getSender();
    }
}
