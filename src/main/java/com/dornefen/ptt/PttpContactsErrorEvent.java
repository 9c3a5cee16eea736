package com.dornefen.ptt;

/**
 * Proxy of the engine event "contacts error".
 */
public class PttpContactsErrorEvent extends PttpEvent {
    public PttpContactsErrorEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
