package com.dornefen.ptt;

/**
 * Proxy of the engine event "call urgency change".
 */
public class PttpCallUrgencyChangeEvent extends PttpEvent {
    public PttpCallUrgencyChangeEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
