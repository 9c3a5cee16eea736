package com.dornefen.ptt;

/**
 * Proxy of the engine event "contacts changed".
 */
public class PttpContactsChangedEvent extends PttpEvent {
    public PttpContactsChangedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
