package com.dornefen.ptt;

/**
 * Proxy of an engine event. The kinds are subclasses, told apart through PttpEvent_accept.
 */
public class PttpEvent {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpEvent(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpEvent obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
