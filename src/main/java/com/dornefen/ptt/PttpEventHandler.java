package com.dornefen.ptt;

/**
 * Director base of the receiver of the engine's events. The native side calls onEvent for each
 * event, on the engine's thread.
 */
public abstract class PttpEventHandler {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PttpEventHandler(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpEventHandler obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpEventHandler() {
        this(PttpModuleJNI.new_PttpEventHandler(), true);
        PttpModuleJNI.PttpEventHandler_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public abstract void onEvent(PttpEvent event);
}
