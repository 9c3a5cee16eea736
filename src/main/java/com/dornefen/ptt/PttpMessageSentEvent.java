package com.dornefen.ptt;

/**
 * Proxy of the engine event "message sent".
 */
public class PttpMessageSentEvent extends PttpEvent {
    public PttpMessageSentEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
