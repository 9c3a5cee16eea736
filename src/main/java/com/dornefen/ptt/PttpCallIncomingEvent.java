package com.dornefen.ptt;

/**
 * Proxy of the engine event "call incoming".
 */
public class PttpCallIncomingEvent extends PttpEvent {
    public PttpCallIncomingEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
