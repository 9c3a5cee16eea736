/*
 * Wraps the native SIP service by pointer. Its state queries, disconnect and setState each pass
 * the pointer and this proxy to one PttpModuleJNI call and keep nothing in Java.
 */
package com.dornefen.ptt;

/**
 * Proxy of the SIP registration service.
 */
public class PttpSipService {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpSipService(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpSipService obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public boolean isConnected() {
        return PttpModuleJNI.PttpSipService_isConnected(swigCPtr, this);
    }

    public boolean isActive() {
        return PttpModuleJNI.PttpSipService_isActive(swigCPtr, this);
    }

    public void disconnect() {
        PttpModuleJNI.PttpSipService_disconnect(swigCPtr, this);
    }

    /**
     * The state is a raw int passed through unchanged, with no range check on the Java side.
     */
    public void setState(int state) {
        PttpModuleJNI.PttpSipService_setState(swigCPtr, this, state);
    }
}
