/*
 * Wraps one native call object by its address. Every query and action passes swigCPtr to
 * PttpModuleJNI and returns the engine's answer. Getters that return objects wrap each native
 * result in a new proxy that owns it, and the short alias methods at the end only forward to those
 * getters.
 */
package com.dornefen.ptt;

/**
 * Proxy of one PTT session: a private, group or ad-hoc call.
 */
public class PttpCall {
    /**
     * Native address of the call; getCPtr gives 0 for a null proxy.
     */
    public transient long swigCPtr;
    /**
     * Tells whether this proxy owns the native call; the no-argument constructor creates a new
     * native call and owns it.
     */
    protected transient boolean swigCMemOwn;

    public PttpCall(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Lets callers pass a possibly null call as a native address, with 0 standing for none.
     */
    public static long getCPtr(PttpCall obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpCall() {
        this(PttpModuleJNI.new_PttpCall(), true);
    }

    public String getId() {
        return PttpModuleJNI.PttpCall_getId(swigCPtr, this);
    }

    public String getName() {
        return PttpModuleJNI.PttpCall_getName(swigCPtr, this);
    }

    public String getGroupId() {
        return PttpModuleJNI.PttpCall_getGroupId(swigCPtr, this);
    }

    /**
     * 0, 1 and 4 are group kinds, 2 private, 3 one-to-many ad hoc.
     */
    public int getType() {
        return PttpModuleJNI.PttpCall_getType(swigCPtr, this);
    }

    /**
     * 2 and 3 inactive, 4 ringing, 6 talking, 7 idle, 8 listening, 9 and 10 denied or failed (see
     * getStateReason).
     */
    public int getState() {
        return PttpModuleJNI.PttpCall_getState(swigCPtr, this);
    }

    /**
     * Uses the same state numbers as getState.
     */
    public int getStatus() {
        return getState();
    }

    public int getCallType() {
        return getType();
    }

    /**
     * Each call makes a new owning proxy, so two calls return two distinct Java objects.
     */
    public PttpContact getContact() {
        return new PttpContact(PttpModuleJNI.PttpCall_getContact(swigCPtr, this), true);
    }

    public PttpContact getLastTalker() {
        return new PttpContact(PttpModuleJNI.PttpCall_getLastTalker(swigCPtr, this), true);
    }

    public PttpUser getInvitingContact() {
        return new PttpUser(PttpModuleJNI.PttpCall_getInvitingContact(swigCPtr, this), true);
    }

    public PttpUserList getParticipants() {
        return new PttpUserList(PttpModuleJNI.PttpCall_getParticipants(swigCPtr, this), true);
    }

    public PttpAudioList getListOfUnheardAudios() {
        return new PttpAudioList(PttpModuleJNI.PttpCall_getListOfUnheardAudios(swigCPtr, this), true);
    }

    public boolean isActive() {
        return PttpModuleJNI.PttpCall_isActive(swigCPtr, this);
    }

    public boolean isEmergency() {
        return PttpModuleJNI.PttpCall_isEmergency(swigCPtr, this);
    }

    public boolean isEmpty() {
        return PttpModuleJNI.PttpCall_isEmpty(swigCPtr, this);
    }

    public boolean isAnswered() {
        return PttpModuleJNI.PttpCall_isAnswered(swigCPtr, this);
    }

    /**
     * The answer code goes to the engine unchanged.
     */
    public void answer(int answer) {
        PttpModuleJNI.PttpCall_answer(swigCPtr, this, answer);
    }

    public void select() {
        PttpModuleJNI.PttpCall_select(swigCPtr, this);
    }

    public String getCallId() {
        return getId();
    }

    public PttpContact getPeerContact() {
        return getContact();
    }

    public PttpContact getTalker() {
        return getLastTalker();
    }

    public PttpUserList getUsers() {
        return getParticipants();
    }
}
