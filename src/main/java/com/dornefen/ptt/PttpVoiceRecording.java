/*
 * Exposes the details of a native voice recording. Each string field comes back wrapped in a new
 * NativeProxy around the native return value, while getDirection returns a plain int. No field is
 * cached, so every getter makes one native call.
 */
package com.dornefen.ptt;

import app.audio.NativeProxy;

/**
 * Proxy of a voice recording the engine has archived: its parties and file, each as a native string.
 */
public class PttpVoiceRecording {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpVoiceRecording(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null recording maps to pointer 0.
     */
    public static long getCPtr(PttpVoiceRecording obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * A new NativeProxy is made on every call, so callers get a different wrapper each time. The
     * other string getters below work the same way.
     */
    public NativeProxy getGroupUri() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getGroupUri(swigCPtr, this));
    }

    public NativeProxy getUserUri() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getUserUri(swigCPtr, this));
    }

    public NativeProxy getUserName() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getUserName(swigCPtr, this));
    }

    public NativeProxy getFilePath() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getFilePath(swigCPtr, this));
    }

    public NativeProxy getRemoteUri() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getRemoteUri(swigCPtr, this));
    }

    public NativeProxy getRemoteName() {
        return new NativeProxy(PttpModuleJNI.PttpVoiceRecording_getRemoteName(swigCPtr, this));
    }

    /**
     * The direction is a raw int code passed straight through.
     */
    public int getDirection() {
        return PttpModuleJNI.PttpVoiceRecording_getDirection(swigCPtr, this);
    }
}
