package com.dornefen.ptt;

/**
 * Proxy of the engine event "poc presence subscription status".
 */
public class PttpPocPresenceSubscriptionStatusEvent extends PttpEvent {
    public PttpPocPresenceSubscriptionStatusEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
