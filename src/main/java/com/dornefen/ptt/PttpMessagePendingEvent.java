package com.dornefen.ptt;

/**
 * Proxy of the engine event "message pending".
 */
public class PttpMessagePendingEvent extends PttpEvent {
    public PttpMessagePendingEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
