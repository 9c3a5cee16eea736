/*
 * Wraps a native presence record by pointer and forwards each query to PttpModuleJNI with both the
 * pointer and this proxy. No state is cached in Java, so repeated calls reflect the native object
 * at the time of each call.
 */
package com.dornefen.ptt;

/**
 * Proxy of the PoC presence state of a user.
 */
public class PttpPresencePoc {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpPresencePoc(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpPresencePoc obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The raw state int. ServiceEventVisitor copies it into a new presence and sends it to the UI
     * as text.
     */
    public int getState() {
        return PttpModuleJNI.PttpPresencePoc_getState(swigCPtr, this);
    }

    public boolean isOnline() {
        return PttpModuleJNI.PttpPresencePoc_isOnline(swigCPtr, this);
    }

    public boolean isBusy() {
        return PttpModuleJNI.PttpPresencePoc_isBusy(swigCPtr, this);
    }

    public boolean isAway() {
        return PttpModuleJNI.PttpPresencePoc_isAway(swigCPtr, this);
    }

    public boolean isHidden() {
        return PttpModuleJNI.PttpPresencePoc_isHidden(swigCPtr, this);
    }
}
