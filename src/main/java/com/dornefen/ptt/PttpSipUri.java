/*
 * Builds or wraps a native SIP address and checks it.
 */
package com.dornefen.ptt;

/**
 * Proxy of a SIP address.
 */
public class PttpSipUri {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpSipUri(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpSipUri obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Creates a native URI from the string, and this proxy is marked as owning it.
     */
    public PttpSipUri(String uri) {
        this(PttpModuleJNI.new_PttpSipUri__SWIG_1(uri), true);
    }

    /**
     * Returns the native validation result as an int code, passed through as is.
     */
    public int validate() {
        return PttpModuleJNI.PttpSipUri_validate(swigCPtr, this);
    }
}
