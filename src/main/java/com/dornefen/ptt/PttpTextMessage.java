/*
 * Wraps a native text message, built either for a contact alone or for a contact within a named
 * group.
 */
package com.dornefen.ptt;

/**
 * Proxy of a text message.
 */
public class PttpTextMessage extends PttpMessage {
    public PttpTextMessage(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /**
     * A null recipient is passed as pointer 0.
     */
    public PttpTextMessage(PttpContact to, String text) {
        this(PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(to), to, text), true);
    }

    public PttpTextMessage(PttpContact to, String group, String text) {
        this(PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(to), to, group, text), true);
    }

    /**
     * The text is read back from native code on each call.
     */
    public String text() {
        return PttpModuleJNI.PttpTextMessage_text(swigCPtr, this);
    }
}
