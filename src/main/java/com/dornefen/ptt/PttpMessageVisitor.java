package com.dornefen.ptt;

/**
 * Director base of a visitor of the message kinds. The native side calls the visit method of
 * the message's kind; a kind the subclass does not override is ignored.
 */
public class PttpMessageVisitor {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PttpMessageVisitor(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpMessageVisitor obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpMessageVisitor() {
        this(PttpModuleJNI.new_PttpMessageVisitor(), true);
        PttpModuleJNI.PttpMessageVisitor_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public void visitPttpTextMessage(PttpTextMessage message) {
    }

    public void visitPttpMediaMessage(PttpMediaMessage message) {
    }

    public void visitPttpAudioMessage(PttpAudioMessage message) {
    }

    public void visitPttpCallbackRequest(PttpCallbackRequest message) {
    }

    public void visitPttpGroupAdvert(PttpGroupAdvert message) {
    }
}
