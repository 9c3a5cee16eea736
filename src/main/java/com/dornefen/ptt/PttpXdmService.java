package com.dornefen.ptt;

/**
 * Proxy of the XDM service that synchronises the contact list with the server.
 */
public class PttpXdmService {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpXdmService(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpXdmService obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public int getState() {
        return PttpModuleJNI.PttpXdmService_getState(swigCPtr, this);
    }
}
