/*
 * Extends the contact wrapper with group calls, each of which forwards swigCPtr to PttpModuleJNI.
 * A wrapper built from a URI or returned by clone is marked as owning its native object. One built
 * from an address, or from PttpGroup_cast over any PttpContact, is marked not owning.
 */
package com.dornefen.ptt;

/**
 * Proxy of a group contact, with its type, flags and members.
 */
public class PttpGroup extends PttpContact {
    public PttpGroup(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpGroup(String uri) {
        this(PttpModuleJNI.new_PttpGroup__SWIG_2(uri), true);
    }

    public PttpGroup(PttpContact contact) {
        // PttpContact.getCPtr turns a null contact into 0 before the cast, so null reaches native
        // code as address 0.
        this(PttpModuleJNI.PttpGroup_cast(PttpContact.getCPtr(contact), contact), false);
    }

    public PttpGroup clone() {
        return new PttpGroup(PttpModuleJNI.PttpGroup_clone(swigCPtr, this), true);
    }

    public void setName(String name) {
        PttpModuleJNI.PttpGroup_setName(swigCPtr, this, name);
    }

    public void setUri(String uri) {
        PttpModuleJNI.PttpGroup_setUri(swigCPtr, this, uri);
    }

    /**
     * 0 for a chat group, 1 for any other.
     */
    public int getGroupType() {
        return PttpModuleJNI.PttpGroup_getGroupType(swigCPtr, this);
    }

    public void setType(int type) {
        PttpModuleJNI.PttpGroup_setType(swigCPtr, this, type);
    }

    /**
     * Flags: 0 owned by this user, 1 one-to-many, 2 joined on start, 4 saved to the contacts.
     */
    public boolean hasFlag(int flag) {
        return PttpModuleJNI.PttpGroup_hasFlag(swigCPtr, this, flag);
    }

    public void setFlag(int flag, boolean on) {
        PttpModuleJNI.PttpGroup_setFlag__SWIG_1(swigCPtr, this, flag, on);
    }

    public boolean isTemporary() {
        return PttpModuleJNI.PttpGroup_isTemporary(swigCPtr, this);
    }

    public PttpUserList getMembers() {
        // The member list is wrapped as owned; setMembers hands a list back by its address, with
        // null passed as 0.
        return new PttpUserList(PttpModuleJNI.PttpGroup_getMembers(swigCPtr, this), true);
    }

    public void setMembers(PttpUserList members) {
        PttpModuleJNI.PttpGroup_setMembers(swigCPtr, this, PttpUserList.getCPtr(members), members);
    }

    /**
     * hasFeature and hasState both call hasFlag with the same number, so all three read the same
     * native flags.
     */
    public boolean hasFeature(int flag) {
        return hasFlag(flag);
    }

    public boolean hasState(int flag) {
        return hasFlag(flag);
    }
}
