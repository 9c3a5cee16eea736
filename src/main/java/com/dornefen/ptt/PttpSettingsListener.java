package com.dornefen.ptt;

/**
 * Director base of an observer of the settings. The native side calls call with the key and
 * the old and new value whenever an observed setting changes.
 */
public abstract class PttpSettingsListener {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PttpSettingsListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpSettingsListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpSettingsListener() {
        this(PttpModuleJNI.new_PttpSettingsListener(), true);
        PttpModuleJNI.PttpSettingsListener_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public abstract void call(int key, PttpVariant oldValue, PttpVariant newValue);
}
