package com.dornefen.ptt;

/**
 * Proxy of the engine event "sip registering".
 */
public class PttpSipRegisteringEvent extends PttpEvent {
    public PttpSipRegisteringEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
