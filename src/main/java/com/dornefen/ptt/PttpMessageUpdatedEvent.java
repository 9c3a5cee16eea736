package com.dornefen.ptt;

/**
 * Proxy of the engine event "message updated".
 */
public class PttpMessageUpdatedEvent extends PttpEvent {
    public PttpMessageUpdatedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
