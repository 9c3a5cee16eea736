package com.dornefen.ptt;

/**
 * Proxy of the engine event "poc update presence".
 */
public class PttpPocUpdatePresenceEvent extends PttpEvent {
    public PttpPocUpdatePresenceEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpPresencePoc getPresence() {
        return new PttpPresencePoc(PttpModuleJNI.PttpPocUpdatePresenceEvent_getPresence(swigCPtr, this), true);
    }
}
