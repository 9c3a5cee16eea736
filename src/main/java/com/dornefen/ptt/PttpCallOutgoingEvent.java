package com.dornefen.ptt;

/**
 * Proxy of the engine event "call outgoing".
 */
public class PttpCallOutgoingEvent extends PttpEvent {
    public PttpCallOutgoingEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
