package com.dornefen.ptt;

/**
 * Proxy of the engine event "refresh idle call".
 */
public class PttpRefreshIdleCallEvent extends PttpEvent {
    public PttpRefreshIdleCallEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
