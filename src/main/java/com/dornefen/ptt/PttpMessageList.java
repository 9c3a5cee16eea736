/*
 * Makes a native message list usable as a modifiable java.util.List. get and size read the native
 * list, while set, add and remove change it in native code, with no Java-side copy.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

/**
 * Proxy of a native list of messages. The conversation views sort and edit it in place.
 */
public class PttpMessageList extends AbstractList<PttpMessage> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpMessageList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpMessageList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public PttpMessage get(int index) {
        return new PttpMessage(PttpModuleJNI.PttpMessageList_get(swigCPtr, this, index), false);
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpMessageList_size(swigCPtr, this);
    }

    @Override
    public PttpMessage set(int index, PttpMessage message) {
        // Returns the replaced element wrapped as owned. By default, List.sort writes each sorted
        // element back through a list iterator that calls this set once per index, so sorting n
        // messages makes n such wrappers.
        return new PttpMessage(PttpModuleJNI.PttpMessageList_set(swigCPtr, this, index, PttpMessage.getCPtr(message), message), true);
    }

    @Override
    public boolean add(PttpMessage message) {
        PttpModuleJNI.PttpMessageList_add(swigCPtr, this, PttpMessage.getCPtr(message), message);
        // Reports true whatever the native call did, because nothing comes back from
        // PttpModuleJNI.PttpMessageList_add.
        return true;
    }

    @Override
    public PttpMessage remove(int index) {
        return new PttpMessage(PttpModuleJNI.PttpMessageList_remove(swigCPtr, this, index), true);
    }
}
