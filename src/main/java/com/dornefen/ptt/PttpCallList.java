/*
 * Shows a native call list as a read-only java.util.List whose size and get query PttpModuleJNI on
 * every access.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

/**
 * Proxy of a native list of calls.
 */
public class PttpCallList extends AbstractList<PttpCall> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpCallList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpCallList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public PttpCall get(int index) {
        // Element proxies do not own their native call, unlike the object getters of PttpCall, and
        // each get makes a new wrapper.
        return new PttpCall(PttpModuleJNI.PttpCallList_get(swigCPtr, this, index), false);
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpCallList_size(swigCPtr, this);
    }
}
