package com.dornefen.ptt;

/**
 * Proxy of the engine event "status location refresh".
 */
public class PttpStatusLocationRefreshEvent extends PttpEvent {
    public PttpStatusLocationRefreshEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
