/*
 * Forwards instant-messaging calls to one native object held by its address. send, add and delete
 * pass the message's address from PttpMessage.getCPtr, and the unread check returns a plain
 * boolean. The three lookups wrap the returned address in a PttpMessageList marked as owned, which
 * callers may then sort and edit.
 */
package com.dornefen.ptt;

/**
 * Proxy of the instant messaging service and its message store.
 */
public class PttpIm {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpIm(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpIm obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The Java name differs from the native one, which is PttpIm_send. A null message reaches
     * native code as address 0.
     */
    public void sendMessage(PttpMessage message) {
        PttpModuleJNI.PttpIm_send(swigCPtr, this, PttpMessage.getCPtr(message), message);
    }

    public void addMessage(PttpMessage message) {
        PttpModuleJNI.PttpIm_addMessage(swigCPtr, this, PttpMessage.getCPtr(message), message);
    }

    public PttpMessageList getUserMessages(String uri) {
        return new PttpMessageList(PttpModuleJNI.PttpIm_getUserMessages(swigCPtr, this, uri), true);
    }

    public PttpMessageList getGroupMessages(String uri) {
        return new PttpMessageList(PttpModuleJNI.PttpIm_getGroupMessages(swigCPtr, this, uri), true);
    }

    public PttpMessageList getServerMessages() {
        return new PttpMessageList(PttpModuleJNI.PttpIm_getServerMessages(swigCPtr, this), true);
    }

    public boolean hasUnreadMessages() {
        return PttpModuleJNI.PttpIm_hasUnreadMessages(swigCPtr, this);
    }

    public void deleteSingleMessage(PttpMessage message) {
        PttpModuleJNI.PttpIm_deleteSingleMessage(swigCPtr, this, PttpMessage.getCPtr(message), message);
    }
}
