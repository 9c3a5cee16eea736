package com.dornefen.ptt;

/**
 * Proxy of the engine event "sip registered".
 */
public class PttpSipRegisteredEvent extends PttpEvent {
    public PttpSipRegisteredEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
