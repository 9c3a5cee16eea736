/*
 * Carries only a native address. pttp_set_log_handler receives it through getCPtr, where a null
 * handler becomes address 0.
 */
package com.dornefen.ptt;

/**
 * Proxy of the native log handler function.
 */
public class PttpLogHandler {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpLogHandler(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpLogHandler obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
