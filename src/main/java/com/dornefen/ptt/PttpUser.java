/*
 * Wraps a native user, a PttpContact subtype, and returns fresh proxies for its presence and
 * location on every call. fromContact converts an existing contact through native code, while
 * clone makes a separate native copy.
 */
package com.dornefen.ptt;

/**
 * Proxy of a user contact, with its presence, location and access.
 */
public class PttpUser extends PttpContact {
    public PttpUser(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpUser(String uri, String name) {
        this(PttpModuleJNI.new_PttpUser__SWIG_3(uri, name), true);
    }

    /**
     * The result is marked as not owning its native object, unlike the proxies from clone and the
     * String constructor.
     */
    public static PttpUser fromContact(PttpContact contact) {
        return new PttpUser(PttpModuleJNI.PttpUser_fromContact(PttpContact.getCPtr(contact), contact), false);
    }

    /**
     * The copy is marked as owned by the new proxy.
     */
    public PttpUser clone() {
        return new PttpUser(PttpModuleJNI.PttpUser_clone(swigCPtr, this), true);
    }

    public String getId() {
        return PttpModuleJNI.PttpUser_getId(swigCPtr, this);
    }

    public PttpPresencePoc getPresence() {
        return new PttpPresencePoc(PttpModuleJNI.PttpUser_getPresence(swigCPtr, this), true);
    }

    public PttpPresenceLocation getLocation() {
        return new PttpPresenceLocation(PttpModuleJNI.PttpUser_getLocation(swigCPtr, this), true);
    }

    /**
     * The error reported for the user's location, valid when one is set.
     */
    public PttpPresenceLocation getLocationError() {
        return new PttpPresenceLocation(PttpModuleJNI.PttpUser_getLocationError(swigCPtr, this), true);
    }

    /**
     * Returns the same as getLocation.
     */
    public PttpPresenceLocation getPosition() {
        return getLocation();
    }
}
