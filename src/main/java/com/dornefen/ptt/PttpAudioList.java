package com.dornefen.ptt;

import app.audio.NativeProxy;
import java.util.AbstractList;

/**
 * Proxy of a native list of audio recordings, each a native string holding a file path.
 */
public class PttpAudioList extends AbstractList<NativeProxy> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpAudioList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpAudioList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public NativeProxy get(int index) {
        return new NativeProxy(PttpModuleJNI.PttpAudioList_get(swigCPtr, this, index));
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpAudioList_size(swigCPtr, this);
    }
}
