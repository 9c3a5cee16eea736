package com.dornefen.ptt;

/**
 * Proxy of the engine event "status published".
 */
public class PttpStatusPublishedEvent extends PttpEvent {
    public PttpStatusPublishedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
