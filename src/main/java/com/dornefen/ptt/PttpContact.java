/*
 * Wraps a native contact by its address: the String constructor asks native code for a new contact
 * and marks the wrapper as owning it, the (long, boolean) constructor adopts an existing address,
 * and each getter forwards swigCPtr together with this to its PttpModuleJNI function. Nothing is
 * cached on the Java side, so every call reads the native object again.
 */
package com.dornefen.ptt;

/**
 * Proxy of the native contact: a user or a group entry of the contact list.
 */
public class PttpContact {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpContact(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null proxy yields address 0, so a null argument reaches native code as 0 without any check
     * here.
     */
    public static long getCPtr(PttpContact obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpContact(String uri) {
        this(PttpModuleJNI.new_PttpContact__SWIG_1(uri), true);
    }

    public String getUri() {
        return PttpModuleJNI.PttpContact_getUri(swigCPtr, this);
    }

    public String getName() {
        return PttpModuleJNI.PttpContact_getName(swigCPtr, this);
    }

    public String getDisplayName() {
        return PttpModuleJNI.PttpContact_getDisplayName(swigCPtr, this);
    }

    /**
     * 0 for a user, 1 for a group.
     */
    public int getType() {
        return PttpModuleJNI.PttpContact_getType(swigCPtr, this);
    }

    public boolean isUnknown() {
        return PttpModuleJNI.PttpContact_isUnknown(swigCPtr, this);
    }

    public boolean isEmpty() {
        return PttpModuleJNI.PttpContact_isEmpty(swigCPtr, this);
    }

    /**
     * Same native call as getType, so the two always return the same value.
     */
    public int getKind() {
        return getType();
    }
}
