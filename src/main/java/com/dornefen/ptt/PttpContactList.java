/*
 * Exposes a native contact list as a java.util.List, but only get and size are overridden.
 * Iteration, contains and subList therefore come from AbstractList and are built on those two,
 * while add, set and remove throw UnsupportedOperationException.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

/**
 * Proxy of a native list of contacts.
 */
public class PttpContactList extends AbstractList<PttpContact> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpContactList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpContactList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public PttpContact get(int index) {
        return new PttpContact(PttpModuleJNI.PttpContactList_get(swigCPtr, this, index), false);
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpContactList_size(swigCPtr, this);
    }
}
