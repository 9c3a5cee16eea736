package com.dornefen.ptt;

/**
 * Proxy of the engine event "message received".
 */
public class PttpMessageReceivedEvent extends PttpEvent {
    public PttpMessageReceivedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
