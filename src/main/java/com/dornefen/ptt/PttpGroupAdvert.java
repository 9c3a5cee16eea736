package com.dornefen.ptt;

/**
 * Proxy of a group advert: a message inviting a user to join a group.
 */
public class PttpGroupAdvert extends PttpMessage {
    public PttpGroupAdvert(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpGroupAdvert(PttpUser member, PttpGroup group) {
        this(PttpModuleJNI.new_PttpGroupAdvert(PttpUser.getCPtr(member), member, PttpGroup.getCPtr(group), group), true);
    }

    /**
     * The advertised group.
     */
    @Override
    public PttpGroup getGroup() {
        return new PttpGroup(PttpModuleJNI.PttpGroupAdvert_getGroup(swigCPtr, this), true);
    }

    public PttpGroup getAdvertisedGroup() {
        return getGroup();
    }
}
