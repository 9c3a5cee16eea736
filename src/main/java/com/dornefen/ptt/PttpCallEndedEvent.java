package com.dornefen.ptt;

/**
 * Proxy of the engine event "call ended".
 */
public class PttpCallEndedEvent extends PttpEvent {
    public PttpCallEndedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
