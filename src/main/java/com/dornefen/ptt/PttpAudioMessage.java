package com.dornefen.ptt;

/**
 * Proxy of an audio message: a recorded talk burst kept in the conversation.
 */
public class PttpAudioMessage extends PttpMessage {
    public PttpAudioMessage(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpAudioMessage(PttpUser user, PttpGroup group, String path, String mime) {
        this(PttpModuleJNI.new_PttpAudioMessage__SWIG_0(PttpUser.getCPtr(user), user, PttpGroup.getCPtr(group), group, path, mime), true);
    }

    public PttpAudioMessage(PttpUser user, String path, String mime) {
        this(PttpModuleJNI.new_PttpAudioMessage__SWIG_1(PttpUser.getCPtr(user), user, path, mime), true);
    }

    /**
     * Path of the recording on the device.
     */
    public String getLocalUri() {
        return PttpModuleJNI.PttpAudioMessage_getLocalUri(swigCPtr, this);
    }

    public void setOutgoing(boolean outgoing) {
        PttpModuleJNI.PttpAudioMessage_setOutgoing(swigCPtr, this, outgoing);
    }

    public String getFilePath() {
        return getLocalUri();
    }
}
