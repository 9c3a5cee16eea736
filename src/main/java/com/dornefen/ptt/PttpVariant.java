/*
 * Wraps a native setting value and converts it on demand to a boolean, int or string through
 * PttpModuleJNI. PttpSettings.getValue and settings observers hand out these proxies.
 */
package com.dornefen.ptt;

/**
 * Proxy of a setting value.
 */
public class PttpVariant {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpVariant(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpVariant obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public boolean toBoolean() {
        return PttpModuleJNI.PttpVariant_toBoolean(swigCPtr, this);
    }

    public int toInt() {
        return PttpModuleJNI.PttpVariant_toInt(swigCPtr, this);
    }

    /**
     * Returns the native string form, so string concatenation and logging show the value, not the
     * pointer.
     */
    @Override
    public String toString() {
        return PttpModuleJNI.PttpVariant_toString(swigCPtr, this);
    }
}
