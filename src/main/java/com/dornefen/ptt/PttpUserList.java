/*
 * Presents a native user list as a java.util.List. size and get read the native list and add
 * appends to it, so AbstractList's iterator, addAll and contains work on top of these three.
 * Methods not overridden, such as set and remove, keep AbstractList's default of throwing
 * UnsupportedOperationException.
 */
package com.dornefen.ptt;

import java.util.AbstractList;
import java.util.List;

/**
 * Proxy of a native list of users.
 */
public class PttpUserList extends AbstractList<PttpUser> {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpUserList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpUserList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpUserList() {
        this(PttpModuleJNI.new_PttpUserList(), true);
    }

    /**
     * Creates an empty native list first, then copies each user in through add. A null list throws
     * NullPointerException.
     */
    public PttpUserList(List<PttpUser> users) {
        this();
        addAll(users);
    }

    @Override
    public boolean add(PttpUser user) {
        PttpModuleJNI.PttpUserList_add(swigCPtr, this, PttpUser.getCPtr(user), user);
        // Reports a change for every add, whatever the native side did.
        return true;
    }

    public boolean containsUser(PttpUser user) {
        return PttpModuleJNI.PttpUserList_containsUser(swigCPtr, this, PttpUser.getCPtr(user), user);
    }

    @Override
    public PttpUser get(int index) {
        // Each get returns a new non-owning view of the element.
        return new PttpUser(PttpModuleJNI.PttpUserList_get(swigCPtr, this, index), false);
    }

    @Override
    public int size() {
        return PttpModuleJNI.PttpUserList_size(swigCPtr, this);
    }
}
