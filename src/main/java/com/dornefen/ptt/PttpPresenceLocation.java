/*
 * Wraps a native location through its pointer. Each getter passes the pointer and this proxy to
 * one PttpModuleJNI call, so every read comes from the native object and nothing is kept in Java
 * fields.
 */
package com.dornefen.ptt;

/**
 * Proxy of a published location, in micro-degrees with a radius.
 */
public class PttpPresenceLocation {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpPresenceLocation(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null location maps to 0, so native code receives a null pointer for it.
     */
    public static long getCPtr(PttpPresenceLocation obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public int getLatitude() {
        return PttpModuleJNI.PttpPresenceLocation_getLatitude(swigCPtr, this);
    }

    public int getLongitude() {
        return PttpModuleJNI.PttpPresenceLocation_getLongitude(swigCPtr, this);
    }

    public boolean isValid() {
        return PttpModuleJNI.PttpPresenceLocation_isValid(swigCPtr, this);
    }

    /**
     * Gives the same answer as isValid in every case.
     */
    public boolean isSet() {
        return isValid();
    }
}
