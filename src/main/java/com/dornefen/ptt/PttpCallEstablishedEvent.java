package com.dornefen.ptt;

/**
 * Proxy of the engine event "call established".
 */
public class PttpCallEstablishedEvent extends PttpEvent {
    public PttpCallEstablishedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
