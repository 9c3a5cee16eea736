/*
 * Wraps a native licence object. The public constructor passes the raw byte array straight to
 * new_PttpLicense and marks the wrapper as owning the result, while the protected one adopts an
 * existing address. Each getter reads one value from that object on every call, and nothing is
 * cached on the Java side.
 */
package com.dornefen.ptt;

/**
 * Proxy of the licence file, and the lookups of a licence in it.
 */
public class PttpLicense {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PttpLicense(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpLicense obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpLicense(byte[] licenseData) {
        this(PttpModuleJNI.new_PttpLicense(licenseData), true);
    }

    public String getBearer() {
        return PttpModuleJNI.PttpLicense_getBearer(swigCPtr, this);
    }

    public boolean isNatDetectionOn() {
        return PttpModuleJNI.PttpLicense_isNatDetectionOn(swigCPtr, this);
    }

    public int getTbRequestPadding() {
        return PttpModuleJNI.PttpLicense_getTbRequestPadding(swigCPtr, this);
    }

    public int getTbcpRepeat() {
        return PttpModuleJNI.PttpLicense_getTbcpRepeat(swigCPtr, this);
    }
}
