/*
 * Exposes a native group list as a read-only java.util.List, and size is asked of native code on
 * each call. get wraps the element address in a new PttpGroup marked not owning, so repeated get
 * calls return distinct wrapper objects.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

/**
 * Proxy of a native list of groups.
 */
public class PttpGroupList extends AbstractList<PttpGroup> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpGroupList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpGroupList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public PttpGroup get(int index) {
        return new PttpGroup(PttpModuleJNI.PttpGroupList_get(swigCPtr, this, index), false);
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpGroupList_size(swigCPtr, this);
    }
}
