package com.dornefen.ptt;

/**
 * Proxy of the engine event "location published".
 */
public class PttpLocationPublishedEvent extends PttpEvent {
    public PttpLocationPublishedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
