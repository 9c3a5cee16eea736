package com.dornefen.ptt;

/**
 * Proxy of the engine event "sip registration failed".
 */
public class PttpSipRegistrationFailedEvent extends PttpEvent {
    public PttpSipRegistrationFailedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
