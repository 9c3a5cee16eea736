package com.dornefen.ptt;

/**
 * Proxy of the engine event "sip update location".
 */
public class PttpSipUpdateLocationEvent extends PttpEvent {
    public PttpSipUpdateLocationEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpPresenceLocation getLocation() {
        return new PttpPresenceLocation(PttpModuleJNI.PttpSipUpdateLocationEvent_getLocation(swigCPtr, this), true);
    }
}
