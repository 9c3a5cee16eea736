/*
 * Wraps the native session manager by pointer. isActive and getActiveCall query it, while addUsers
 * and addGroup hand it the native pointers of the given list or group.
 */
package com.dornefen.ptt;

/**
 * Proxy of the session manager, which starts and holds the calls.
 */
public class PttpSessions {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpSessions(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpSessions obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public boolean isActive() {
        return PttpModuleJNI.PttpSessions_isActive(swigCPtr, this);
    }

    /**
     * Each call builds a new PttpCall marked as owning its native object, even when the same call
     * is returned twice.
     */
    public PttpCall getActiveCall() {
        return new PttpCall(PttpModuleJNI.PttpSessions_getActiveCall(swigCPtr, this), true);
    }

    /**
     * A null list becomes pointer 0 through getCPtr, and addGroup handles a null group the same
     * way.
     */
    public void addUsers(PttpUserList users) {
        PttpModuleJNI.PttpSessions_addUsers(swigCPtr, this, PttpUserList.getCPtr(users), users);
    }

    public void addGroup(PttpGroup group) {
        PttpModuleJNI.PttpSessions_addGroup(swigCPtr, this, PttpGroup.getCPtr(group), group);
    }
}
